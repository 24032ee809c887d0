package com.torsatix.model;

import java.io.Serializable;

/**
 * What a social sign-in returned about the user, handed to the registration form to prefill it.
 */
public class SocialMedia implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Empty until a sign-in fills them: the registration form reads each one (text, a date to
     * parse, a gender to compare) also when it opens without a sign-in.
     */
    private String firstName = "";
    private String lastName = "";
    private String accessId = "";
    private String dateOfBirth = "";
    private String email = "";
    private String gender = "";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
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
