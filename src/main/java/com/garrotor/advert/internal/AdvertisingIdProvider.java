package com.garrotor.advert.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Looks up the advertising id and the limit-ad-tracking flag. The lookup blocks, so it is not to be
 * called on the main thread.
 */
public class AdvertisingIdProvider {

    /**
     * @return the advertising info, or <code>null</code> when Play services cannot give it
     */
    public AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        try {
            // Blocks while Play services answers.
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            // Any failure, such as missing Play services, gives null instead of an exception.
            DebugLog.error("AdvertisingIdProvider - advertising info not available", e);
            return null;
        }
    }
}
