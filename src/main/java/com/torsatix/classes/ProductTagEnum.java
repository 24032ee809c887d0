/*
 * Fixed product tags, each carrying a string read through getValue; most values are single
 * lowercase words, while VEG and NON_VEG carry mixed-case text.
 */
package com.torsatix.classes;

public enum  ProductTagEnum {
    DEFAULT		          ("default"),
    HOT_SELLING	          ("hotselling"),
    FEATURED		      ("featured"),
    NEW 			      ("new"),
    LIMITED			      ("limited"),
    OUT_OF_STOCK          ("outofstock"),
    BOGO                  ("bogo"),
    VEG                   ("Vegetarian"),
    NON_VEG               ("Non Vegetarian");

    private String value;

    private ProductTagEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
