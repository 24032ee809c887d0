package com.torsatix.model;

/**
 * The on-screen state of one sku of a grocery list (quantity and tick), sent with list edits so
 * the server can hand it back.
 */
public class Screenproduct {

    private int listId = 0;

    /**
     * Boxed: callers compare it with equals.
     */
    private Integer skuId;
    private int quantity = 0;
    private boolean skuSelected = false;

    public void setListId(int listId) {
        this.listId = listId;
    }

    public Integer getSkuId() {
        return skuId;
    }

    public void setSkuId(Integer skuId) {
        this.skuId = skuId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isSkuSelected() {
        return skuSelected;
    }

    public void setSkuSelected(boolean skuSelected) {
        this.skuSelected = skuSelected;
    }
}
