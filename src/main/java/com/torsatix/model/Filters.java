package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * The server's reply listing every product filter tag (features, offers and price ranges).
 */
public class Filters {

    private int code = 0;
    private String message = "";
    private ArrayList<Filter> filterList = new ArrayList<Filter>();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Filter> getFilterList() {
        return filterList;
    }

    /**
     * One filter tag. Stored locally, keyed by its tagId, and looked up by filterTypeId.
     */
    @DatabaseTable(tableName = "Filter")
    public static class Filter {

        @DatabaseField(columnName = "tagId", id = true)
        private int tagId = 0;

        @DatabaseField(columnName = "tagName")
        private String tagName = "";

        /**
         * Path of the tag's icon; empty when it has none.
         */
        @DatabaseField(columnName = "imagePath")
        private String imagePath = "";

        /**
         * 1 for a feature, 2 for an offer and 100 for a price range.
         */
        @DatabaseField(columnName = "filterTypeId")
        private int filterTypeId = 0;

        public int getTagId() {
            return tagId;
        }

        public void setTagId(int tagId) {
            this.tagId = tagId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
