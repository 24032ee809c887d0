package com.torsatix.model;

/**
 * One saved grocery list as shown in the list of lists.
 */
public class GroceryListSummary {

    private int listId = 0;
    private String listName = "";

    /**
     * How many skus the list holds, and how many of them are in stock.
     */
    private int totalItems = 0;
    private int inStock = 0;

    /**
     * The price of the whole list.
     */
    private double sumTotal = 0;

    public int getListId() {
        return listId;
    }

    public String getListName() {
        return listName;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getInStock() {
        return inStock;
    }

    public double getSumTotal() {
        return sumTotal;
    }
}
