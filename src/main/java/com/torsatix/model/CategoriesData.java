package com.torsatix.model;

import java.util.ArrayList;

/**
 * A product category with its subcategories, an element of Categories.
 */
public class CategoriesData {

    private int catId = 0;
    private String catName = "";

    /**
     * Starts empty, so it is non-null when the key is absent.
     */
    private ArrayList<SubCategories> subCategories = new ArrayList<SubCategories>();

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public ArrayList<SubCategories> getSubCategories() {
        return subCategories;
    }
}
