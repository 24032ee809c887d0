package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product with its skus, as the server sends it. Lists of products travel between screens as
 * a Serializable. The filter dialog also stores products locally to list their distinct brands,
 * so only the id and brandName are columns.
 */
@DatabaseTable(tableName = "ProductData")
public class ProductData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The row id, so storing the same product again overwrites its row.
     */
    @DatabaseField(columnName = "productId", id = true)
    private int productId = 0;

    @DatabaseField(columnName = "brandName")
    private String brandName = "";

    private String productName = "";
    private int catId = 0;
    private String catName = "";
    private int subcatId = 0;
    private String subcatName = "";
    private int primarySubCategory = 0;
    private int position = 0;

    /**
     * Compared with the ProductTagEnum values, so it must not be null; empty when the product has
     * no such tag.
     */
    private String nutrientValue = "";

    /**
     * The subcategory the filter results belong to; 10001, 10002 and 10003 are special lists.
     */
    private int filterSubcatId = 0;

    private ArrayList<ProductSku> sku = new ArrayList<ProductSku>();

    public int getProductId() {
        return productId;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getProductName() {
        return productName;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public int getSubcatId() {
        return subcatId;
    }

    public String getSubcatName() {
        return subcatName;
    }

    public int getPrimarySubCategory() {
        return primarySubCategory;
    }

    public int getPosition() {
        return position;
    }

    public String getNutrientValue() {
        return nutrientValue;
    }

    public int getFilterSubcatId() {
        return filterSubcatId;
    }

    public ArrayList<ProductSku> getSku() {
        return sku;
    }
}
