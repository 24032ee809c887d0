package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply listing the user's grocery lists.
 */
public class FetchAllList {

    private List<GroceryListSummary> lists = new ArrayList<GroceryListSummary>();

    public List<GroceryListSummary> getLists() {
        return lists;
    }
}
