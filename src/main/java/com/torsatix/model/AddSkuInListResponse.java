package com.torsatix.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AddSkuInListResponse {

    /**
     * Boxed fields stay null when the JSON lacks the key, so check code, skuId and activeListTotal
     * before unboxing.
     */
    @Expose
    private Integer code;
    @Expose
    private String message;
    @Expose
    private Integer skuId;
    @Expose
    private Double activeListTotal;
    /**
     * Getters return the live list, not a copy. An explicit JSON null replaces the empty default
     * with null.
     */
    @Expose
    private List<GroceryListProduct> products = new ArrayList<GroceryListProduct>();
    @Expose
    private List<Screenproduct> screenproducts = new ArrayList<Screenproduct>();

    /**
     * @return The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * @param code The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return The skuId
     */
    public Integer getSkuId() {
        return skuId;
    }

    /**
     * @param skuId The skuId
     */
    public void setSkuId(Integer skuId) {
        this.skuId = skuId;
    }

    /**
     * @return The activeListTotal
     */
    public Double getActiveListTotal() {
        return activeListTotal;
    }

    /**
     * @param activeListTotal The activeListTotal
     */
    public void setActiveListTotal(Double activeListTotal) {
        this.activeListTotal = activeListTotal;
    }

    /**
     * @return The products
     */
    public List<GroceryListProduct> getProducts() {
        return products;
    }

    /**
     * @param products The products
     */
    public void setProducts(List<GroceryListProduct> products) {
        this.products = products;
    }

    /**
     * @return The screenproducts
     */
    public List<Screenproduct> getScreenproducts() {
        return screenproducts;
    }

    /**
     * @param screenproducts The screenproducts
     */
    public void setScreenproducts(List<Screenproduct> screenproducts) {
        this.screenproducts = screenproducts;
    }
}
