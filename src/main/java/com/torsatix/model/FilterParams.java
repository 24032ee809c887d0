/*
 * Bundles search and filter inputs: a search flag and term, a subcategory id, and four lists of
 * selected ids or brand names, all passed in through setters.
 */
package com.torsatix.model;

import java.util.List;

public class FilterParams {


    /**
     * No field has an initializer, so each reads null until set. isSearch, as a Boolean, therefore
     * has three states, and unboxing it while null throws NullPointerException.
     */
    private Boolean isSearch;
    private String searchTerm;
    private Integer subCatId;

    /**
     * These lists are null, not empty, on a new instance, so callers must check for null before
     * iterating.
     */
    private List<Integer> offersAndDealsIds;
    private List<String> brand;
    private List<Integer> specialFeaturesIds;
    private List<Integer> pricesIds;


    public Boolean getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(Boolean isSearch) {
        this.isSearch = isSearch;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public Integer getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(Integer subCatId) {
        this.subCatId = subCatId;
    }

    public List<Integer> getOffersAndDealsIds() {
        return offersAndDealsIds;
    }

    public void setOffersAndDealsIds(List<Integer> offersAndDealsIds) {
        this.offersAndDealsIds = offersAndDealsIds;
    }

    public List<String> getBrand() {
        return brand;
    }

    public void setBrand(List<String> brand) {
        this.brand = brand;
    }

    public List<Integer> getSpecialFeaturesIds() {
        return specialFeaturesIds;
    }

    public void setSpecialFeaturesIds(List<Integer> specialFeaturesIds) {
        this.specialFeaturesIds = specialFeaturesIds;
    }

    public List<Integer> getPricesIds() {
        return pricesIds;
    }

    public void setPricesIds(List<Integer> pricesIds) {
        this.pricesIds = pricesIds;
    }
}
