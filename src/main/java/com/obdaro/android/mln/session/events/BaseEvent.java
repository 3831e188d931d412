package com.obdaro.android.mln.session.events;

/**
 * An event stamped with the time it happened.
 */
public abstract class BaseEvent implements Event {

    /** Milliseconds since the epoch. */
    protected final long mTimestamp;

    /**
     * The caller supplies the time; nothing here reads the clock.
     */
    protected BaseEvent(long timestamp) {
        mTimestamp = timestamp;
    }
}
