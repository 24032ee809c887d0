package com.torsatix.model;

/**
 * One cart line in the order sent to the server.
 */
public class CartProductsVO {

    private int skuId;
    private int quantity;

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
