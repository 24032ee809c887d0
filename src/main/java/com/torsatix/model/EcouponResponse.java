package com.torsatix.model;

import java.util.List;

/**
 * The server's reply to applying or removing a discount (e-coupon, Banya points or Sodexo).
 * AvailableRewardPointResponse extends it.
 */
public class EcouponResponse {

    private int code = 0;

    /**
     * Has no initializer, so it stays null when the reply carries no message; callers check.
     */
    private String message;

    /**
     * The discount now applied to the bill, and how much of it comes from Banya points and
     * Sodexo passes. Boxed, so each stays null when the key is absent.
     */
    private Double discount;
    private Double banyaPointsApplied;
    private Double sodexoApplied;

    /**
     * Banya points granted by the e-coupon, and the skus it applies to. The app only clears them
     * when every e-coupon is removed.
     */
    private Double banyaPointsEcoupon;
    private List<Integer> products;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getBanyaPointsApplied() {
        return banyaPointsApplied;
    }

    public Double getSodexoApplied() {
        return sodexoApplied;
    }

    public void setBanyaPointsEcoupon(Double banyaPointsEcoupon) {
        this.banyaPointsEcoupon = banyaPointsEcoupon;
    }

    public void setProducts(List<Integer> products) {
        this.products = products;
    }
}
