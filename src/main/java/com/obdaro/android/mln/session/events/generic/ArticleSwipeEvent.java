package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.google.common.base.MoreObjects;

/**
 * This event should be sent any time the user swipes to change articles in a set. The launch state
 * is NOT tracked by this event
 */
public class ArticleSwipeEvent extends GenericRecordableEvent {

    /**
     * This field is static but not final. Reassigning it changes the label of every swipe event
     * created afterward.
     */
    private static String ARTICLE_LABEL = "Article";

    public ArticleSwipeEvent(long timestamp) {
        super(timestamp, EventConstants.EVENT_CATEGORY_NAVIGATION, EventConstants.EVENT_ACTION_SWIPE, ARTICLE_LABEL);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", mTimestamp)
                .toString();
    }
}
