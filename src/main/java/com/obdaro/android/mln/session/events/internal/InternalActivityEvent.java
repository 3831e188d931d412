/*
 * Carries an activity class name and an action with a timestamp. Neither value has a getter, so
 * they surface only through toString under the keys ActivityName and Action.
 */
package com.obdaro.android.mln.session.events.internal;

import com.obdaro.android.mln.session.events.BaseEvent;
import com.google.common.base.MoreObjects;

public class InternalActivityEvent extends BaseEvent {
    private final String className;
    private final String action;

    public InternalActivityEvent(String className, String action, long timestamp) {
        super(timestamp);
        this.className = className;
        this.action = action;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("ActivityName", className).add("Action", action).add("timestamp", mTimestamp).toString();
    }
}
