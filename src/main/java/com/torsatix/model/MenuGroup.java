package com.torsatix.model;

import java.util.ArrayList;

/**
 * A top-level entry of the side menu, with its child entries.
 */
public class MenuGroup {

    private String title;

    /**
     * Drawable resource id of the entry's icon.
     */
    private int imageId;

    /**
     * The child entries. Starts empty, and callers add to it directly.
     */
    private ArrayList<MenuChild> subTitle = new ArrayList<MenuChild>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public ArrayList<MenuChild> getSubTitle() {
        return subTitle;
    }
}
