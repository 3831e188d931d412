/*
 * Stand-in for AdMarvel's AdMarvelUtils (com.admarvel.android.ads.AdMarvelUtils), an ad service
 * that is not rebuilt here: it logs the SDK's start and stop for an activity.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class AdMarvelUtils {

	static final String TAG = "AdMarvel";

	private AdMarvelUtils() {
	}

	public static void initialize(Activity activity, Map<String, String> networkIds) {
		Log.i(TAG, "initialize " + activity.getClass().getSimpleName() + " networkIds=" + networkIds);
	}

	public static void uninitialize(Activity activity) {
		Log.i(TAG, "uninitialize " + activity.getClass().getSimpleName());
	}

	/** Why a request failed: the stand-in finds no ad for a request without a partner or site. */
	public enum ErrorReason {
		NO_AD_FOUND
	}
}
