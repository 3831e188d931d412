package com.obdaro.android.mln.session.google.analytics;

import com.google.common.base.Optional;

/**
 * An event that Google Analytics records as a screen view.
 */
public interface GoogleAnalyticsScreen {

    /**
     * The name the screen view is recorded under, unless the admin tracker has its own.
     */
    String getScreenName();

    /**
     * The name the admin tracker uses instead of the screen name, when there is one.
     */
    Optional<String> getScreenNameForAdmin();
}
