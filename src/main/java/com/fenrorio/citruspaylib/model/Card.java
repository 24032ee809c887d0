package com.fenrorio.citruspaylib.model;

import java.io.Serializable;

/**
 * Card details to post to the payment page. The app passes an empty Card, so every field stays
 * null and the user enters the card on the page itself.
 */
public class Card implements Serializable {

    private String cardHolderName;
    private String cardNumber;
    private String cardType;
    private String cvvNumber;
    private String expiryMonth;
    private String expiryYear;
    private String paymentMode;

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCvvNumber() {
        return cvvNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getPaymentMode() {
        return paymentMode;
    }
}
