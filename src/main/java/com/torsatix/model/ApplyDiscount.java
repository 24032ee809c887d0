package com.torsatix.model;

/**
 * A request to apply a discount to the order.
 */
public class ApplyDiscount {

    /**
     * 1 for Banya points, 2 for Sodexo passes and 3 for an e-coupon.
     */
    private int discountCode;

    /**
     * What the user typed: the amount to redeem, or the coupon code.
     */
    private String discountValue;

    public void setDiscountCode(int discountCode) {
        this.discountCode = discountCode;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }
}
