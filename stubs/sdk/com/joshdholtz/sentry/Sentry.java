/*
 * Stand-in for the Sentry Android client (com.joshdholtz.sentry.Sentry), a crash-report service
 * that is not rebuilt here. init installs an uncaught exception handler: an uncaught exception
 * becomes an event, the capture listener adds to it, and the event is logged where the client
 * would send it to the DSN's server; the exception then goes on to the handler that was there
 * before.
 */
package com.joshdholtz.sentry;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Sentry {

	private static final String TAG = "Sentry";

	private static String sDsn;
	private static SentryEventCaptureListener sCaptureListener;

	private Sentry() {
	}

	public static void setCaptureListener(SentryEventCaptureListener listener) {
		sCaptureListener = listener;
	}

	public static void init(Context context, String dsn) {
		sDsn = dsn;
		Log.i(TAG, "init " + dsn + " for " + context.getPackageName());
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				captureException(e);
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}

	/**
	 * Package-private in this stub, while the Sentry client's captureException is public, so an
	 * app can report exceptions it catches.
	 */
	static void captureException(Throwable e) {
		SentryEventBuilder builder = new SentryEventBuilder(e);
		if (sCaptureListener != null) {
			builder = sCaptureListener.beforeCapture(builder);
		}
		Log.i(TAG, "would send to " + sDsn + ": " + builder.mEvent);
	}

	public abstract static class SentryEventCaptureListener {
		public abstract SentryEventBuilder beforeCapture(SentryEventBuilder builder);
	}

	public static class SentryEventBuilder {
		final JSONObject mEvent = new JSONObject();
		private final JSONObject mTags = new JSONObject();
		private final JSONObject mExtra = new JSONObject();

		SentryEventBuilder(Throwable e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			try {
				mEvent.put("message", String.valueOf(e));
				mEvent.put("timestamp", System.currentTimeMillis());
				mEvent.put("stacktrace", trace.toString());
				mEvent.put("tags", mTags);
				mEvent.put("extra", mExtra);
			} catch (JSONException ignored) {
				// the keys are plain and the values are never NaN
			}
		}

		public JSONObject getTags() {
			return mTags;
		}

		public JSONObject getExtra() {
			return mExtra;
		}
	}
}
