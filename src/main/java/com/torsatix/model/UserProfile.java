package com.torsatix.model;

/**
 * The server's reply carrying a user's profile.
 */
public class UserProfile {

    private int code = 0;
    private String message = "";

    /**
     * Starts as an empty profile: screens build a new UserProfile and fill its details right
     * away.
     */
    private ProfileDetails details = new ProfileDetails();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ProfileDetails getDetails() {
        return details;
    }

    public void setDetails(ProfileDetails details) {
        this.details = details;
    }
}
