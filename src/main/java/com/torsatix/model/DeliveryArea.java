/*
 * Maps the JSON key areas to a list of AreaData; the list starts empty, so it is non-null when the
 * key is missing.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeliveryArea
{

    @SerializedName("areas")
    private ArrayList<AreaData> area = new ArrayList<AreaData>();


    public ArrayList<AreaData> getArea()
    {
        return area;
    }

    public void setArea(ArrayList<AreaData> area)
    {
        this.area = area;
    }


}
