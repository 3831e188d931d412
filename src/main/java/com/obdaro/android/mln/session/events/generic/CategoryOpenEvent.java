package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.google.common.base.MoreObjects;

/**
 * The user opened a category.
 */
public class CategoryOpenEvent extends GenericRecordableEvent {

    public CategoryOpenEvent(long timestamp, String categoryName) {
        super(timestamp, EventConstants.EVENT_CATEGORY_NAVIGATION, EventConstants.EVENT_ACTION_CATEGORY_SELECTED,
                MoreObjects.firstNonNull(categoryName, EventConstants.UNKNOWN));
    }
}
