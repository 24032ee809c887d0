package com.torsatix.model;

import java.util.ArrayList;

/**
 * The registration request sent to the server.
 */
public class RegistrationDetails {

    private String firstname;
    private String lastname;
    private String gender;

    /**
     * Epoch milliseconds.
     */
    private long dateOfBirth;
    private String email;
    private String mobile;

    /**
     * MD5 of the password.
     */
    private String password;

    /**
     * The social network's id of the user when registering through a social sign-in.
     */
    private String accessId;
    private ArrayList<Address> addressList;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }
}
