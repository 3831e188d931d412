/*
 * Builds the network extras attached to Google mediation ad requests from stored app settings, the
 * current session and per-request advice. getMediationExtras returns three entries in a fixed
 * order. The first is MillennialAdapterExtras with the postal code. The second is
 * CustomEventExtras holding one shared string map under four network labels. The third is
 * AdMobExtras wrapping a Bundle. The map and the Bundle carry the same link, group, DMA, postal
 * code and app name values; only the map has the session's banner rotation count, and only the
 * Bundle can carry sanitized category and subcategory names.
 */
package com.obdaro.android.mln.ads.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.ads.mediation.millennial.MillennialAdapterExtras;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAdRequestUtils {
	public static final String SESSION_AD_COUNTER_KEY = "SESSION_AD_COUNTER";
	public static final String APP_NAME_KEY = "appName";
	public static final String DMA_KEY = "appDMA";
	public static final String GROUP_KEY = "appGroup";
	public static final String POSTAL_CODE_KEY = "postalCode";
	public static final String LINK_ID_KEY = "linkId";
	public static final String CATEGORY_NAME = "category";
	public static final String SUBCATEGORY_NAME = "subcategory";
	public static final String UNKNOWN_VALUE = "Unknown";
	public static final String FLURRY_NETWORK_LABEL = "Flurry";
	public static final String ADMARVEL_NETWORK_LABEL = "AdMarvel";
	public static final String MOBCLIX_NETWORK_LABEL = "Mobclix";
	public static final String DFP_NETWORK_LABEL = "DFP";
	
	public static List<NetworkExtras> getMediationExtras(Context context, Map<String, String> requestAdvice) {
		final ImmutableList.Builder<NetworkExtras> result = ImmutableList.builder();
		
		SharedPreferences prefs = MobileLocalNews.getSharedPreferences(context);

		// Each setting missing from preferences becomes UNKNOWN_VALUE, so every key below is
		// always filled.
		String linkId = prefs.getString(AppSettings.LINK_ID_KEY, UNKNOWN_VALUE);
		String appGroup = prefs.getString(AppSettings.COMPANY_ID, UNKNOWN_VALUE);
		String appDMA = prefs.getString(AppSettings.APP_DMA, UNKNOWN_VALUE);
		String postalCode = prefs.getString(AppSettings.DEFAULT_ZIPCODE, UNKNOWN_VALUE);
		String appName = prefs.getString(AppSettings.APP_NAME_KEY, UNKNOWN_VALUE);
		// requestAdvice must not be null. A missing catName or subcatName just leaves that key out
		// of the Bundle.
		String categoryName = requestAdvice.get("catName");
		String subcategoryName = requestAdvice.get("subcatName");
		
		MillennialAdapterExtras millennialAdapterExtras = new MillennialAdapterExtras();
		millennialAdapterExtras.setPostalCode(postalCode);
		result.add(millennialAdapterExtras);

		MLNSession session = MLNSession.getExistingInstance(context);
		final int rotations = session.getBannerAdRotations();
		
		HashMap<String, String> customExtras = new HashMap<>();
		customExtras.put(LINK_ID_KEY, linkId);
		customExtras.put(GROUP_KEY, appGroup);
		customExtras.put(DMA_KEY, appDMA);
		customExtras.put(POSTAL_CODE_KEY, postalCode);
		customExtras.put(APP_NAME_KEY, appName);
		// The rotation count is sent as a decimal string, so 3 becomes "3".
		customExtras.put(SESSION_AD_COUNTER_KEY, Integer.toString(rotations));
		
		CustomEventExtras customEventExtras = new CustomEventExtras();
		// All four labels share this one map instance.
		customEventExtras.setExtra(FLURRY_NETWORK_LABEL, customExtras);
		customEventExtras.setExtra(ADMARVEL_NETWORK_LABEL, customExtras);
		customEventExtras.setExtra(MOBCLIX_NETWORK_LABEL, customExtras);
		customEventExtras.setExtra(DFP_NETWORK_LABEL, customExtras);
		result.add(customEventExtras);

		Bundle bundle = new Bundle();
		bundle.putString(LINK_ID_KEY, linkId);
		bundle.putString(GROUP_KEY, appGroup);
		bundle.putString(DMA_KEY, appDMA);
		bundle.putString(POSTAL_CODE_KEY, postalCode);
		bundle.putString(APP_NAME_KEY, appName);
		
		if (!Strings.isNullOrEmpty(categoryName)) {
			bundle.putString(CATEGORY_NAME, sanitize(categoryName));
			// The subcategory is added only when a category is, so a subcategory on its own is
			// dropped.
			if (!Strings.isNullOrEmpty(subcategoryName)) {
				bundle.putString(SUBCATEGORY_NAME, sanitize(subcategoryName));
			}
		}
		
		result.add(new AdMobExtras(bundle));
		
		return result.build();
	}
	
	/**
	 * Keeps only letters, digits and whitespace, then turns each remaining whitespace character
	 * into an underscore. For example, "Local News & Sports!" becomes "Local News  Sports" with
	 * two spaces, and then "Local_News__Sports".
	 */
	final static String sanitize(String itemName) {
		String t = CharMatcher.javaLetterOrDigit()
			.or(CharMatcher.whitespace()).retainFrom(itemName);
		return CharMatcher.whitespace().replaceFrom(t, '_');
	}
}
