package com.torsatix.model;

import java.util.ArrayList;

/**
 * A list of products: search results, a subcategory's products or filter results.
 */
public class Products {

    /**
     * Starts empty, so it is non-null when the key is absent.
     */
    private ArrayList<ProductData> productData = new ArrayList<ProductData>();

    public ArrayList<ProductData> getProductData() {
        return productData;
    }
}
