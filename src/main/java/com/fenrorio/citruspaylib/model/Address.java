/*
 * Carries the billing address as five independent text fields behind plain getters and setters,
 * with no checks, trimming or defaults. Being Serializable, a filled Address can travel inside an
 * Intent or Bundle extra.
 */
package com.fenrorio.citruspaylib.model;

import java.io.Serializable;

/**
 * The customer's billing address. Each field that is set is posted to the payment page under its
 * own name.
 */
public class Address implements Serializable {

    /**
     * Every field starts null and stays null until its setter runs; setters accept null and empty
     * text alike.
     */
    private String addressStreet1;
    private String addressZip;
    private String addressCity;
    private String addressState;
    private String addressCountry;

    public String getAddressStreet1() {
        return addressStreet1;
    }

    public void setAddressStreet1(String addressStreet1) {
        this.addressStreet1 = addressStreet1;
    }

    public String getAddressZip() {
        return addressZip;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }
}
