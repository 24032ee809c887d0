/*
 * Keeps one sku as a row of a local ORMLite table: the setters fill price, pack size and cart
 * limit before saving, and the getters read them back. ORMLite builds each row object through the
 * implicit no-argument constructor, so the field initializers supply the values of any column it
 * does not set.
 */
package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One sku of a product that is in the cart, kept so the cart can offer the other skus of the
 * same product. Rows are looked up by the productId column; the skuId is the row id.
 */
@DatabaseTable(tableName = "CartSku")
public class CartSku {

    /**
     * As the id column, skuId is the table's primary key, so it holds at most one row per sku; an
     * unset skuId is 0.
     */
    @DatabaseField(columnName = "skuId", id = true)
    private int skuId = 0;

    @DatabaseField(columnName = "productId")
    private int productId = 0;

    /**
     * Prices are doubles, so sums of them can carry binary rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    @DatabaseField(columnName = "mrp")
    private double mrp = 0;

    @DatabaseField(columnName = "amount")
    private double amount = 0;

    @DatabaseField(columnName = "discount")
    private double discount = 0;

    @DatabaseField(columnName = "description")
    private String description = "";

    @DatabaseField(columnName = "weight")
    private String weight = "";

    @DatabaseField(columnName = "unit")
    private String unit = "";

    @DatabaseField(columnName = "weightCode")
    private String weightCode = "";

    /**
     * Stays 0 until setMaxCart is called or a stored row supplies another value.
     */
    @DatabaseField(columnName = "maxCart")
    private int maxCart = 0;

    /**
     * Has no setter, so it changes only when ORMLite loads a stored row with another value;
     * otherwise getDeleted returns 0.
     */
    @DatabaseField(columnName = "deleted")
    private int deleted = 0;

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWeightCode() {
        return weightCode;
    }

    public void setWeightCode(String weightCode) {
        this.weightCode = weightCode;
    }

    public int getMaxCart() {
        return maxCart;
    }

    public void setMaxCart(int maxCart) {
        this.maxCart = maxCart;
    }

    public int getDeleted() {
        return deleted;
    }
}
