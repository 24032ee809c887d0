package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply with the skus of one grocery list.
 */
public class FetchSingleList {

    /**
     * Boxed, so it stays null when the key is absent; callers check it.
     */
    private Double activeListTotal;
    private List<GroceryListProduct> products = new ArrayList<GroceryListProduct>();

    public Double getActiveListTotal() {
        return activeListTotal;
    }

    public List<GroceryListProduct> getProducts() {
        return products;
    }
}
