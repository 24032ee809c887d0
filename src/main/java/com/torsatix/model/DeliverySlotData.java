package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The server's reply listing the delivery slots of the coming days.
 */
public class DeliverySlotData {

    private int code = 0;
    private String message = "";

    /**
     * Read from the JSON key deliverySlots, as in SuperExpressDelivery. It starts as an empty
     * list, so it is non-null when the key is absent.
     */
    @SerializedName("deliverySlots")
    private ArrayList<SlotsPerDay> slotsPerWeek = new ArrayList<SlotsPerDay>();

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<SlotsPerDay> getSlotsPerWeek() {
        return slotsPerWeek;
    }

    public void setSlotsPerWeek(ArrayList<SlotsPerDay> slotsPerWeek) {
        this.slotsPerWeek = slotsPerWeek;
    }
}
