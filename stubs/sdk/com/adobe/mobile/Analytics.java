/*
 * Stand-in for Adobe Mobile's Analytics (com.adobe.mobile.Analytics), an analytics service that
 * is not rebuilt here: it logs each action and state it is asked to track, with its context data.
 */
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public final class Analytics {

	private Analytics() {
	}

	public static void trackAction(String action, Map<String, Object> contextData) {
		Log.i(Config.TAG, "trackAction " + action + " " + contextData);
	}

	public static void trackState(String state, Map<String, Object> contextData) {
		Log.i(Config.TAG, "trackState " + state + " " + contextData);
	}
}
