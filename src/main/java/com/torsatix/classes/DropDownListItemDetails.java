package com.torsatix.classes;

/**
 * One entry of a drop-down list; only its name is shown.
 */
public class DropDownListItemDetails {

    private String name;

    public String getName() {
        return name;
    }
}
