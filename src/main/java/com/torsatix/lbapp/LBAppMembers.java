/*
 * Holds filter selections in one lazily created instance shared by callers: the selected brand,
 * offer, feature and price lists, maps from integer tags to Filters.Filter entries, and a
 * temporary subcategory id and feature list.
 */
package com.torsatix.lbapp;

import com.torsatix.model.Filters;

import java.util.ArrayList;
import java.util.HashMap;

public class LBAppMembers {

	public ArrayList<String> selectedBrandArr = new ArrayList<String>();
	public ArrayList<Integer> selectedOfferArr = new ArrayList<Integer>();
	public ArrayList<Integer> selectedFeatureArr = new ArrayList<Integer>();
	public ArrayList<Integer> selectedPriceArr = new ArrayList<Integer>();
	/**
	 * The lookup maps start null and stay null until a caller assigns them.
	 */
	public HashMap<Integer, Filters.Filter> offerTagLookupMap;
	public HashMap<Integer, Filters.Filter> featureTagLookupMap;
	public HashMap<Integer, Filters.Filter> priceTagLookupMap;
	public HashMap<Integer, Filters.Filter> masterTagLookupMap;
	public int tempSubcatId = 0;
	public ArrayList<Filters.Filter> tempFeatureArr = new ArrayList<Filters.Filter>();

	private static LBAppMembers mInstance;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static LBAppMembers getInstance() {
		if (mInstance == null) {
			mInstance = new LBAppMembers();
		}
		return mInstance;
	}

}
