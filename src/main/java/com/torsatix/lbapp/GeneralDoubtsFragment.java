/*
 * Shows the doubts screen by inflating layout_doubts_fragment as its whole view; the instance is
 * retained, so the TrackDetails and PeopleData objects it creates outlive recreation.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsatix.model.PeopleData;
import com.torsatix.model.TrackDetails;

public class GeneralDoubtsFragment extends Fragment {

	private View mView;
	private TrackDetails details;
	private PeopleData pdata;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a retained instance, onCreate runs once while onCreateView runs again for each new
		// view.
		setRetainInstance(true);
		
		details = new TrackDetails();
		pdata = new PeopleData();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_doubts_fragment, container,
				false);
		return mView;
	}
}
