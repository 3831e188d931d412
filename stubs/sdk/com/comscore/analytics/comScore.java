/*
 * Stand-in for comScore's analytics class (com.comscore.analytics.comScore), an analytics service
 * that is not rebuilt here: it keeps the settings it is given and logs them when started.
 */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public final class comScore {

	private static final String TAG = "comScore";

	private static Context sAppContext;
	private static String sAppName;
	private static String sCustomerC2;
	private static boolean sHasPublisherSecret;

	private comScore() {
	}

	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	public static void setAppName(String appName) {
		sAppName = appName;
	}

	public static void setCustomerC2(String customerC2) {
		sCustomerC2 = customerC2;
	}

	public static void setPublisherSecret(String publisherSecret) {
		sHasPublisherSecret = publisherSecret != null && publisherSecret.length() > 0;
	}

	public static void start() {
		Log.i(TAG, "start app=" + sAppName + " c2=" + sCustomerC2 + " publisherSecret="
				+ (sHasPublisherSecret ? "set" : "missing") + " package="
				+ (sAppContext == null ? null : sAppContext.getPackageName()));
	}
}
