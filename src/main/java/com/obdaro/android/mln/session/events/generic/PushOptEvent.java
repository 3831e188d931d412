package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;

/**
 * The user changed the push option, from one value to another.
 */
public class PushOptEvent extends GenericRecordableEvent {

    public PushOptEvent(long timestamp, int originalPushOption, int newPushOption) {
        // Gives labels such as "From 0 to 1"; the settings screen sends 1 for opted in.
        super(timestamp, EventConstants.EVENT_CATEGORY_APPLICATION, EventConstants.EVENT_ACTION_PUSH_OPTION,
                "From " + originalPushOption + " to " + newPushOption);
    }
}
