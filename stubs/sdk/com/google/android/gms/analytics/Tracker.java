/*
 * Stand-in for the Google Analytics Tracker (com.google.android.gms.analytics.Tracker): it keeps
 * the fields it is given and logs each hit it is asked to send, with those fields.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final Map<String, String> mFields = new TreeMap<String, String>();

	Tracker(String trackingId) {
		mFields.put("trackingId", trackingId);
	}

	public void setSampleRate(double sampleRate) {
		mFields.put("sampleRate", String.valueOf(sampleRate));
	}

	public void setAppName(String appName) {
		mFields.put("appName", appName);
	}

	public void setAppVersion(String appVersion) {
		mFields.put("appVersion", appVersion);
	}

	public void setScreenName(String screenName) {
		mFields.put("screenName", screenName);
	}

	/**
	 * Only logs, where the real tracker queues the hit for dispatch.
	 */
	public void send(Map<String, String> hit) {
		Map<String, String> all = new TreeMap<String, String>(mFields);
		all.putAll(hit);
		Log.i(GoogleAnalytics.TAG, "send " + all);
	}
}
