package com.obdaro.time;

import org.joda.time.DateTime;

/**
 * The clock of the system: {@link System#currentTimeMillis()}.
 */
public class SystemClock implements Clock {

	private static final SystemClock INSTANCE = new SystemClock();

	public static SystemClock getInstance() {
		return INSTANCE;
	}

	private SystemClock() {
	}

	@Override
	public long timestamp() {
		return System.currentTimeMillis();
	}

	@Override
	public long seconds() {
		return timestamp() / 1000L;
	}

	@Override
	public DateTime now() {
		return new DateTime(timestamp());
	}
}
