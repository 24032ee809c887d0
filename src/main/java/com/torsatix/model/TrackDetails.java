/*
 * Plain value holder with no logic: a screen creates one, fills whichever of its eight strings
 * apply through the setters, and hands it on, where the getters read the values back. The fields
 * are independent, so the setters can be called in any order and any number of times, each call
 * simply replacing the earlier value.
 */
package com.torsatix.model;

/**
 * What a screen reports to the analytics trackers for one screen view or event. Every value
 * starts empty, so fields a screen does not set are sent as "".
 */
public class TrackDetails {

    /**
     * None is final, so one instance may be refilled for a later view or event; any value not set
     * again keeps what was set before.
     */
    private String screenName = "";
    private String categoryName = "";
    private String actionName = "";
    private String label = "";
    private String eventType = "";
    private String productCategoryName = "";
    private String productSubCategoryName = "";
    private String productName = "";

    public String getScreenName() {
        return screenName;
    }

    /**
     * Stores the argument unchecked, as every setter here does, so passing null replaces the empty
     * default and the matching getter then returns null.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getProductCategoryName() {
        return productCategoryName;
    }

    public void setProductCategoryName(String productCategoryName) {
        this.productCategoryName = productCategoryName;
    }

    public String getProductSubCategoryName() {
        return productSubCategoryName;
    }

    public void setProductSubCategoryName(String productSubCategoryName) {
        this.productSubCategoryName = productSubCategoryName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
