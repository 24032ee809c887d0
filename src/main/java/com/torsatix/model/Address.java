package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A delivery address of the user (up to three, in ProfileDetails.addressList). Stored in the
 * Address table, sent to the server inside the profile JSON and passed on inside a Serializable
 * ProfileDetails.
 */
@DatabaseTable(tableName = "Address")
public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local row id, assigned by the database on insert; it has no accessors. It is transient so
     * Gson leaves it out of the profile JSON sent to the server (ORMLite still stores it).
     */
    @DatabaseField(generatedId = true)
    private transient int id = 0;

    /**
     * The street line as the server composes it. Screens fall back to it when streetName is
     * empty.
     */
    @DatabaseField(columnName = "address")
    private String address = "";

    @DatabaseField(columnName = "flatNo")
    private String flatNo = "";

    @DatabaseField(columnName = "buildingName")
    private String buildingName = "";

    @DatabaseField(columnName = "streetName")
    private String streetName = "";

    @DatabaseField(columnName = "landmark")
    private String landmark = "";

    @DatabaseField(columnName = "areaId")
    private int areaId = 0;

    @DatabaseField(columnName = "areaName")
    private String areaName = "";

    /**
     * Kept as text: screens show it with setText.
     */
    @DatabaseField(columnName = "pincode")
    private String pincode = "";

    @DatabaseField(columnName = "cityCode")
    private int cityCode = 0;

    @DatabaseField(columnName = "cityName")
    private String cityName = "";

    @DatabaseField(columnName = "stateName")
    private String stateName = "";

    @DatabaseField(columnName = "countryName")
    private String countryName = "";

    /**
     * One-based slot of the address in the profile (1 to 3).
     */
    @DatabaseField(columnName = "position")
    private int position = 0;

    public String getAddress() {
        return address;
    }

    public String getFlatNo() {
        return flatNo;
    }

    public void setFlatNo(String flatNo) {
        this.flatNo = flatNo;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public int getCityCode() {
        return cityCode;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The full address as one line: flat, building and street (or the server's address line
     * when those three are empty), then landmark, area, city and pincode, joined with ", " and
     * skipping empty parts. An address with no street line returns "", which callers take as an
     * empty slot.
     */
    @Override
    public String toString() {
        StringBuilder street = new StringBuilder();
        append(street, flatNo);
        append(street, buildingName);
        append(street, streetName);
        if (street.length() == 0) {
            append(street, address);
        }
        if (street.length() == 0) {
            return "";
        }
        append(street, landmark);
        append(street, areaName);
        append(street, cityName);
        append(street, pincode);
        return street.toString();
    }

    private static void append(StringBuilder builder, String part) {
        if (part == null || part.trim().length() == 0) {
            return;
        }
        if (builder.length() != 0) {
            builder.append(", ");
        }
        builder.append(part.trim());
    }
}
