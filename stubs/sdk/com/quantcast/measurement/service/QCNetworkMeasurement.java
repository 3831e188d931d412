/*
 * Stand-in for Quantcast's network measurement (com.quantcast.measurement.service
 * .QCNetworkMeasurement), an analytics service that is not rebuilt here: it logs each activity
 * start and stop and each event it is asked to measure.
 */
package com.quantcast.measurement.service;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public final class QCNetworkMeasurement {

	private static final String TAG = "Quantcast";

	private QCNetworkMeasurement() {
	}

	public static void activityStart(Activity activity, String apiKey, String networkCode,
			String userId, String[] labels, String[] networkLabels, boolean directedAtKids) {
		Log.i(TAG, "activityStart " + activity.getClass().getSimpleName() + " apiKey=" + apiKey
				+ " network=" + networkCode + " user=" + userId + " labels=" + Arrays.toString(labels)
				+ " networkLabels=" + Arrays.toString(networkLabels) + " kids=" + directedAtKids);
	}

	public static void activityStop(String[] labels, String[] networkLabels) {
		Log.i(TAG, "activityStop labels=" + Arrays.toString(labels) + " networkLabels="
				+ Arrays.toString(networkLabels));
	}

	public static void logEvent(String name, String[] labels, String[] networkLabels) {
		Log.i(TAG, "logEvent " + name + " labels=" + Arrays.toString(labels) + " networkLabels="
				+ Arrays.toString(networkLabels));
	}
}
