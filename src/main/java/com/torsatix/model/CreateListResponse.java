package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply to creating a grocery list: the user's lists afterwards and a message.
 */
public class CreateListResponse {

    private String message = "";
    private List<GroceryListSummary> lists = new ArrayList<GroceryListSummary>();

    public String getMessage() {
        return message;
    }

    public List<GroceryListSummary> getLists() {
        return lists;
    }
}
