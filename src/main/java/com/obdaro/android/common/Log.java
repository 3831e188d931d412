/*
 * Wraps android.util.Log so each call is both forwarded to the platform log and recorded in an
 * in-memory scrollback of formatted lines. A single lazily created instance holds the buffer. Its
 * record method formats a message and its throwable into lines, and updateScrollback pushes them
 * to the front and trims the oldest. The getLogs method returns a snapshot, newest first. Writes
 * and snapshots share the instance's lock.
 */
package com.obdaro.android.common;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class Log {

	/**
	 * Maximum number of lines kept; a throwable adds two lines besides the message, so one call
	 * can take up to three.
	 */
	public static final int LOG_SCROLLBACK = 50;
	/**
	 * Levels below this, VERBOSE here, still reach the platform log but are not recorded in the
	 * scrollback.
	 */
	public static final int LOG_MIN_LEVEL = android.util.Log.DEBUG;

	public static final int SUCCESS = 0;
	public static final int VERBOSE = android.util.Log.VERBOSE;
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;

	private static final String LOG_FORMAT = "%s %s %10s: %s";

	/**
	 * Newest line at the head, oldest at the tail.
	 */
	private final ArrayDeque<String> mLogBuffer = new ArrayDeque<String>(LOG_SCROLLBACK);

	public static List<String> getLogs() {
		Log instance = getLogInstance();
		ImmutableList<String> logCopy;
		// Copied under the writer's lock, so no line is added while the copy is made.
		synchronized (instance) {
			logCopy = ImmutableList.copyOf(instance.mLogBuffer);
		}
		return logCopy;
	}

	private static Log getLogInstance() {
		return LogInstanceHolder.instance;
	}

	private Log() {
		// hidden
	}

	/**
	 * Walking the batch backwards with addFirst leaves it in its own order at the head: for [a, b,
	 * c], c goes in first, then b, then a, giving a, b, c ahead of older lines. Trimming from the
	 * tail drops the oldest lines beyond 50.
	 */
	private synchronized void updateScrollback(List<String> msgs) {
		for (ListIterator<String> iter = msgs.listIterator(msgs.size()); iter.hasPrevious();) {
			mLogBuffer.addFirst(iter.previous());
		}
		while (mLogBuffer.size() > LOG_SCROLLBACK) {
			mLogBuffer.removeLast();
		}
	}

	/**
	 * Each line is the timestamp, the level letter, the tag right-aligned to ten characters, then
	 * the text. A null or empty msg adds no line, and a throwable adds its message and stack trace
	 * as two more lines.
	 */
	private void record(int level, String tag, String msg, Throwable tr) {
		if (level >= LOG_MIN_LEVEL) {
			DateFormat df = DateFormat.getDateTimeInstance();
			String dt = df.format(new Date(System.currentTimeMillis()));
			String levelString = getLevelString(level);

			if (Strings.isNullOrEmpty(tag)) {
				tag = "";
			}

			ArrayList<String> output = new ArrayList<String>();
			if (!Strings.isNullOrEmpty(msg)) {
				output.add(String.format(LOG_FORMAT, dt, levelString, tag, msg));
			}

			if (tr != null) {
				output.add(String.format(LOG_FORMAT, dt, levelString, tag, tr.getMessage()));
				output.add(String.format(LOG_FORMAT, dt, levelString, tag, getStackTraceString(tr)));
			}

			if (output.size() > 0) {
				updateScrollback(output);
			}
		}
	}

	/**
	 * Levels outside the six known ones fall back to their number, so 9 prints as "9".
	 */
	private String getLevelString(int level) {
		String result = Integer.toString(level);

		switch (level) {
		case VERBOSE:
			result = "V";
			break;
		case DEBUG:
			result = "D";
			break;
		case INFO:
			result = "I";
			break;
		case WARN:
			result = "W";
			break;
		case ERROR:
			result = "E";
			break;
		case ASSERT:
			result = "A";
			break;
		}

		return result;
	}

	/**
	 * Always returns true, so every wrapper below records the event and then forwards it to the
	 * platform log.
	 */
	private static boolean interceptLogEvent(int level, String tag, String msg, Throwable tr) {
		Log instance = getLogInstance();
		instance.record(level, tag, msg, tr);
		return true;
	}

	public static boolean isLoggable(String tag, int level) {
		return android.util.Log.isLoggable(tag, level);
	}

	public static int v(String tag, String msg) {
		int rc = SUCCESS;
		if (interceptLogEvent(VERBOSE, tag, msg, null)) {
			rc = android.util.Log.v(tag, msg);
		}
		return rc;
	}

	public static int v(String tag, String msg, Throwable tr) {
		int rc = SUCCESS;
		if (interceptLogEvent(VERBOSE, tag, msg, tr)) {
			rc = android.util.Log.v(tag, msg, tr);
		}
		return rc;
	}

	public static int d(String tag, String msg) {
		int rc = SUCCESS;
		if (interceptLogEvent(DEBUG, tag, msg, null)) {
			rc = android.util.Log.d(tag, msg);
		}
		return rc;
	}

	public static int d(String tag, String msg, Throwable tr) {
		int rc = SUCCESS;
		if (interceptLogEvent(DEBUG, tag, msg, tr)) {
			rc = android.util.Log.d(tag, msg, tr);
		}
		return rc;
	}

	public static int i(String tag, String msg) {
		int rc = SUCCESS;
		if (interceptLogEvent(INFO, tag, msg, null)) {
			rc = android.util.Log.i(tag, msg);
		}
		return rc;
	}

	public static int i(String tag, String msg, Throwable tr) {
		int rc = SUCCESS;
		if (interceptLogEvent(INFO, tag, msg, tr)) {
			rc = android.util.Log.i(tag, msg, tr);
		}
		return rc;
	}

	public static int w(String tag, String msg) {
		int rc = SUCCESS;
		if (interceptLogEvent(WARN, tag, msg, null)) {
			rc = android.util.Log.w(tag, msg);
		}
		return rc;
	}

	public static int w(String tag, String msg, Throwable tr) {
		int rc = SUCCESS;
		if (interceptLogEvent(WARN, tag, msg, tr)) {
			rc = android.util.Log.w(tag, msg, tr);
		}
		return rc;
	}

	public static int w(String tag, Throwable tr) {
		int rc = SUCCESS;
		if (interceptLogEvent(WARN, tag, null, tr)) {
			rc = android.util.Log.w(tag, tr);
		}
		return rc;
	}

	public static int e(String tag, String msg) {
		int rc = SUCCESS;
		if (interceptLogEvent(ERROR, tag, msg, null)) {
			rc = android.util.Log.e(tag, msg);
		}
		return rc;
	}

	public static int e(String tag, String msg, Throwable tr) {
		int rc = SUCCESS;
		if (interceptLogEvent(ERROR, tag, msg, tr)) {
			rc = android.util.Log.e(tag, msg, tr);
		}
		return rc;
	}

	public static String getStackTraceString(Throwable tr) {
		return android.util.Log.getStackTraceString(tr);
	}

	/**
	 * The holder class is initialized on first use of instance, so the Log is created lazily and
	 * only once, under the JVM's class initialization guarantees.
	 */
	private static class LogInstanceHolder {
		private static final Log instance = new Log();
	}

}
