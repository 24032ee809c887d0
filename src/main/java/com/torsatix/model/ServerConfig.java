/*
 * Holds server-side settings without SerializedName annotations, so a Gson mapping uses the Java
 * field names themselves as JSON keys. Fields that are never set read as 0 or null.
 */
package com.torsatix.model;

public class ServerConfig {

    private int npsFeedback;
    public int getNpsFeedback() {
        return npsFeedback;
    }

    public void setNpsFeedback(int npsFeedback) {
        this.npsFeedback = npsFeedback;
    }

    /**
     * isSolr is an int rather than a boolean, so it carries a number, not true or false; it reads
     * 0 until set.
     */
    private int isSolr;
    /**
     * The three unbxd strings stay null until set, unlike the empty-string defaults in SearchData.
     */
    private String unbxdSiteId;
    private String unbxdSecretKey;
    private String unbxdApiKey;

    public int getIsSolr() {
        return isSolr;
    }

    public void setIsSolr(int isSolr) {
        this.isSolr = isSolr;
    }

    public String getUnbxdSiteId() {
        return unbxdSiteId;
    }

    public void setUnbxdSiteId(String unbxdSiteId) {
        this.unbxdSiteId = unbxdSiteId;
    }

    public String getUnbxdSecretKey() {
        return unbxdSecretKey;
    }

    public void setUnbxdSecretKey(String unbxdSecretKey) {
        this.unbxdSecretKey = unbxdSecretKey;
    }

    public String getUnbxdApiKey() {
        return unbxdApiKey;
    }

    public void setUnbxdApiKey(String unbxdApiKey) {
        this.unbxdApiKey = unbxdApiKey;
    }
}
