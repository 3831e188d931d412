package com.obdaro.android.mln.application;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.SessionInfo;
import com.obdaro.utils.url.ModifiableURL;

/**
 * Appends what the vendor's web services learn about the app with each call to a service URL:
 * the app and phone, the running session and the location.
 */
public class AppDataUtils {

    private AppDataUtils() {
    }

    /**
     * appId, appVersion and platform; with includePhoneData also phoneModel, osVersion and the
     * screen size in pixels (screen=WIDTHxHEIGHT).
     */
    public static void applyAppAndPhoneData(Context context, ModifiableURL url, boolean includePhoneData) {
        url.addParam("appId", MobileLocalNews.getAppId());
        url.addParam("appVersion", MobileLocalNews.getAppVersion());
        url.addParam("platform", "android");
        if (includePhoneData) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            url.addParam("phoneModel", MobileLocalNews.getPhoneModel());
            url.addParam("osVersion", Build.VERSION.RELEASE);
            // The size follows the current orientation, e.g. screen=1080x1920 in portrait and
            // 1920x1080 in landscape.
            url.addParam("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        }
    }

    /**
     * sessionId: the running session's id.
     */
    public static void applyRunData(ModifiableURL url, Context context) {
        // Uses the existing session and never starts one.
        url.addParam("sessionId", MLNSession.getExistingInstance(context).getSessionId());
    }

    /**
     * lat and lng of the given location.
     */
    public static void applyLocationData(ModifiableURL url, Location location) {
        // Double.toString text: 41.02 gives "41.02", and very small values take exponent form,
        // e.g. "1.0E-5".
        url.addParam("lat", Double.toString(location.getLatitude()));
        url.addParam("lng", Double.toString(location.getLongitude()));
    }

    /**
     * lat and lng of the detected location, or the default ones when none is known.
     */
    public static void applyLocationData(ModifiableURL url) {
        // The process-wide location that LocationDetectionService sets; it stays null until a fix
        // or a settings default is found.
        Location detected = MobileLocalNews.getDetectedLocation();
        if (detected != null) {
            applyLocationData(url, detected);
        } else {
            applyDefaultLocationData(url);
        }
    }

    /**
     * lat and lng of no fix (SessionInfo.INVALID_LAT_LNG): the service then uses the app's own
     * default location, the one its settings name.
     */
    public static void applyDefaultLocationData(ModifiableURL url) {
        // Sent as whole-number text through Long.toString, unlike a real fix, which is sent
        // through Double.toString.
        url.addParam("lat", Long.toString(SessionInfo.INVALID_LAT_LNG));
        url.addParam("lng", Long.toString(SessionInfo.INVALID_LAT_LNG));
    }
}
