/*
 * Describes one delivery time slot by name, id, a slot date-time, start and end times and two
 * flags. It is Java-serializable and defaults every field to 0, false or an empty string.
 */
package com.torsatix.model;

import java.io.Serializable;

public class DisplayTimeSlot implements Serializable {
    /**
     * The fixed serialVersionUID keeps older serialized slots readable after compatible field
     * changes. Fields missing from an older stream come back as null or false, not as the
     * initializer defaults.
     */
    private static final long serialVersionUID = 1L;

    private Long SlotDateTime = 0l;
    boolean disabled  = false;
    boolean express_delivery = false;
    private String slot_name = "";
    private Integer slotId = 0;
    private Long slotStartTime = 0l;
    private Long slotEndTime = 0l;


    public Long getSlotDateTime() {
        return SlotDateTime;
    }


    public void setSlotDateTime(Long slotDateTime) {
        SlotDateTime = slotDateTime;
    }


    public String getSlot_name() {
        return slot_name;
    }


    public void setSlot_name(String slot_name) {
        this.slot_name = slot_name;
    }


    public Integer getSlotId() {
        return slotId;
    }


    public void setSlotId(Integer slotId) {
        this.slotId = slotId;
    }


    public boolean isDisabled() {
        return disabled;
    }


    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Long getSlotStartTime() {
        return slotStartTime;
    }

    public void setSlotStartTime(Long slotStartTime) {
        this.slotStartTime = slotStartTime;
    }

    public Long getSlotEndTime() {
        return slotEndTime;
    }

    public void setSlotEndTime(Long slotEndTime) {
        this.slotEndTime = slotEndTime;
    }

    public boolean isExpress_delivery() {
        return express_delivery;
    }

    public void setExpress_delivery(boolean express_delivery) {
        this.express_delivery = express_delivery;
    }

    @Override
    public String toString()
    {
        // Builds a tab-separated line of name, date-time, id and the two flags, leaving out
        // slotStartTime and slotEndTime. A fresh instance prints an empty name followed by 0, 0,
        // false and false.
        return slot_name + "\t" + SlotDateTime + "\t" + slotId + "\t" + disabled + "\t" + express_delivery;
    }


}
