package com.torsatix.lbapp;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

/**
 * The app's Application: it holds the one Volley request queue, the shared Picasso instance and
 * the Analytics trackers.
 */
public class ApplicationUtil extends Application {

	/**
	 * The Analytics trackers the app reports to.
	 */
	public enum TrackerName {
		APP_TRACKER
	}

	private static final String VOLLEY_CACHE_DIR = "volley";

	private static final int VOLLEY_CACHE_SIZE = 5 * 1024 * 1024;

	private static final String ANALYTICS_TRACKING_ID = "YOUR_TRACKING_ID";

	private static ApplicationUtil mInstance;

	private RequestQueue mRequestQueue;

	private Picasso mPicasso;

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static ApplicationUtil getInstance() {
		return mInstance;
	}

	/**
	 * The request queue, made on first use. Its disk cache keeps a GET reply under the request's
	 * URL, so callers can read or drop it with getCache().get(url) and remove(url).
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			DiskBasedCache cache = new DiskBasedCache(new File(getCacheDir(), VOLLEY_CACHE_DIR),
					VOLLEY_CACHE_SIZE);
			mRequestQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public synchronized Picasso getPicassoInstance() {
		if (mPicasso == null) {
			mPicasso = new Picasso.Builder(getApplicationContext()).build();
		}
		return mPicasso;
	}

	/**
	 * One tracker per name, made on first use.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = mTrackers.get(trackerId);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(ANALYTICS_TRACKING_ID);
			mTrackers.put(trackerId, tracker);
		}
		return tracker;
	}
}
