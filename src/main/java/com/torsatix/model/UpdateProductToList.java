/*
 * Carries a list of GroceryListProduct entries in one field, with the same Expose and accessor
 * pattern as SelectedListProducts.
 */
package com.torsatix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UpdateProductToList {

    /**
     * The list starts empty, so getProducts returns a list until setProducts replaces it.
     */
    @Expose
    private List<GroceryListProduct> products = new ArrayList<GroceryListProduct>();

    /**
     *
     * @return
     * The products
     */
    public List<GroceryListProduct> getProducts() {
        return products;
    }

    /**
     *
     * @param products
     * The products
     */
    public void setProducts(List<GroceryListProduct> products) {
        this.products = products;
    }

}
