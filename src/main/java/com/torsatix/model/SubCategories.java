package com.torsatix.model;

/**
 * A subcategory of a product category.
 */
public class SubCategories {

    private int subCatId = 0;
    private String name = "";

    public int getSubCatId() {
        return subCatId;
    }

    public String getName() {
        return name;
    }
}
