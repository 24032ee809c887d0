/*
 * Maps a JSON object with a categories array and a DataExpiryTime value; the list starts empty and
 * the expiry stays 0 until set.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "Categories")
public class Categories
{
    @SerializedName("categories")
    private ArrayList<CategoriesData> mArrCategories = new ArrayList<CategoriesData>();

    @SerializedName("DataExpiryTime")
    private long dataExpiryTime;

    public Categories()
    {

    }

    public ArrayList<CategoriesData> getmArrCategories()
    {
        return mArrCategories;
    }

    public void setmArrCategories(ArrayList<CategoriesData> mArrCategories)
    {
        this.mArrCategories = mArrCategories;
    }

    public long getDataExpiryTime()
    {
        return dataExpiryTime;
    }

    public void setDataExpiryTime(long dataExpiryTime)
    {
        this.dataExpiryTime = dataExpiryTime;
    }
}
