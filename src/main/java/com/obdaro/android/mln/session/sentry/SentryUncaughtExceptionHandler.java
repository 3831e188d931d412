/*
 * Installs a process-wide Sentry crash reporter and adds app and device details to every captured
 * event. installExceptionHandler creates the single instance on its first call only, so later
 * calls do nothing, even with different arguments. The constructor registers the instance as
 * capture listener and then initialises Sentry with the DSN. Sentry then calls beforeCapture for
 * each event, which adds app identity, device brand and Android version tags plus the current log
 * buffer as an extra.
 */
package com.obdaro.android.mln.session.sentry;

import android.content.Context;
import android.os.Build;

import com.obdaro.android.common.Log;
import com.joshdholtz.sentry.Sentry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentryUncaughtExceptionHandler extends Sentry.SentryEventCaptureListener {

	public final static String TAG = SentryUncaughtExceptionHandler.class.getSimpleName();
	private static SentryUncaughtExceptionHandler mSentryUncaughtExceptionHandler = null;

	final String mAppId;
	final String mAppName;
	final String mAppVersion;

	private static final String TAG_APP_ID = "AppId";
	private static final String TAG_APP_NAME = "AppName";
	private static final String TAG_APP_VERSION = "AppVersion";
	private static final String TAG_DEV_BRAND = "DeviceBrand";
	private static final String TAG_DEV_MANUFACTURER = "DeviceManufacturer";
	private static final String TAG_ANDROID_API = "AndroidApi";
	private static final String TAG_ANDROID_RELEASE = "AndroidRelease";

	private static final String EXTRA_LOGS = "AndroidLogs";

	public static void installExceptionHandler(Context context, String dsn, String appId,
											   String appName, String appVersion) {
		if(mSentryUncaughtExceptionHandler == null) {
            mSentryUncaughtExceptionHandler = new SentryUncaughtExceptionHandler(
                context, dsn, appId, appName, appVersion);
        }
	}

	private SentryUncaughtExceptionHandler(Context context, String dsn, String appId, String appName,
                                           String appVersion) {
		mAppId = appId;
		mAppName = appName;
		mAppVersion = appVersion;
		// Registering the listener before init means it is in place from the moment Sentry starts.
		Sentry.setCaptureListener(this);
		Sentry.init(context, dsn);
	}


	@Override
	public Sentry.SentryEventBuilder beforeCapture(Sentry.SentryEventBuilder entryBuilder) {
		JSONObject tags = entryBuilder.getTags();
		JSONObject extra = entryBuilder.getExtra();

		try {
			tags.put(TAG_APP_ID, mAppId);
			tags.put(TAG_APP_NAME, mAppName);
			tags.put(TAG_APP_VERSION, mAppVersion);
			tags.put(TAG_DEV_BRAND, Build.BRAND);
			tags.put(TAG_DEV_MANUFACTURER, Build.MANUFACTURER);
			tags.put(TAG_ANDROID_API, Integer.toString(Build.VERSION.SDK_INT));
			tags.put(TAG_ANDROID_RELEASE, Build.VERSION.RELEASE);


			extra.put(EXTRA_LOGS, new JSONArray(Log.getLogs()));
		} catch (JSONException e) {
			Log.e(TAG, "Unable to create sentry extras due to JSON exception", e);
		}

		return entryBuilder;
	}
}
