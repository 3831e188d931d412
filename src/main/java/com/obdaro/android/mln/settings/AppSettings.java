/*
 * Stores app configuration from a downloaded settings file in the app's SharedPreferences, and
 * reads back values derived from it. update parses the stream with SettingsParser, converts each
 * value to a boolean, int, long, float or string according to its key, and commits all of them
 * through one editor. A checksum of the last applied file is kept under its own key, so
 * shouldUpdateSettingsIndex can compare a new checksum before parsing again and
 * storeSettingsIndexChecksum can record it afterwards. The Context is held weakly and is not
 * serialized, so methods that need it fail once it is gone.
 */
package com.obdaro.android.mln.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.tools.data.StringUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class AppSettings implements Serializable {
	private static final long serialVersionUID = -488712800771288626L;
    private static final String TAG = AppSettings.class.getSimpleName();
	/**
	 * Preferences key for the last applied checksum; the class-name prefix keeps it apart from the
	 * numeric setting keys below.
	 */
	private static final String LAST_SETTINGSGZ_CHECKSUM_KEY = TAG + ".LAST_SETTINGSGZ_CHECKSUM_KEY";


    // Get the name of the app
	public static final String APP_NAME_KEY = "name";
	// Get linkid (appId)
	public static final String LINK_ID_KEY = "linkid";

	// SO-CALLED DEVELOPER APP SETTINGS
    public static final String SUPPORT_EMAIL = "100102";

	public static final String APP_UPDATE_URL = "100049";
	public static final String APP_DMA = "100093";
	public static final String ADVANCED_WEATHER_URL = "100118";
	public static final String ADOBE_METRICS_CONFIG = "100147";
	public static final String DEFAULT_LATITUDE_FLOAT = "100000";
	public static final String DEFAULT_LONGITUDE_FLOAT = "100001";
	/**
	 * Fallback passed when a default latitude or longitude cannot be parsed; it lies outside every
	 * valid coordinate range.
	 */
	public static final Float   INVALID_LAT_LNG = -999.0f;

	public static final String HIDE_WEATHER_WIDGET_BOOL = "100015";
	public static final String DEFAULT_ZIPCODE = "100002";
	public static final String CTA_MAP_URL = "100071";
	public static final String MLN_TRAFFIC_URL = "100069";
	public static final String MLN_ADAGOGO_URL = "100062";
	public static final String MLN_AD_IMPRESSION_SERVICE = "100063";
	public static final String MLN_SHARE_URL = "100047";
	public static final String MLN_TERMS_URL = "100072";
	public static final String MLN_AD_CLICK_SERVICE = "100115";
	public static final String MLN_PRIVACY_POLICY_URL = "100073";
	public static final String WEATHER_URL = "100054";
	public static final String WEATHER_RADAR_URL = "100055";
	public static final String UGC_WEBSERVICE_URL = "100023";
	public static final String BANNER_MEDIATION_ID_ANDROID = "100088";
	public static final String BACKFILL_ROTATION_LENGTH_INT = "100090";
	public static final String MLN_AD_ROTATION_LENGTH_INT = "100091";
	public static final String COMPANY_ID = "100094";
	public static final String ANDROID_PUSH_PROJECT_ID = "100131";
	public static final String CONTENT_FEEDS_INDEX_URL = "100041";
	public static final String ARTICLE_STREAM_BASE_URL = "100112";
	public static final String ARTICLE_STREAM_HTML_TEMPLATE_URL = "100111";
	public static final String IMAGE_INDEX_URL = "100042";
	public static final String COMSCORE_CLIENT_ID = "100109";
	public static final String COMSCORE_PUB_SEC = "100110";
	public static final String TABLET_LOGO = "100027";
	public static final String SPLASH_IMAGE = "100004";
	public static final String SPLASH_IMAGE_HIRES = "100021";
	public static final String ARTICLE_STREAM_ADAGOGO_LIMIT_INT = "100132";
	public static final String ARTICLE_STREAM_BACKFILL_LIMIT_INT = "100133";
	public static final String ARTICLE_STREAM_INMOBI = "100134";

	public static final String PUSH_REGISTER_MIN_DATE_SEC_LONG = "100129";
	public static final String PUSH_REGISTRATION_URL = "100130";

	public static final String ARTICLE_BASE_URL = "100122";
	public static final String ARTICLE_HTML_TEMPLATE_URL = "100123";
	public static final String QUANTCAST_ID = "100125";
	public static final String WEATHER_RADAR_STATIC_URL = "100126";
	public static final String WEATHER_RADAR_ANIMATED_URL = "100127";

	public static final String GOOGLE_ANALYTICS_NATIVE_ADMIN = "100105";
	public static final String GOOGLE_ANALYTICS_NATIVE_PARTNER = "100107";

	public static final String CONTENT_GZ_SAVE_FILE_NAME = "CURRENT_CONTENTGZ";
	public static final String IMAGES_GZ_SAVE_FILE_NAME = "IMAGES_CONTENTGZ";

	public static final String AD_FILL_OPTION = "ad_option_id";
	public static final String AD_METRICS_WEBSERVICE_URL = "100066";

	// DFP Ad ID for app
	public static final String DFP_AD_UNIT_ID = "100119";
	/**
	 * Read by getAdOption, where true forces DFP-only filling.
	 */
	private static final String DFP_ONLY_ENABLED_BOOL = "100121";
	public static final String DFP_PREROLL_TAG = "100140";
	public static final String FRONT_PAGE_STYLE = "100141";
	public static final String PAYWALL_CONFIG_JSONOBJ = "100142";
	public static final String PAYWALL_TEXT_CONFIG_JSONOBJ = "100143";
	public static final String FACEBOOK_PLACEMENT_ID = "100144";
	public static final String SENTRY_DSN = "100139";
	public static final String OPEN_MENU = "100138";
	public static final String HIDE_DOAPP_BRANDING_BOOL = "100137";
	public static final String SUPPORT_WEBSITE = "100135";

	
	public static final int DEFAULT_ARTICLE_FONT_SIZE_INDEX = 0;
	public static final String ARTICLE_FONT_SIZE_INDEX = "ARTICLE_FONT_SIZE_INDEX";


	/**
	 * Returns absent when no checksum was ever stored or when null was last stored. Throws
	 * IllegalArgumentException if the Context has been collected.
	 */
	public Optional<String> getSettingsIndexChecksum() {
		checkNotNull(wContext);
		checkArgument (wContext.get() != null, "Context has been gc'd from MLNSetting, cannot recover");
		Context ctx = wContext.get();

		SharedPreferences prefs = MobileLocalNews.getSharedPreferences(ctx);
		return Optional.fromNullable(prefs.getString(LAST_SETTINGSGZ_CHECKSUM_KEY, null));
	}

	/**
	 * Returns true when no checksum is stored or when the stored one differs. For example, stored
	 * "abc" and new "abd" gives true, while stored "abc" and new "abc" gives false. A null
	 * newChecksum against a stored value also gives true, since equals(null) is false.
	 */
	public boolean  shouldUpdateSettingsIndex(String newChecksum) {
		Optional<String> existingChecksum = getSettingsIndexChecksum();

		Log.d(TAG, LAST_SETTINGSGZ_CHECKSUM_KEY + " new checksum: " + newChecksum);
		if(existingChecksum.isPresent()) {
			Log.d(TAG, LAST_SETTINGSGZ_CHECKSUM_KEY + " existing checksum was: " + existingChecksum.get());
		}

		return !existingChecksum.isPresent() || !existingChecksum.get().equals(newChecksum);
	}

	/**
	 * A null checksum removes the key, so the next shouldUpdateSettingsIndex call returns true for
	 * any input.
	 */
	public void storeSettingsIndexChecksum(String checksum) {
		checkNotNull(wContext);
		checkArgument (wContext.get() != null, "Context has been gc'd from MLNSetting, cannot recover");
		Log.d(TAG,"Setting last settings.gz checksum to: " + checksum);
		Context ctx = wContext.get();

		SharedPreferences prefs = MobileLocalNews.getSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		if(checksum != null) {
			editor.putString(LAST_SETTINGSGZ_CHECKSUM_KEY, checksum);
		} else {
			editor.remove(LAST_SETTINGSGZ_CHECKSUM_KEY);
		}
		editor.commit();
	}
	// PUSH REGISTRATION INFO
    public static final String GCM_PUSH_REG_ID = TAG + ".GCM_PUSH_REG_ID";

    public static final String GCM_PUSH_REG_TIME = TAG + ".GCM_PUSH_REG_TIME";

    public static final String USER_PUSH_OPTED_IN = TAG + ".USER_PUSH_OPTED_IN";


    /**
     * These join TAG with no dot, giving for example AppSettingsCONDITIONS_CURRENT_TEMP, unlike
     * the push keys above.
     */
    public static final String CONDITIONS_CURRENT_TEMP_KEY = TAG + "CONDITIONS_CURRENT_TEMP";
    public static final String CONDITIONS_HIGH_TEMPERATURE_KEY = TAG + "CONDITIONS_HIGH_TEMPERATURE_KEY";
    public static final String CONDITIONS_LOW_TEMPERATURE_KEY = TAG + "CONDITIONS_LOW_TEMPERATURE_KEY";
    public static final String CONDITIONS_LOCATION_NAME_KEY = TAG + "CONDITIONS_LOCATION_NAME_KEY";
    public static final String CONDITIONS_IMAGE_KEY = TAG + "CONDITIONS_IMAGE_KEY";
    public static final String CONDITIONS_IMAGE_URL_KEY = TAG + "CONDITIONS_IMAGE_URL_KEY";
    public static final String CONDITIONS_TEMPERATURE_FORMAT_KEY = TAG + "CONDITIONS_TEMPERATURE_FORMAT_KEY";

    public static final String REQUESTED_APP_REVIEW = TAG + "REQUESTED_APP_REVIEW";
    public static final String SHOWN_DRAWER_ON_FIRST_OPEN = TAG + "SHOWN_DRAWER_ON_FIRST_OPEN";


    /**
     * Weak so this object never keeps a Context alive. Transient, so in a deserialized copy it is
     * null, and every method guarded by checkNotNull(wContext) throws NullPointerException.
     */
    private transient WeakReference<Context> wContext = null;

	public AppSettings(Context context) {
		checkNotNull(context);
		this.wContext = new WeakReference<>(context);
	}
	
	/**
	 * Uses the app's preferences. A missing file raises FileNotFoundException, an IOException,
	 * before any preference is touched.
	 */
	public boolean update(File settingsGZ) throws IOException {
		// Checks/throws
		checkNotNull(wContext);
		checkArgument (wContext.get() != null, "Context has been gc'd from MLNSetting, cannot recover");
		
		SharedPreferences prefs = MobileLocalNews.getSharedPreferences(wContext.get());
		
		// Parse; the file is closed also when parsing throws
		try (FileInputStream fis = new FileInputStream(settingsGZ)) {
			return update(fis, prefs);
		}
	}

    /**
     * The three-argument overload closes is after parsing, so the stream cannot be read again once
     * this returns.
     */
    public boolean update(InputStream is) throws IOException {
		// Checks/throws
		checkNotNull(wContext);
		checkArgument(wContext.get() != null, "Context has been gc'd from MLNSetting, cannot recover");

		SharedPreferences prefs = MobileLocalNews.getSharedPreferences(wContext.get());
		return update(is, prefs);
	}

	/**
	 * Needs no Context because the preferences are passed in. If parsing throws, nothing is
	 * committed; otherwise every entry is staged on one editor and committed together. The method
	 * returns true or throws.
	 */
	public boolean update(InputStream is, SharedPreferences prefs) throws IOException {
		// Checks/throws
		checkNotNull(prefs);
		checkNotNull(is);

		SharedPreferences.Editor editor = prefs.edit();

		// INIT BENCHMARKING
		Stopwatch watch = Stopwatch.createUnstarted();
		watch.start();

		// The parser yields raw key-to-string pairs; typing happens per key in
		// validateAndCommitSettings.
		Map<String, String> appSettings = SettingsParser.parseApplicationSettings(is);
		validateAndCommitSettings(editor, appSettings);

		// Closing before commit means a close failure throws IOException and drops every staged
		// value.
		is.close();
		// commit is synchronous, so the new values can be read as soon as update returns.
		editor.commit();


		// FINISHED BENCHMARKING
		watch.stop();
		Log.d("PERFORM", "Settings.gz parse time: " + watch.elapsed(TimeUnit.MILLISECONDS));

		return true;
	}

	/**
	 * Each entry is typed and staged on its own. An exception for one entry is printed and
	 * skipped, and the remaining entries are still processed.
	 */
	private void validateAndCommitSettings(SharedPreferences.Editor editor, Map<String, String> appSettings) {
		for(Map.Entry<String, String> entry : appSettings.entrySet()) {
			try {
				enforceTypeAndCommit(editor, entry.getKey(), entry.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the stored type by key, so readers must use the matching getter; SharedPreferences
	 * throws ClassCastException when, for example, getString reads a key stored with putInt. For
	 * example, BACKFILL_ROTATION_LENGTH_INT goes to putInt, while any key not listed, including
	 * AD_FILL_OPTION, is stored as the raw string. The numeric parsers receive 0, 0L or
	 * INVALID_LAT_LNG as their fallback argument.
	 */
	private void enforceTypeAndCommit(SharedPreferences.Editor editor, String key, String value) {
		switch(key) {
			// Booleans
			case AppSettings.HIDE_WEATHER_WIDGET_BOOL:
			case AppSettings.DFP_ONLY_ENABLED_BOOL:
			case AppSettings.HIDE_DOAPP_BRANDING_BOOL:
				editor.putBoolean(key, StringUtils.testIntegerTruth(value));
				break;

			// Integers
			case AppSettings.ARTICLE_STREAM_ADAGOGO_LIMIT_INT:
			case AppSettings.ARTICLE_STREAM_BACKFILL_LIMIT_INT:
			case AppSettings.BACKFILL_ROTATION_LENGTH_INT:
			case AppSettings.MLN_AD_ROTATION_LENGTH_INT:
				editor.putInt(key, StringUtils.parseIntFromSettingString(value, 0));
				break;

			// Long
			case AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG:
				editor.putLong(key, StringUtils.parseLongFromSettingString(value, 0L));
				break;

			// Float
			case AppSettings.DEFAULT_LATITUDE_FLOAT:
			case AppSettings.DEFAULT_LONGITUDE_FLOAT:
				editor.putFloat(key, StringUtils.parseFloatFromSettingString(value, INVALID_LAT_LNG));
				break;

			// Default is String always
			default:
				editor.putString(key, value);
				break;
		}
	}

    /**
     * Checks in order. If PREFS_TESTER_DISABLE_ADS is set, the lookups are skipped and the result
     * is NONE. Otherwise the DFP-only flag yields DFP_ONLY, and failing that, the stored
     * AD_FILL_OPTION string, defaulting to NONE's value, is looked up via instance. firstNonNull
     * turns a null result into NONE, so callers never get null.
     */
    public static AdNetworkFillOption getAdOption(Context context) {
		AdNetworkFillOption result = null;
		SharedPreferences prefs = MobileLocalNews.getSharedPreferences(context);

		boolean disableAds = prefs.getBoolean(AdvancedSettingsFragment.PREFS_TESTER_DISABLE_ADS, false);
		if (!disableAds) {
			boolean dfpOnlyEnabled = prefs.getBoolean(AppSettings.DFP_ONLY_ENABLED_BOOL, false);
			if (dfpOnlyEnabled) {
				result = AdNetworkFillOption.DFP_ONLY;
			} else {
				String fillMode = prefs.getString(AppSettings.AD_FILL_OPTION, AdNetworkFillOption.NONE.getValue());
				result = AdNetworkFillOption.instance(fillMode);
			}
		}
		return MoreObjects.firstNonNull(result, AdNetworkFillOption.NONE);
	}
}
