package com.torsatix.lbapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * FAQ topic: static questions and answers on delivery slots, addresses and charges.
 */
public class DeliveryDetailsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_faq_delivery_details_fragment, container, false);
	}
}
