/*
 * Holds two separate lists, products of SkuListSummary and screenproducts of Screenproduct. Each
 * is marked for Gson with @Expose and each starts as an empty ArrayList, so readers get an empty
 * list rather than null until a setter replaces it.
 */
package com.torsatix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AddProductInListRequest {

    @Expose
    private List<SkuListSummary> products = new ArrayList<SkuListSummary>();

    @Expose
    private List<Screenproduct> screenproducts = new ArrayList<Screenproduct>();

    public List<SkuListSummary> getProducts() {
        return products;
    }

    public void setProducts(List<SkuListSummary> products) {
        this.products = products;
    }

    public List<Screenproduct> getScreenproducts() {
        return screenproducts;
    }

    public void setScreenproducts(List<Screenproduct> screenproducts) {
        this.screenproducts = screenproducts;
    }
}
