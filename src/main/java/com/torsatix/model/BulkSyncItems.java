/*
 * Wraps a list of SyncAppCartItem; reflection-based JSON mapping keys it as productList, the field
 * name, not as itemsList from the accessors.
 */
package com.torsatix.model;

import java.util.ArrayList;

public class BulkSyncItems
{
	ArrayList<SyncAppCartItem> productList = new ArrayList<SyncAppCartItem>();

	public ArrayList<SyncAppCartItem> getItemsList()
	{
		return productList;
	}

	public void setItemsList(ArrayList<SyncAppCartItem> itemsList)
	{
		this.productList = itemsList;
	}
}
