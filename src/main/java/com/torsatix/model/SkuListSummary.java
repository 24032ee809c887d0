package com.torsatix.model;

/**
 * How many of one sku a grocery list holds. The server sends it with the list name; the app
 * sends it back without the name to add the sku to a list.
 */
public class SkuListSummary {

    private int listId = 0;
    private String listName = "";
    private int skuId = 0;
    private int quantity = 0;

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getListName() {
        return listName;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
