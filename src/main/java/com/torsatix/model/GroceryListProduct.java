package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One sku in a saved grocery list, as the server sends it, and sent back when the list is saved
 * or moved to the cart.
 */
public class GroceryListProduct {

    private int skuId = 0;
    private int listId = 0;
    private int quantity = 0;

    /**
     * 1 when the sku can still be bought; 0 shows inactiveMsg instead.
     */
    private int active = 0;
    private String inactiveMsg = "";

    /**
     * Whether the sku is ticked for moving to the cart.
     */
    private boolean skuSelected = false;
    private double amount = 0;
    private double mrp = 0;

    /**
     * The largest quantity allowed; a larger quantity shows maxCartMsg.
     */
    private int maxcart = 0;
    private String maxCartMsg = "";
    private String brandName = "";
    private String productName = "";
    private String weight = "";
    private String unit = "";
    private List<String> imagePathList = new ArrayList<String>();

    /**
     * Set (server-corrected epoch milliseconds) when the app sends the list back.
     */
    private long lastTimeModified = 0;

    public int getSkuId() {
        return skuId;
    }

    public int getListId() {
        return listId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getActive() {
        return active;
    }

    public String getInactiveMsg() {
        return inactiveMsg;
    }

    public boolean isSkuSelected() {
        return skuSelected;
    }

    public void setSkuSelected(boolean skuSelected) {
        this.skuSelected = skuSelected;
    }

    public double getAmount() {
        return amount;
    }

    public double getMrp() {
        return mrp;
    }

    public int getMaxcart() {
        return maxcart;
    }

    public String getMaxCartMsg() {
        return maxCartMsg;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getProductName() {
        return productName;
    }

    public String getWeight() {
        return weight;
    }

    public String getUnit() {
        return unit;
    }

    public List<String> getImagePathList() {
        return imagePathList;
    }

    public void setLastTimeModified(long lastTimeModified) {
        this.lastTimeModified = lastTimeModified;
    }
}
