/*
 * Reports a screen view of the loading screen to Google Analytics under a fixed title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;

/**
 * The loading screen was shown.
 */
public class LoadingScreenViewEvent extends ViewEvent implements GoogleAnalyticsScreen {

    public LoadingScreenViewEvent(long timestamp) {
        super(timestamp, "Loading Screen");
    }
}
