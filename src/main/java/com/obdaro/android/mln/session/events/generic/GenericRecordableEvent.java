/*
 * Carries a Google Analytics category, action and label supplied at construction, returning them
 * unchanged from the getters and never reporting a value. ArticleSwipeEvent, DrawerInteraction and
 * WebPageViewedEvent fill the three strings from EventConstants or their own arguments, so they
 * need only a constructor; toString shows just the timestamp.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

public class GenericRecordableEvent extends BaseEvent implements GoogleAnalyticsEvent {

    private final String category;
    private final String action;
    private final String label;

    /**
     * Equivalent to the constructor; no argument is checked, so null strings reach the getters as
     * null.
     */
    public static GenericRecordableEvent create(long timestamp, String eventCategory, String eventAction, String eventLabel) {
        return new GenericRecordableEvent(timestamp, eventCategory, eventAction, eventLabel);
    }

    public GenericRecordableEvent(long timestamp, String category, String action, String label) {
        super(timestamp);
        this.category = category;
        this.action = action;
        this.label = label;
    }

    @Override
    public String getEventAction() {
        return action;
    }

    @Override
    public String getEventCategory() {
        return category;
    }

    @Override
    public String getEventLabel() {
        return label;
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", mTimestamp)
                .toString();
    }
}
