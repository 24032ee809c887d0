/*
 * Holds the server's city list as City objects with plain getters and setters. The field
 * initializers keep the list and every string non-null and every number at 0 for any value that is
 * never filled.
 */
package com.torsatix.model;

import java.util.ArrayList;

/**
 * The server's reply listing the cities the shop delivers to.
 */
public class Cities {

    /**
     * Starts as an empty list, so callers can loop over it without a null check.
     */
    private ArrayList<City> cityArr = new ArrayList<City>();

    public ArrayList<City> getCityArr() {
        return cityArr;
    }

    /**
     * One city. The two flags are ints, 1 meaning yes.
     */
    public static class City {

        /**
         * Defaults to 0, so a City with no code reports 0.
         */
        private int cityCode = 0;
        /**
         * The strings start empty, but the setters store whatever they are given, null included.
         */
        private String cityName = "";
        private String stateName = "";
        private String countryName = "";
        /**
         * The flag defaults to 0, so an unset city reads as not offering it.
         */
        private int isSuperExpressAvailable = 0;
        private int isOnlyInstabanya = 0;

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

        public int getIsSuperExpressAvailable() {
            return isSuperExpressAvailable;
        }

        public void setIsSuperExpressAvailable(int isSuperExpressAvailable) {
            this.isSuperExpressAvailable = isSuperExpressAvailable;
        }

        public void setIsOnlyInstabanya(int isOnlyInstabanya) {
            this.isOnlyInstabanya = isOnlyInstabanya;
        }
    }
}
