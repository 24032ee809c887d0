/*
 * Plain holder for one delivery area's values, filled through setters or by reflection-based
 * mapping. It has no JSON annotations, so any such mapping uses the field names themselves,
 * including isSuperExpressAvailable.
 */
package com.torsatix.model;

public class AreaData {

    private String areaName;
    private String message;
    private int areaId;
    private int pincode;
    private int cityCode;

    /**
     * parentCityCode sits alongside cityCode as a separate value; nothing here links or checks the
     * two.
     */
    private int parentCityCode;

    /**
     * These flags and the delivery time are ints that all default to 0; the class imposes no range
     * on them.
     */
    private int isSuperExpressAvailable;
    private int isOnlyInstabanya;
    private int deliveryTime;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getPincode() {
        return pincode;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public int getParentCityCode() {
        return parentCityCode;
    }

    public void setParentCityCode(int parentCityCode) {
        this.parentCityCode = parentCityCode;
    }

    /**
     * This accessor pair drops the is prefix of isSuperExpressAvailable, unlike
     * getIsOnlyInstabanya below, so bean-style tools see the property as superExpressAvailable.
     */
    public int getSuperExpressAvailable() {
        return isSuperExpressAvailable;
    }

    public void setSuperExpressAvailable(int isSuperExpressAvailable) {
        this.isSuperExpressAvailable = isSuperExpressAvailable;
    }

    public int getIsOnlyInstabanya() {
        return isOnlyInstabanya;
    }

    public void setIsOnlyInstabanya(int isOnlyInstabanya) {
        this.isOnlyInstabanya = isOnlyInstabanya;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(int deliveryTime) {
        this.deliveryTime = deliveryTime;
    }
}
