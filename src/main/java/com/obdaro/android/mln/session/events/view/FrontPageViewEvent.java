/*
 * Reports a screen view of the front page to Google Analytics under a fixed title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;

/**
 * The front page was shown.
 */
public class FrontPageViewEvent extends ViewEvent implements GoogleAnalyticsScreen {

    public FrontPageViewEvent(long timestamp) {
        super(timestamp, "Front Page Screen");
    }
}
