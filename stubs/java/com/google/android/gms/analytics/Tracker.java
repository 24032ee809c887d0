// Stand-in for com.google.android.gms.analytics.Tracker of Google Play services, which can't be
// had here. Values set on the tracker go into every hit it sends; the hits go nowhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mValues = new HashMap<String, String>();

    Tracker(String trackingId) {
        mValues.put("trackingId", trackingId);
    }

    public void set(String key, String value) {
        mValues.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("screenName", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mValues);
        hit.putAll(params);
        // The hit is complete here; this stand-in has no service to send it to.
    }
}
