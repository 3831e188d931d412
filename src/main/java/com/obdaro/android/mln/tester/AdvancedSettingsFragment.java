/*
 * Lets a tester store overrides under fixed SharedPreferences keys, through a screen built in
 * code. The screen offers a checkbox to disable ads, free text for an ad unit id, a choice of
 * front page style and free text for the settings host. The screen only writes these values, and
 * other code reads them through the public key constants. getOverrideFrontPageStyleString is
 * static, so the style can be read without this fragment existing.
 */
package com.obdaro.android.mln.tester;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.obdaro.android.Constants;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * The tester's overrides of what the settings decide: ads off, a chosen ad unit, a front page
 * style and the settings host.
 */
public class AdvancedSettingsFragment extends PreferenceFragment {

    public static final String PREFS_TESTER_DISABLE_ADS = "PREFS_TESTER_DISABLE_ADS";
    public static final String PREFS_TESTER_SELECT_AD_ID = "PREFS_TESTER_SELECT_AD_ID";
    public static final String PREFS_TESTER_FRONT_PAGE_STYLE = "PREFS_TESTER_FRONT_PAGE_STYLE";
    /**
     * host[:port] that the settings are loaded from instead of Constants.DEFAULT_SETTINGS_HOST.
     */
    public static final String PREFS_TESTER_SETTINGS_HOST = "PREFS_TESTER_SETTINGS_HOST";

    /**
     * The empty first entry means no override. Entries and values are the same strings, so the
     * list shows the raw style names and stores them unchanged.
     */
    private static final String[] FRONT_PAGE_STYLES =
            { "", "tiles", "power_strip", "the_highlighter", "featured_stories" };

    /**
     * The front page style the tester chose, absent when none.
     */
    public static Optional<String> getOverrideFrontPageStyleString(SharedPreferences prefs) {
        // A missing key and the empty entry both give absent, because emptyToNull maps the empty
        // string to null. For example, choosing tiles gives Optional.of("tiles").
        return Optional.fromNullable(Strings.emptyToNull(prefs.getString(PREFS_TESTER_FRONT_PAGE_STYLE, null)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        CheckBoxPreference disableAds = new CheckBoxPreference(context);
        disableAds.setKey(PREFS_TESTER_DISABLE_ADS);
        disableAds.setTitle("Disable ads");
        screen.addPreference(disableAds);

        EditTextPreference adId = new EditTextPreference(context);
        adId.setKey(PREFS_TESTER_SELECT_AD_ID);
        adId.setTitle("Ad unit id");
        screen.addPreference(adId);

        ListPreference style = new ListPreference(context);
        style.setKey(PREFS_TESTER_FRONT_PAGE_STYLE);
        style.setTitle("Front page style");
        style.setEntries(FRONT_PAGE_STYLES);
        style.setEntryValues(FRONT_PAGE_STYLES);
        screen.addPreference(style);

        EditTextPreference host = new EditTextPreference(context);
        host.setKey(PREFS_TESTER_SETTINGS_HOST);
        host.setTitle("Settings host");
        // The summary is set once to the default host and is not updated when a host is entered.
        host.setSummary(Constants.DEFAULT_SETTINGS_HOST);
        screen.addPreference(host);

        setPreferenceScreen(screen);
    }
}
