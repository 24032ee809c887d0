/*
 * ORMLite entity that stores one auto-suggest text per row in the SearchAutoSuggest table, with a
 * generated key in the _id column.
 */
package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SearchAutoSuggest")
public class SearchAutoSuggest
{
    /**
     * The id has no accessor; ORMLite writes the generated value back into it on insert.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id = 0;

    @DatabaseField(columnName = "autoSuggest")
    private String autoSuggestText = "";

    public String getAutoSuggestText()
    {
        return autoSuggestText;
    }

    public void setAutoSuggestText(String autoSuggestText)
    {
        this.autoSuggestText = autoSuggestText;
    }
}
