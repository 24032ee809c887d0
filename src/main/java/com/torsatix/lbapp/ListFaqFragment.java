/*
 * Shows a fixed FAQ page by inflating layout_faq_list_fragment and filling three
 * question-and-answer text view pairs from string resources; it keeps no state beyond the inflated
 * view.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ListFaqFragment extends Fragment {

	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.layout_faq_list_fragment, container,
				false);

		TextView tvQ1 = (TextView) mView.findViewById(R.id.tv_q1);
		TextView tvA1 = (TextView) mView.findViewById(R.id.tv_a1);
		TextView tvQ2 = (TextView) mView.findViewById(R.id.tv_q2);
		TextView tvA2 = (TextView) mView.findViewById(R.id.tv_a2);
		TextView tvQ3 = (TextView) mView.findViewById(R.id.tv_q3);
		TextView tvA3 = (TextView) mView.findViewById(R.id.tv_a3);

		// getString needs the fragment to be attached, which holds during onCreateView.
		tvQ1.setText(getString(R.string.t10_q1));
		tvA1.setText(getString(R.string.t10_a1));
		tvQ2.setText(getString(R.string.t10_q2));
		tvA2.setText(getString(R.string.t10_a2));
		tvQ3.setText(getString(R.string.t10_q3));

		tvA3.setText(getString(R.string.t10_a3));

		return mView;
	}

}
