package com.obdaro.android.mln.session.events;

/**
 * Something the user did that the session hands to its recorders. Each recorder picks the events
 * it understands by the interfaces they implement.
 */
public interface Event {
}
