package com.obdaro.time;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeUtils {

	private TimeUtils() {
	}

	public static DateTime millisToUtcDateTime(long millis) {
		return new DateTime(millis, DateTimeZone.UTC);
	}
}
