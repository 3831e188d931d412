/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier
 * .AdvertisingIdClient), an ad service that is not rebuilt here: it answers a random advertising
 * id, made once and kept in the app's preferences, with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdvertisingIdClient {

	private AdvertisingIdClient() {
	}

	/**
	 * Runs on any thread, where the real call throws on the main thread.
	 */
	public static synchronized Info getAdvertisingIdInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("stand-in-advertising-id", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new Info(id, false);
	}

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			mId = id;
			mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTrackingEnabled;
		}
	}
}
