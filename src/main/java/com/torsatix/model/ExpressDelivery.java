/*
 * Holds delivery charge texts and an optional Express message block, which is mapped from the JSON
 * key expressDelivery. The charges are Strings that default to empty, while express stays null
 * until it is set or read.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

public class ExpressDelivery {

    public ExpressDelivery() {

    }

    /**
     * Charges are kept as text, so any arithmetic needs parsing by the caller; an empty string is
     * also what an unset charge holds.
     */
    public String packagingCharge = "";
    public String expressDelvCharge = "";
    public String deliverNowCharge = "";

    @SerializedName("expressDelivery")
    public Express express = null;

    public String getPackagingCharge() {
        return packagingCharge;
    }

    public void setPackagingCharge(String packagingCharge) {
        this.packagingCharge = packagingCharge;
    }

    public String getExpressDelvCharge() {
        return expressDelvCharge;
    }

    public void setExpressDelvCharge(String expressDelvCharge) {
        this.expressDelvCharge = expressDelvCharge;
    }

    public String getDeliverNowCharge() {
        return deliverNowCharge;
    }

    public void setDeliverNowCharge(String deliverNowCharge) {
        this.deliverNowCharge = deliverNowCharge;
    }

    public Express getExpress() {
        return express;
    }

    public void setExpress(Express express) {
        this.express = express;
    }

    /**
     * Express is a non-static inner class, so outside code must create it through an
     * ExpressDelivery instance, as in delivery.new Express().
     */
    public class Express {
        public String message = "";
        public String header = "";

        public Express() {

        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

    }

}
