/*
 * Carries a list of Screenproduct entries in a single field that starts empty.
 */
package com.torsatix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class SelectedListProducts {


    /**
     * Expose matters only to a Gson instance built to exclude fields that lack it; the setter can
     * replace the list with any value, null included.
     */
    @Expose
    private List<Screenproduct> screenproducts = new ArrayList<Screenproduct>();

    /**
     *
     * @return
     * The screenproducts
     */
    public List<Screenproduct> getScreenproducts() {
        return screenproducts;
    }

    /**
     *
     * @param screenproducts
     * The screenproducts
     */
    public void setScreenproducts(List<Screenproduct> screenproducts) {
        this.screenproducts = screenproducts;
    }

}
