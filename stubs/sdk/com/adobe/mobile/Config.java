/*
 * Stand-in for Adobe Mobile's Config (com.adobe.mobile.Config), an analytics service that is not
 * rebuilt here: it logs the context it is given and each start and pause of lifecycle collection.
 */
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class Config {

	static final String TAG = "AdobeMobile";

	private Config() {
	}

	public static void setContext(Context context) {
		Log.i(TAG, "setContext " + context.getPackageName());
	}

	public static void collectLifecycleData(Activity activity, Map<String, Object> contextData) {
		Log.i(TAG, "collectLifecycleData " + activity.getClass().getSimpleName() + " " + contextData);
	}

	public static void pauseCollectingLifecycleData() {
		Log.i(TAG, "pauseCollectingLifecycleData");
	}
}
