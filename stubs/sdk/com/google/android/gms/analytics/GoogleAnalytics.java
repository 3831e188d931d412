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

	private final Context mContext;

	private GoogleAnalytics(Context context) {
		mContext = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setLocalDispatchPeriod(int seconds) {
		Log.i(TAG, "setLocalDispatchPeriod " + seconds + " for " + mContext.getPackageName());
	}

	public Tracker newTracker(String trackingId) {
		Log.i(TAG, "newTracker " + trackingId);
		return new Tracker(trackingId);
	}
}
