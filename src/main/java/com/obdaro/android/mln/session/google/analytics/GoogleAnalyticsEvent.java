package com.obdaro.android.mln.session.google.analytics;

import com.google.common.base.Optional;

/**
 * An event that Google Analytics records as an event hit.
 */
public interface GoogleAnalyticsEvent {

    String getEventCategory();

    String getEventAction();

    String getEventLabel();

    /**
     * Absent when the hit carries no numeric value.
     */
    Optional<Long> getEventValue();
}
