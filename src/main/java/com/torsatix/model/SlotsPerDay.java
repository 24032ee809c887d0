/*
 * Holds a list of DisplayTimeSlot entries that starts empty, and is Serializable as
 * SuperExpressDelivery's slot list requires.
 */
package com.torsatix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SlotsPerDay implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Java serialization writes every element of this list, so DisplayTimeSlot must itself be
     * Serializable or writing fails with NotSerializableException.
     */
    private ArrayList<DisplayTimeSlot> slotsPerDay = new ArrayList<>();

    public ArrayList<DisplayTimeSlot> getSlotsPerDay() {
        return slotsPerDay;
    }

    public void setSlotsPerDay(ArrayList<DisplayTimeSlot> slotsPerDay) {
        this.slotsPerDay = slotsPerDay;
    }
}
