package com.torsatix.model;

/**
 * The server's plain reply: a status code and a message.
 */
public class ServerResponse {

    private int code = 0;
    private String message = "";

    /**
     * 1 when cash on delivery must not be offered for the order.
     */
    private int hideCOD = 0;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getHideCOD() {
        return hideCOD;
    }
}
