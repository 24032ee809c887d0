package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PriceSync
{
	/**
	 * Has no accessors, so only reflection such as Gson reads or fills this list.
	 */
	@SerializedName("priceList")
	private ArrayList<PriceList> priceList = new ArrayList<PriceList>();
}
