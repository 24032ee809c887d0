/*
 * Collects the values for one checkout in an object that callers fill through setters. Each field
 * starts at a default, so an untouched instance describes a cash-on-delivery order with zero
 * amounts, no bill number and office address id 0.
 */
package com.torsatix.model;

public class CheckoutParams {

    private Double sodexoApplied = 0.0d;
    private Double banyaPoints = 0.0d;
    /**
     * discountApplied is a whole-number Integer while the money fields around it are Doubles, so a
     * fractional discount cannot be held here.
     */
    private Integer discountApplied = 0;
    private Double totalAmount = 0.0d;
    /**
     * The payment mode defaults to the literal text Cash On Delivery; any other mode must be set
     * explicitly.
     */
    private String paymentMode = "Cash On Delivery";
    /**
     * billNo is the only field left null by default, so code that reads getBillNo must handle null
     * before unboxing, which would throw NullPointerException.
     */
    private Integer billNo = null;
    private Integer officeAddressId = 0;
    private  Double expressDeliveryCharge = 0.0d;
    /**
     * status2 starts as an empty string, not null, so calling String methods on it does not throw
     * on a fresh instance.
     */
    private String status2 = "";





    /**
     *
     * @return
     * The sodexoApplied
     */
    public Double getSodexoApplied() {
        return sodexoApplied;
    }

    /**
     *
     * @param sodexoApplied
     * The sodexoApplied
     */
    public void setSodexoApplied(Double sodexoApplied) {
        // The setters store whatever they receive, null included, so passing null here replaces
        // the 0.0 default, and later unboxing would then throw.
        this.sodexoApplied = sodexoApplied;
    }

    /**
     *
     * @return
     * The banyaPoints
     */
    public Double getBanyaPoints() {
        return banyaPoints;
    }

    /**
     *
     * @param banyaPoints
     * The banyaPoints
     */
    public void setBanyaPoints(Double banyaPoints) {
        this.banyaPoints = banyaPoints;
    }

    /**
     *
     * @return
     * The discountApplied
     */
    public Integer getDiscountApplied() {
        return discountApplied;
    }

    /**
     *
     * @param discountApplied
     * The discountApplied
     */
    public void setDiscountApplied(Integer discountApplied) {
        this.discountApplied = discountApplied;
    }

    /**
     *
     * @return
     * The totalAmount
     */
    public Double getTotalAmount() {
        return totalAmount;
    }

    /**
     *
     * @param totalAmount
     * The totalAmount
     */
    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     *
     * @return
     * The paymentMode
     */
    public String getPaymentMode() {
        return paymentMode;
    }

    /**
     *
     * @param paymentMode
     * The paymentMode
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     *
     * @return
     * The billNo
     */
    public Integer getBillNo() {
        return billNo;
    }

    /**
     *
     * @param billNo
     * The billNo
     */
    public void setBillNo(Integer billNo) {
        this.billNo = billNo;
    }

    public Integer getOfficeAddressId() {
        return officeAddressId;
    }

    public void setOfficeAddressId(Integer officeAddressId) {
        this.officeAddressId = officeAddressId;
    }

    public Double getExpressDeliveryCharge() {
        return expressDeliveryCharge;
    }

    public void setExpressDeliveryCharge(Double expressDeliveryCharge) {
        this.expressDeliveryCharge = expressDeliveryCharge;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }
}
