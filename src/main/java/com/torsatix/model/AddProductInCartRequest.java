/*
 * Carries a list of GroceryListProduct entries for Gson; the list starts empty, and the setter
 * replaces it with the caller's own list reference.
 */
package com.torsatix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AddProductInCartRequest {
    @Expose
    private List<GroceryListProduct> products = new ArrayList<GroceryListProduct>();

    public List<GroceryListProduct> getProducts() {
        return products;
    }

    public void setProducts(List<GroceryListProduct> products) {
        this.products = products;
    }
}
