// Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Google Play services, which
// can't be had here. Trackers build their hits and send them nowhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Nothing is reported: there is no analytics service here. */
    public void reportActivityStart(Activity activity) {
    }
}
