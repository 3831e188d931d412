/*
 * Holds app-wide constants: age limits in milliseconds, format templates for the settings URL and
 * the user agent, a storage path, and identifiers.
 */
package com.obdaro.android;

public class Constants {
	/**
	 * Two hours is 2*60*60*1000 = 7,200,000 ms; the badge limit below is 24 hours, 86,400,000 ms,
	 * still within int range.
	 */
	public static final long ALERT_MAX_AGE_MSEC = 2 * 60 * 60 * 1000;
	public static final long BADGE_MAX_AGE_MSEC = 24 * 60 * 60 * 1000;

	public static final String DEFAULT_SETTINGS_HOST = "settings.vendor.example";
	public static final String SETTINGS_RESOURCE_URL_FORMAT = "http://%1$s/%2$s/4000/android/settings.gz";
	public static final String WEBSERVICE_VERSION = "3";
	public static final String DEFAULT_SUPPORT_EMAIL = "support@vendor.example";
	
	public static final String IMAGE_CACHE_PATH = "mln-images/cache";

	public static final String TEST_MODE_APP_ID = "1042";

	public static final String USER_AGENT_FORMAT = "Mozilla/5.0 (Android; %1$s; %2$s) MLN/%3$s (%4$s)";
	
	public static final String USER_ID = "DA_USER_ID";
}
