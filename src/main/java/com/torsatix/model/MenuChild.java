package com.torsatix.model;

/**
 * A child entry of a side menu group.
 */
public class MenuChild {

    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
