/*
 * Records a share as a content event whose label is the shared link, or EventConstants.UNKNOWN
 * when the link is null.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.google.common.base.MoreObjects;

/**
 * The user shared a link through Android's share chooser.
 */
public class ShareEvent extends GenericRecordableEvent {

    /**
     * Unlike its sibling events, this constructor takes the link before the timestamp.
     */
    public ShareEvent(String linkUrl, long timestamp) {
        super(timestamp, EventConstants.EVENT_CATEGORY_CONTENT, EventConstants.EVENT_ACTION_SHARE_VIA_ANDROID,
                MoreObjects.firstNonNull(linkUrl, EventConstants.UNKNOWN));
    }
}
