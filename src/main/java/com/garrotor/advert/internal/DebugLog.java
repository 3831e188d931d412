/*
 * Routes the SDK's debug and error messages to Logcat under the tag below, with an optional
 * throwable for the stack trace.
 */
package com.garrotor.advert.internal;

import android.util.Log;

/**
 * The ad SDK's log, under one tag.
 */
public class DebugLog {

    public static final String TAG = "GarrotorAdvert";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
