package com.torsatix.model;

/**
 * The server's reply to registering a user.
 */
public class Registration {

    private int code = 0;
    private String message = "";

    /**
     * The new user's id.
     */
    private int userId = 0;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getUserID() {
        return userId;
    }
}
