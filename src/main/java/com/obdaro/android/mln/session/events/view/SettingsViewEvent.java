/*
 * Reports a screen view of the settings screen to Google Analytics under a fixed title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;

/**
 * The settings screen was shown.
 */
public class SettingsViewEvent extends ViewEvent implements GoogleAnalyticsScreen {

    public SettingsViewEvent(long timestamp) {
        super(timestamp, "Settings Screen");
    }
}
