/*
 * Reports a screen view of the app open ad to Google Analytics under a fixed title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;

/**
 * The app open ad was shown.
 */
public class AppOpenAdViewEvent extends ViewEvent implements GoogleAnalyticsScreen {

    public AppOpenAdViewEvent(long timestamp) {
        super(timestamp, "App Open Ad Screen");
    }
}
