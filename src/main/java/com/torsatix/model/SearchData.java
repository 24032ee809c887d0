/*
 * Holds one search-result row as mapped by Gson from JSON, each field bound to the key named in
 * its SerializedName annotation. Field initializers give every field a value (0, 0.0, false or the
 * empty string), and Gson builds the object through the implicit no-argument constructor, so that
 * value stays whenever the JSON lacks the key. Prices arrive as strings and become numbers only
 * when read through getAmount and getMrp. All other getters return the stored value unchanged.
 */
package com.torsatix.model;

import com.google.gson.annotations.SerializedName;

public class SearchData{

    @SerializedName("id")
    private int id = 0;

    @SerializedName("cat_code")
    private int cat_code = 0;

    @SerializedName("cat_name")
    private String cat_name = "";

    @SerializedName("subcat_code")
    private int subcat_code = 0 ;

    @SerializedName("subcat_name")
    private String subcat_name = "";

    @SerializedName("prod_name")
    private String prod_name = "";

    @SerializedName("main_image")
    private String main_image = "";

    @SerializedName("star_rating")
    private int star_rating = 0;

    @SerializedName("brand_name")
    private String brand_name = "";

    @SerializedName("words")
    private int words = 0;

    /**
     * Relevance scores are doubles, while their word counts in words, words_1 and words_2 are
     * ints; relevance_p has no word-count partner.
     */
    @SerializedName("relevance")
    private double relevance = 0;

    @SerializedName("words_1")
    private int words_1 = 0;

    @SerializedName("relevance_1")
    private double relevance_1 = 0;

    @SerializedName("relevance_p")
    private double relevance_p = 0;

    @SerializedName("words_2")
    private int words_2 = 0;

    @SerializedName("relevance_2")
    private double relevance_2 = 0;

    /**
     * nutrient_value, weight_code, weight and unit stay raw strings and are never parsed, unlike
     * amount and mrp below.
     */
    @SerializedName("nutrient_value")
    private String nutrient_value = "";

    @SerializedName("weight_code")
    private String weight_code = "";

    @SerializedName("weight")
    private String weight = "";
    @SerializedName("unit")
    private String unit = "";
    @SerializedName("amount")
    private String amount = "";
    @SerializedName("mrp")
    private String mrp = "";
    @SerializedName("sku_id")
    private int sku_id = 0;
    /**
     * discount is numeric from the start, unlike amount and mrp, so its getter needs no
     * conversion, and a missing key leaves 0.0.
     */
    @SerializedName("discount")
    private double discount = 0;
    @SerializedName("image")
    private String image = "";
    @SerializedName("description")
    private String description = "";
    @SerializedName("sku_desc")
    private String sku_desc = "";
    @SerializedName("url")
    private String url = "";

    @SerializedName("default_img")
    private String default_img = "";


    /**
     * maxCart and is_solr are declared among the accessors rather than with the other fields;
     * position has no effect on mapping.
     */
    @SerializedName("maxCart")
    private int maxCart = 0;

    public int getMaxCart() {
        return maxCart;
    }

    public void setMaxCart(int maxCart) {
        this.maxCart = maxCart;
    }

    /**
     * Read as a JSON boolean; a missing key leaves false.
     */
    @SerializedName("is_solr")
    private boolean is_solr = false;

    public int getSubcat_code() {
        return subcat_code;
    }

    public void setSubcat_code(int subcat_code) {
        this.subcat_code = subcat_code;
    }

    /**
     * Named isIs_solr because the prefix is added to the field name is_solr; Gson reads and writes
     * the field directly, so renaming this accessor would not change the JSON key.
     */
    public boolean isIs_solr() {
        return is_solr;
    }

    public void setIs_solr(boolean is_solr) {
        this.is_solr = is_solr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCat_code() {
        return cat_code;
    }

    public void setCat_code(int cat_code) {
        this.cat_code = cat_code;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getSubcat_name() {
        return subcat_name;
    }

    public void setSubcat_name(String subcat_name) {
        this.subcat_name = subcat_name;
    }

    public String getProd_name() {
        return prod_name;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    public String getMain_image() {
        return main_image;
    }

    public void setMain_image(String main_image) {
        this.main_image = main_image;
    }

    public int getStar_rating() {
        return star_rating;
    }

    public void setStar_rating(int star_rating) {
        this.star_rating = star_rating;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public int getWords() {
        return words;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public double getRelevance() {
        return relevance;
    }

    public void setRelevance(double relevance) {
        this.relevance = relevance;
    }

    public int getWords_1() {
        return words_1;
    }

    public void setWords_1(int words_1) {
        this.words_1 = words_1;
    }

    public double getRelevance_1() {
        return relevance_1;
    }

    public void setRelevance_1(double relevance_1) {
        this.relevance_1 = relevance_1;
    }

    public double getRelevance_p() {
        return relevance_p;
    }

    public void setRelevance_p(double relevance_p) {
        this.relevance_p = relevance_p;
    }

    public int getWords_2() {
        return words_2;
    }

    public void setWords_2(int words_2) {
        this.words_2 = words_2;
    }

    public double getRelevance_2() {
        return relevance_2;
    }

    public void setRelevance_2(double relevance_2) {
        this.relevance_2 = relevance_2;
    }

    public String getNutrient_value() {
        return nutrient_value;
    }

    public void setNutrient_value(String nutrient_value) {
        this.nutrient_value = nutrient_value;
    }

    public String getWeight_code() {
        return weight_code;
    }

    public void setWeight_code(String weight_code) {
        this.weight_code = weight_code;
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

    /**
     * Parses the stored string on every call, so "49.50" yields 49.5. The empty-string default or
     * any non-numeric text throws NumberFormatException, and a null amount throws as well, so the
     * key must have been present and numeric.
     */
    public Double getAmount() {
        return Double.valueOf(amount);
    }

    /**
     * Takes text rather than a number, so the value must be a form Double.valueOf accepts or a
     * later getAmount call will throw.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Same conversion as getAmount applied to mrp: "60" yields 60.0, while an empty or non-numeric
     * value throws NumberFormatException.
     */
    public Double getMrp() {
        return Double.valueOf(mrp);
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public int getSku_id() {
        return sku_id;
    }

    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSku_desc() {
        return sku_desc;
    }

    public void setSku_desc(String sku_desc) {
        this.sku_desc = sku_desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDefault_img() {
        return default_img;
    }

    public void setDefault_img(String default_img) {
        this.default_img = default_img;
    }
}
