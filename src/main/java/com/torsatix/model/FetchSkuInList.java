package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply telling how many of one sku each of the user's grocery lists holds.
 */
public class FetchSkuInList {

    /**
     * Boxed, so it stays null when the key is absent.
     */
    private Integer skuId;
    private List<SkuListSummary> lists = new ArrayList<SkuListSummary>();

    public Integer getSkuId() {
        return skuId;
    }

    public List<SkuListSummary> getLists() {
        return lists;
    }
}
