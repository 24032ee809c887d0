// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction of Google Play services,
// which can't be had here. Holds the action fields that the hit builders put into a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> mFields = new HashMap<String, String>();

    public ProductAction(String action) {
        mFields.put("productAction", action);
    }

    public ProductAction setCheckoutStep(int step) {
        mFields.put("checkoutStep", String.valueOf(step));
        return this;
    }

    public ProductAction setCheckoutOptions(String options) {
        mFields.put("checkoutOptions", options);
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        mFields.put("transactionId", transactionId);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        mFields.put("transactionRevenue", String.valueOf(revenue));
        return this;
    }

    /** The fields set so far, for the hit builders. */
    public Map<String, String> build() {
        return new HashMap<String, String>(mFields);
    }
}
