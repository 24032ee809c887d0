/*
 * Wraps the list held under the JSON key "searchArr" as SearchData rows.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchModel {


    @SerializedName("searchArr")
    private ArrayList<SearchData> mArrData;

    /**
     * Starts with an empty list, so getmArrData still returns a list when the key is absent.
     */
    public SearchModel(){
        mArrData = new ArrayList<SearchData>();
    }

    public ArrayList<SearchData> getmArrData() {
        return mArrData;
    }

    public void setmArrData(ArrayList<SearchData> mArrData) {
        this.mArrData = mArrData;
    }
}
