package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply to creating a grocery list from a sku's dialog: how many of that sku each
 * list holds afterwards, and a message.
 */
public class CreateListWithSkuDetails {

    private String message = "";
    private List<SkuListSummary> lists = new ArrayList<SkuListSummary>();

    public String getMessage() {
        return message;
    }

    public List<SkuListSummary> getLists() {
        return lists;
    }
}
