/*
 * Shows a static deliver-now FAQ page, filling three question and answer views from string
 * templates.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DeliverNowFragment extends Fragment{

	private View mView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is not attached to container here; the framework adds the returned
		// view itself.
		mView = inflater.inflate(R.layout.layout_faq_deliver_now_fragment, container, false);
		TextView tv_q1 = (TextView)mView.findViewById(R.id.tv_q1);
		TextView tv_a1 = (TextView)mView.findViewById(R.id.tv_a1);
		
		TextView tv_q2 = (TextView)mView.findViewById(R.id.tv_q2);
		TextView tv_a2 = (TextView)mView.findViewById(R.id.tv_a2);
		
		TextView tv_q3 = (TextView)mView.findViewById(R.id.tv_q3);
		TextView tv_a3 = (TextView)mView.findViewById(R.id.tv_a3);
		
		// Every template gets the same deliver_now_title string as its format argument, so all six
		// texts take their wording from that one resource. A template without a specifier ignores
		// the extra argument.
		tv_q1.setText(String.format(getString(R.string.t9_q1), getString(R.string.deliver_now_title)));
		tv_a1.setText(String.format(getString(R.string.t9_a1), getString(R.string.deliver_now_title)));
		
		tv_q2.setText(String.format(getString(R.string.t9_q2), getString(R.string.deliver_now_title)));
		tv_a2.setText(String.format(getString(R.string.t9_a2), getString(R.string.deliver_now_title)));
		
		tv_q3.setText(String.format(getString(R.string.t9_q3), getString(R.string.deliver_now_title)));
		tv_a3.setText(String.format(getString(R.string.t9_a3), getString(R.string.deliver_now_title)));
		
		return mView;
	}
}
