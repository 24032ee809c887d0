package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A locally stored subcategory. DBHelper and DatabaseOperation keep a DAO for it, but no screen
 * reads or writes its values, so it holds only its row id.
 */
@DatabaseTable(tableName = "SubCategoriesData")
public class SubCategoriesData {

    @DatabaseField(columnName = "subCatId", id = true)
    private int subCatId = 0;
}
