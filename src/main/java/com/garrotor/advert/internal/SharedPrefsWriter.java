/*
 * Stores one boolean or long under a key in a private preferences file.
 */
package com.garrotor.advert.internal;

import android.content.Context;

/**
 * Writes single values into a named preferences file.
 */
public class SharedPrefsWriter {

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no failure.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String prefsName, String key, long value) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
