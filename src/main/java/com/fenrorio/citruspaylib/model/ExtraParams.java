package com.fenrorio.citruspaylib.model;

import java.io.Serializable;

/**
 * The order's payment parameters. Each field that is set is posted to the payment page; the HMAC
 * value goes under secSignature and the amount under orderAmount.
 */
public class ExtraParams implements Serializable {

    private String currency;
    private String HMACValue;
    private String merchantTxnId;
    private String orderAmountValue;
    private String returnUrl;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getHMACValue() {
        return HMACValue;
    }

    public void setHMACValue(String HMACValue) {
        this.HMACValue = HMACValue;
    }

    public String getMerchantTxnId() {
        return merchantTxnId;
    }

    public void setMerchantTxnId(String merchantTxnId) {
        this.merchantTxnId = merchantTxnId;
    }

    public String getOrderAmountValue() {
        return orderAmountValue;
    }

    public void setOrderAmountValue(String orderAmountValue) {
        this.orderAmountValue = orderAmountValue;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
