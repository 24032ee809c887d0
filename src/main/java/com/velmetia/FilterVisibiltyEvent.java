/*
 * Mutable event pairing an integer tag with an image-visibility flag. The constructor sets both
 * values, and the setters can change either one later, so a receiver sees any change made after
 * the event is posted.
 */
package com.velmetia;

public class FilterVisibiltyEvent {
    private int tag;
    private boolean imgVisibility;

    public FilterVisibiltyEvent(int asInt, boolean imgVisibility) {
        this.tag = asInt;
        this.imgVisibility = imgVisibility;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isImgVisibility() {
        return imgVisibility;
    }

    public void setImgVisibility(boolean imgVisibility) {
        this.imgVisibility = imgVisibility;
    }
}
