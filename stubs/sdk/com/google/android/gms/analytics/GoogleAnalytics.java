/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics), an analytics
 * service that is not rebuilt here: it hands out trackers that log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			Log.i(TAG, "getInstance for " + context.getPackageName());
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * Only logs, where the real call sets the dispatch period.
	 */
	public void setLocalDispatchPeriod(int seconds) {
		Log.i(TAG, "setLocalDispatchPeriod " + seconds);
	}

	public Tracker newTracker(String trackingId) {
		Log.i(TAG, "newTracker " + trackingId);
		return new Tracker(trackingId);
	}
}
