/*
 * Reports a web page view as a content event whose label is the URL, or UNKNOWN when the URL is
 * null.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.google.common.base.MoreObjects;

public class WebPageViewedEvent extends GenericRecordableEvent {
    public WebPageViewedEvent(String url, long timestamp) {
        super(timestamp, EventConstants.EVENT_CATEGORY_CONTENT, EventConstants.EVENT_ACTION_WEB_PAGE_VIEWED,
                MoreObjects.firstNonNull(url, EventConstants.UNKNOWN));
    }

}
