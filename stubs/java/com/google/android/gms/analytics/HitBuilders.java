// Stand-in for com.google.android.gms.analytics.HitBuilders of Google Play services, which can't
// be had here. The builders put a hit's fields into a map for Tracker.send.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds each hit as a plain map under readable keys such as "hitType", "category" and
 * "product1.id". Google Analytics' builders use measurement-protocol keys such as "&t" and "&ec"
 * instead.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> mHit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            mHit.put("hitType", "screenview");
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            mHit.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> mHit = new HashMap<String, String>();

        private int mProducts;

        public EventBuilder() {
            mHit.put("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        /** Each product's fields are keyed "product<n>.<field>", n counting from 1. */
        public EventBuilder addProduct(Product product) {
            mProducts++;
            for (Map.Entry<String, String> field : product.build().entrySet())
                mHit.put("product" + mProducts + "." + field.getKey(), field.getValue());
            return this;
        }

        public EventBuilder setProductAction(ProductAction action) {
            mHit.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mHit);
        }
    }
}
