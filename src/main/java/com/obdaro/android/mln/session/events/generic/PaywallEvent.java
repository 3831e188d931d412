package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;

/**
 * A step of the paywall: the meter's limit reached, the sign-in prompted, and its outcome.
 */
public class PaywallEvent extends GenericRecordableEvent {

    public enum Status {
        LIMIT, PROMPTED, SUCCESS, FAILURE
    }

    public PaywallEvent(long timestamp, Status status) {
        // The label is the constant's name, so renaming a constant changes what gets recorded.
        super(timestamp, EventConstants.EVENT_CATEGORY_CONTENT, EventConstants.EVENT_ACTION_PAYWALL, status.name());
    }
}
