/*
 * Holds a delivery response: a numeric code, a message, a charges message, a ReturnJson object and
 * a list of SlotsPerDay read from the JSON key "deliverySlots". Each SlotsPerDay carries its own
 * DisplayTimeSlot list, and every class in the tree is Serializable.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SuperExpressDelivery implements Serializable {

    /**
     * The fixed serialVersionUID keeps previously serialized instances readable after compatible
     * edits; changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 2783376168003650804L;

    private int code = 0;
    private String message = "";
    private String chargesMsg = "";
    private ReturnJson returnJson;
    /**
     * The JSON key differs from the field name, so the field can be renamed without altering the
     * mapping, but the annotation value must match the key.
     */
    @SerializedName("deliverySlots")
    private ArrayList<SlotsPerDay> slotsPerWeek = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getChargesMsg() {
        return chargesMsg;
    }

    public void setChargesMsg(String chargesMsg) {
        this.chargesMsg = chargesMsg;
    }

    public ReturnJson getReturnJson() {
        return returnJson;
    }

    public void setReturnJson(ReturnJson returnJson) {
        this.returnJson = returnJson;
    }

    public ArrayList<SlotsPerDay> getSlotsPerWeek() {
        return slotsPerWeek;
    }

    public void setSlotsPerWeek(ArrayList<SlotsPerDay> slotsPerWeek) {
        this.slotsPerWeek = slotsPerWeek;
    }

    /**
     * ReturnJson is an inner, non-static class, so each instance holds a reference to its
     * enclosing SuperExpressDelivery, and Java serialization writes that reference along with it.
     */
    public class ReturnJson implements Serializable {


        private static final long serialVersionUID = -8970404009570801266L;
        private String slotId = "";
    }

}
