/*
 * Holds one cart line as a plain ORMLite entity whose fields map one to one onto columns of the
 * same name, with getters and setters that only copy values and check nothing. A new Cart starts
 * with zeros and empty strings. ORMLite builds the objects it reads back through the implicit
 * no-argument constructor, so any added constructor must come with a no-argument one. ORMLite
 * reads and writes the fields directly, not through the accessors.
 */
package com.torsatix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cart line, stored locally and also read from the server as RefreshCart.arrCart. The skuId
 * is the row id, so createOrUpdate of a Cart overwrites the line of the same sku instead of
 * adding a second one.
 */
@DatabaseTable(tableName = "Cart")
public class Cart {

    /**
     * Set by the caller, not generated by the database: a Cart saved without setSkuId keeps 0 and
     * lands on the same row as every other such Cart.
     */
    @DatabaseField(columnName = "skuId", id = true)
    private int skuId = 0;

    @DatabaseField(columnName = "productId")
    private int productId = 0;

    /**
     * Nothing here limits qty to maxCart or to positive values; any such limit is kept by the code
     * that sets it.
     */
    @DatabaseField(columnName = "qty")
    private int qty = 0;

    @DatabaseField(columnName = "maxCart")
    private int maxCart = 0;

    /**
     * 1 marks a line removed from the cart but not yet purged; queries for the cart ask for 0.
     */
    @DatabaseField(columnName = "deleted")
    private int deleted = 0;

    /**
     * 0 means unset; DatabaseOperation stamps the current time on insert.
     */
    @DatabaseField(columnName = "modifiedDateTime")
    private long modifiedDateTime = 0;

    /**
     * The four money fields are doubles with no currency or rounding of their own; the class never
     * derives one from another, so amount and discount hold whatever was set.
     */
    @DatabaseField(columnName = "productPrice")
    private double productPrice = 0;

    @DatabaseField(columnName = "mrp")
    private double mrp = 0;

    @DatabaseField(columnName = "amount")
    private double amount = 0;

    /**
     * Has a setter but no getter; ORMLite still stores and loads the column because it works on
     * the field itself.
     */
    @DatabaseField(columnName = "discount")
    private double discount = 0;

    @DatabaseField(columnName = "brandName")
    private String brandName = "";

    @DatabaseField(columnName = "productName")
    private String productName = "";

    /**
     * Category and subcategory are each kept as an id plus its name, both copied into the line;
     * neither is checked against the other.
     */
    @DatabaseField(columnName = "catId")
    private int catId = 0;

    @DatabaseField(columnName = "catName")
    private String catName = "";

    @DatabaseField(columnName = "subcatId")
    private int subcatId = 0;

    @DatabaseField(columnName = "subcatName")
    private String subcatName = "";

    @DatabaseField(columnName = "primarySubCategory")
    private int primarySubCategory = 0;

    @DatabaseField(columnName = "position")
    private int position = 0;

    @DatabaseField(columnName = "description")
    private String description = "";

    /**
     * Weight is text, so a value such as "500" with unit "g" is stored as written and never parsed
     * here.
     */
    @DatabaseField(columnName = "weight")
    private String weight = "";

    @DatabaseField(columnName = "unit")
    private String unit = "";

    @DatabaseField(columnName = "weightCode")
    private String weightCode = "";

    @DatabaseField(columnName = "imagePath")
    private String imagePath = "";

    public int getSkuId() {
        return skuId;
    }

    /**
     * Saving a stored Cart after changing its sku targets the row of the new sku; the old sku's
     * row is neither moved nor removed.
     */
    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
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

    /**
     * Marking a line deleted keeps its row, so its sku stays taken; a later createOrUpdate for
     * that sku overwrites every column, deleted included, with what the new Cart holds, which is 0
     * for a fresh one.
     */
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public long getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(long modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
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

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public int getSubcatId() {
        return subcatId;
    }

    public void setSubcatId(int subcatId) {
        this.subcatId = subcatId;
    }

    public String getSubcatName() {
        return subcatName;
    }

    public void setSubcatName(String subcatName) {
        this.subcatName = subcatName;
    }

    public int getPrimarySubCategory() {
        return primarySubCategory;
    }

    public void setPrimarySubCategory(int primarySubCategory) {
        this.primarySubCategory = primarySubCategory;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDescription() {
        return description;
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

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
