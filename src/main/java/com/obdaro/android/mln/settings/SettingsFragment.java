/*
 * Builds the settings screen in code. It holds a push checkbox bound to a stored preference,
 * support mail and web links, the terms and privacy pages, the version and, in test mode, an entry
 * into the tester's settings. Addresses and URLs are read from the app's shared preferences, and a
 * page whose URL is missing or empty is left out. Each change of the push option and each showing
 * of the screen is recorded as an event on the existing session.
 */
package com.obdaro.android.mln.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;

import com.obdaro.android.Constants;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.mln.web.browser.WebBrowserActivity;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

/**
 * The user's settings: breaking news alerts, support by mail and on the web, the terms and the
 * privacy policy, and the app's version; a test-mode app also offers the tester's settings.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = getActivity();
        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(activity);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);

        CheckBoxPreference push = new CheckBoxPreference(activity);
        // The key makes the preference framework read and write the checked state under
        // AppSettings.USER_PUSH_OPTED_IN.
        push.setKey(AppSettings.USER_PUSH_OPTED_IN);
        push.setTitle(R.string.settings_push);
        push.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the state after the tap. Opting in is recorded as a change from 0 to
                // 1, and opting out as a change from 1 to 0.
                boolean optIn = (Boolean) newValue;
                MLNSession session = MLNSession.getExistingInstance(activity);
                session.recordEvent(session.getEventFactory().createPushOptEvent(optIn ? 0 : 1, optIn ? 1 : 0));
                // Returning true lets the framework store the new checked state. Returning false
                // would leave the box as it was.
                return true;
            }
        });
        screen.addPreference(push);

        // A missing or empty stored address falls back to Constants.DEFAULT_SUPPORT_EMAIL, because
        // emptyToNull turns an empty string into null before firstNonNull chooses.
        String email = MoreObjects.firstNonNull(Strings.emptyToNull(
                prefs.getString(AppSettings.SUPPORT_EMAIL, null)), Constants.DEFAULT_SUPPORT_EMAIL);
        // The address is shown as the summary. Tapping it sends ACTION_SENDTO with a mailto: URI,
        // which opens a mail app.
        addLink(screen, R.string.settings_support_email, email,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        addPage(screen, R.string.settings_support_website, prefs.getString(AppSettings.SUPPORT_WEBSITE, null));
        addPage(screen, R.string.settings_terms, prefs.getString(AppSettings.MLN_TERMS_URL, null));
        addPage(screen, R.string.settings_privacy, prefs.getString(AppSettings.MLN_PRIVACY_POLICY_URL, null));

        Preference version = new Preference(activity);
        version.setTitle(R.string.settings_version);
        version.setSummary(MobileLocalNews.getAppVersion());
        screen.addPreference(version);

        if (MobileLocalNews.isInTestMode()) {
            Preference tester = new Preference(activity);
            tester.setTitle(R.string.settings_tester);
            tester.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Replaces the activity's whole content with the tester's screen and adds the
                    // transaction to the back stack, so Back returns to these settings.
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new AdvancedSettingsFragment())
                            .addToBackStack("tester").commit();
                    return true;
                }
            });
            screen.addPreference(tester);
        }
        setPreferenceScreen(screen);
    }

    /**
     * Adds an entry only for a non-empty URL. The entry has no summary and opens the page in the
     * app's WebBrowserActivity, with the URL as the intent data.
     */
    private void addPage(PreferenceScreen screen, int title, String url) {
        if (!Strings.isNullOrEmpty(url)) {
            addLink(screen, title, null,
                    new Intent(getActivity(), WebBrowserActivity.class).setData(Uri.parse(url)));
        }
    }

    /**
     * The mail and web entries both use this. A Preference with an intent and no click listener
     * starts that intent when tapped.
     */
    private void addLink(PreferenceScreen screen, int title, String summary, Intent intent) {
        Context context = getActivity();
        Preference link = new Preference(context);
        link.setTitle(title);
        link.setSummary(summary);
        link.setIntent(intent);
        screen.addPreference(link);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screen lies over the front page.
        view.setBackgroundColor(Color.WHITE);
        // Being clickable, the view takes touches itself, so they don't fall through to the front
        // page beneath it.
        view.setClickable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        MLNSession session = MLNSession.getExistingInstance(getActivity());
        // Recorded in onResume, so each return to this screen counts as a new view. That includes
        // coming back from the tester's settings.
        session.recordEvent(session.getEventFactory().createSettingScreenViewEvent());
    }
}
