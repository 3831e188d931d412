package com.obdaro.android.mln.session.events.generic;

import com.google.common.base.MoreObjects;

public class WebPageViewedEvent extends GenericRecordableEvent {
    public WebPageViewedEvent(String url, long timestamp) {
        // A null url is reported as "Unknown" rather than a null label.
        super(timestamp, "Content", "Web Page Viewed", MoreObjects.firstNonNull(url, "Unknown"));
    }

}
