/*
 * ORMLite entity for the Grocery table, one row per named item with a state value and a
 * modification time.
 */
package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Grocery")
public class Grocery
{
    
    /**
     * allowGeneratedIdInsert lets ORMLite insert an object with the id it already holds when that
     * id is non-zero; at the default of 0 the database generates it.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id = 0;

    @DatabaseField(columnName = "groceryName")
    private String groceryName = "";

    /**
     * itemState is a plain int starting at 0; no values are defined here.
     */
    @DatabaseField(columnName = "itemState")
    private int itemState = 0;

    @DatabaseField(columnName = "modifiedDateTime")
    private long modifiedDateTime = 0;
  

    public int getId()
    {
        return id;
    }

    public String getGroceryName()
    {
        return groceryName;
    }

    public void setGroceryName(String groceryName)
    {
        this.groceryName = groceryName;
    }

    public int getItemState()
    {
        return itemState;
    }

    public void setItemState(int itemState)
    {
        this.itemState = itemState;
    }

    public long getModifiedDateTime()
    {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(long modifiedDateTime)
    {
        this.modifiedDateTime = modifiedDateTime;
    }
}
