/*
 * Records a navigation drawer interaction, with the label fixed at construction from the optional
 * destination and the raw Optional kept only for toString.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

public class DrawerInteraction extends GenericRecordableEvent {

    private final Optional<String> mDestination;

    public DrawerInteraction(long timestamp, Optional<String> destination) {
        // A present "Sports" gives the label "Selected Sports"; an absent value gives
        // "<Dismissed>"; a null Optional throws NullPointerException.
        super(timestamp, EventConstants.EVENT_CATEGORY_NAVIGATION, EventConstants.EVENT_ACTION_DRAWER_OPEN,
                destination.isPresent() ? "Selected " + destination.get() : "<Dismissed>");
        mDestination = destination;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", mTimestamp)
                .add("destination", mDestination.orNull())
                .toString();
    }
}
