// Stand-in for com.google.android.gms.analytics.ecommerce.Product of Google Play services, which
// can't be had here. Holds the product fields that HitBuilders.EventBuilder.addProduct puts into
// a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

    private final Map<String, String> mFields = new HashMap<String, String>();

    public Product setId(String id) {
        mFields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        mFields.put("name", name);
        return this;
    }

    public Product setBrand(String brand) {
        mFields.put("brand", brand);
        return this;
    }

    public Product setCategory(String category) {
        mFields.put("category", category);
        return this;
    }

    public Product setVariant(String variant) {
        mFields.put("variant", variant);
        return this;
    }

    public Product setPrice(double price) {
        mFields.put("price", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mFields.put("quantity", String.valueOf(quantity));
        return this;
    }

    /** The fields set so far, for the hit builders. */
    public Map<String, String> build() {
        return new HashMap<String, String>(mFields);
    }
}
