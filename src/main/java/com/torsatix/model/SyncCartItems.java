/*
 * Has the same item fields as SyncAppCartItem but lacks the time field and any explicit defaults,
 * so weightCode is null and the numbers and flag are 0 or false until set.
 */
package com.torsatix.model;

public class SyncCartItems {

    private int skuId;

    private int prodId;
    private String weightCode;

    private int quantity;
    private boolean isDeleted;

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
     * The getter boxes the primitive field into a Boolean, so it never returns null.
     */
    public Boolean getIsDeleted() {
        return isDeleted;
    }

    /**
     * Auto-unboxing means passing null throws NullPointerException; only Boolean.TRUE or
     * Boolean.FALSE are accepted.
     */
    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
