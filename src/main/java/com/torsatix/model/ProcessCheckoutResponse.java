package com.torsatix.model;

/**
 * The server's reply to placing the order.
 */
public class ProcessCheckoutResponse {

    private int code = 0;

    /**
     * With code 200 it holds the bill id of the new order.
     */
    private String message = "";

    /**
     * The text to show the user when the order was not placed.
     */
    private String customMessage = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCustomMessage() {
        return customMessage;
    }
}
