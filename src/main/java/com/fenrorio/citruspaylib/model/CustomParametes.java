/*
 * Holds up to five custom name/value pairs for a payment request, each slot with its own getter
 * and setter. It also publishes the form keys for those pairs as constants. The keys follow an
 * indexed pattern, customParams[0] to customParams[4]. Nothing here builds the request, so a
 * caller must pair each getter with its matching constant by hand. Because the class is
 * Serializable and declares no serialVersionUID, Java derives one from the class shape, so adding
 * or removing fields makes older serialized copies unreadable.
 */
package com.fenrorio.citruspaylib.model;

import java.io.Serializable;

public class CustomParametes implements Serializable{
    
    /**
     * Slot numbering starts at zero, so the "first" pair maps to customParams[0] and the "fifth"
     * to customParams[4]; each index has a separate key for its name and its value.
     */
    public static final String FIRST_CUSTOM_PARAM_NAME = "customParams[0].name";
    public static final String FIRST_CUSTOM_PARAM_VALUE = "customParams[0].value";
    
    public static final String SECOND_CUSTOM_PARAM_NAME = "customParams[1].name";
    public static final String SECOND_CUSTOM_PARAM_VALUE = "customParams[1].value";
    
    public static final String THIRD_CUSTOM_PARAM_NAME = "customParams[2].name";
    public static final String THIRD_CUSTOM_PARAM_VALUE = "customParams[2].value";
    
    public static final String FOURTH_CUSTOM_PARAM_NAME = "customParams[3].name";
    public static final String FOURTH_CUSTOM_PARAM_VALUE = "customParams[3].value";
    
    public static final String FIFTH_CUSTOM_PARAM_NAME  = "customParams[4].name";
    public static final String FIFTH_CUSTOM_PARAM_VALUE = "customParams[4].value";
    
    /**
     * All ten fields stay null until set, and a caller that serialises them must decide whether to
     * skip a name whose value is null.
     */
    private String firstCustomParamName;
    private String firstCustomParamValue;
    
    private String secondCustomParamName;
    private String secondCustomParamValue;
    
    private String thirdCustomParamName;
    private String thirdCustomParamValue;
    
    private String fourthCustomParamName;
    private String fourthCustomParamValue;
    
    private String fifthCustomParamName;
    private String fifthCustomParamValue;

    public static final String PARAM_CUSTOM = "paramCustom";
    
    public String getFirstCustomParamName() {
        return firstCustomParamName;
    }

    /**
     * Setters store the value without checks, so null, empty or duplicate names across slots are
     * kept exactly as given.
     */
    public void setFirstCustomParamName(String firstCustomParamName) {
        this.firstCustomParamName = firstCustomParamName;
    }

    public String getFirstCustomParamValue() {
        return firstCustomParamValue;
    }

    public void setFirstCustomParamValue(String firstCustomParamValue) {
        this.firstCustomParamValue = firstCustomParamValue;
    }

    public String getSecondCustomParamName() {
        return secondCustomParamName;
    }

    public void setSecondCustomParamName(String secondCustomParamName) {
        this.secondCustomParamName = secondCustomParamName;
    }

    public String getSecondCustomParamValue() {
        return secondCustomParamValue;
    }

    public void setSecondCustomParamValue(String secondCustomParamValue) {
        this.secondCustomParamValue = secondCustomParamValue;
    }

    public String getThirdCustomParamName() {
        return thirdCustomParamName;
    }

    public void setThirdCustomParamName(String thirdCustomParamName) {
        this.thirdCustomParamName = thirdCustomParamName;
    }

    public String getThirdCustomParamValue() {
        return thirdCustomParamValue;
    }

    public void setThirdCustomParamValue(String thirdCustomParamValue) {
        this.thirdCustomParamValue = thirdCustomParamValue;
    }

    public String getFourthCustomParamName() {
        return fourthCustomParamName;
    }

    public void setFourthCustomParamName(String fourthCustomParamName) {
        this.fourthCustomParamName = fourthCustomParamName;
    }

    public String getFourthCustomParamValue() {
        return fourthCustomParamValue;
    }

    public void setFourthCustomParamValue(String fourthCustomParamValue) {
        this.fourthCustomParamValue = fourthCustomParamValue;
    }

    public String getFifthCustomParamName() {
        return fifthCustomParamName;
    }

    public void setFifthCustomParamName(String fifthCustomParamName) {
        this.fifthCustomParamName = fifthCustomParamName;
    }

    public String getFifthCustomParamValue() {
        return fifthCustomParamValue;
    }

    public void setFifthCustomParamValue(String fifthCustomParamValue) {
        this.fifthCustomParamValue = fifthCustomParamValue;
    }
    
}
