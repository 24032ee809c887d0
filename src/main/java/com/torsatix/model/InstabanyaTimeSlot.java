/*
 * Wraps a single DisplayTimeSlot under the exposed key deliverNowTimeSlot. There is no
 * initializer, so the slot is null until it is set or read from JSON.
 */
package com.torsatix.model;

import com.google.gson.annotations.Expose;

public class InstabanyaTimeSlot {

    @Expose
    private DisplayTimeSlot deliverNowTimeSlot;

    /**
     * @return The deliverNowTimeSlot
     */
    public DisplayTimeSlot getDeliverNowTimeSlot() {
        return deliverNowTimeSlot;
    }

    /**
     * @param deliverNowTimeSlot The deliverNowTimeSlot
     */
    public void setDeliverNowTimeSlot(DisplayTimeSlot deliverNowTimeSlot) {
        this.deliverNowTimeSlot = deliverNowTimeSlot;
    }
}
