/*
 * Carries three identity strings with plain getters and setters; none has an initializer, so each
 * stays null until set, and userId is held as a String rather than a number.
 */
package com.torsatix.model;

/**
 * The user's identity as reported to the analytics profile.
 */
public class PeopleData {

    private String userId;
    private String email;
    private String gender;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
