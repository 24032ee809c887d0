package com.torsatix.model;

import java.util.Date;

/**
 * The signed-in user as reported to the analytics trackers after login or registration.
 */
public class TrackUserDetails {

    private String name;
    private String email;

    /**
     * The user id.
     */
    private int identity;
    private String phone;

    /**
     * "M" or "F".
     */
    private String gender;
    private Date dob;

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }
}
