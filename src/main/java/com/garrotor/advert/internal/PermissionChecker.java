package com.garrotor.advert.internal;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app holds a permission; a missing one is logged.
 */
public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        // Outside a binder call this checks the app's own permission.
        boolean granted = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            // Logged at debug level on every check that fails.
            DebugLog.debug("PermissionChecker - permission not granted: " + permission);
        }
        return granted;
    }
}
