package com.obdaro.time;

import org.joda.time.DateTime;

/**
 * A source of the current time, so that callers can be run against a controllable clock.
 */
public interface Clock {

	/** Milliseconds since the epoch. */
	long timestamp();

	/** Whole seconds since the epoch. */
	long seconds();

	/** The current time as a DateTime. */
	DateTime now();
}
