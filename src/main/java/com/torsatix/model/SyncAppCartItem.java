/*
 * Describes one cart line for synchronisation: skuId, prodId and weightCode identify the item,
 * quantity holds its count, isDeleted is a deletion flag and lastTimeModified is a long time
 * value. Every field has a default (0, empty string or false), so an instance that has never been
 * set reads as a zero-quantity line not flagged as deleted.
 */
package com.torsatix.model;

public class SyncAppCartItem {

    private int skuId = 0;
    private int prodId = 0;
    private String weightCode = "";
    private int quantity = 0;
    private boolean isDeleted = false;
    /**
     * Zero until set; nothing here stamps it, so it holds whatever the caller supplies, in
     * whatever unit the caller uses.
     */
    private long lastTimeModified = 0;

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getProdId() {
        return prodId;
    }

    public void setProdId(int prodId) {
        this.prodId = prodId;
    }

    public String getWeightCode() {
        return weightCode;
    }

    public void setWeightCode(String weightCode) {
        this.weightCode = weightCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns a primitive boolean, unlike SyncCartItems, whose getter boxes the same flag.
     */
    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public long getLastTimeModified() {
        return lastTimeModified;
    }

    public void setLastTimeModified(long lastTimeModified) {
        this.lastTimeModified = lastTimeModified;
    }
}
