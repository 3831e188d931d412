/*
 * Authorization record holding a granted flag and a start time in epoch milliseconds. It is built
 * through Builder or read by Gson, where the start time uses the JSON key "startdate". isValidNow
 * checks an inclusive window of whole days after that start against a supplied Clock.
 */
package com.obdaro.paywall;

import com.obdaro.time.Clock;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class AuthData {
	
	@SerializedName("startdate")
	private long startDateMillis;
	private boolean authorized;
	
	private AuthData(final Builder builder) {
		authorized = builder.authorized;
		startDateMillis = builder.startDate;
	}
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	public boolean isAuthorized() {
		return authorized;
	}
	
	public DateTime getStartDate() {
		// The stored milliseconds are shown in UTC no matter what the device time zone is.
		return new DateTime(startDateMillis, DateTimeZone.UTC);
	}

    public long getStartTimeMillis() {
        return startDateMillis;
    }

    /**
     * Example: start 0 and 30 days give exp = 2,592,000,000 ms, and the record is valid while now
     * <= exp. The authorized flag is not consulted, and negative days move exp before the start.
     */
    public boolean isValidNow(Clock clock, int validDurationInDays) {
        boolean valid = false;
        final long now = clock.timestamp();
        final long start = startDateMillis;
        final Duration validDuration = Duration.standardDays(validDurationInDays);
        final long durationMillis = validDuration.getMillis();
        final long exp = start + durationMillis;
        valid = now <= exp;
        return valid;
    }
	
	/**
	 * Shortcut for a granted record that begins at the given instant.
	 */
	public static AuthData createAuthAt(final long startTimeInMillis) {
		return newBuilder()
				.authorized(true)
				.startDateMillis(startTimeInMillis)
				.build();
	}
	
	/**
	 * Unset builder fields stay at their defaults, false and 0 ms.
	 */
	public static final class Builder {
		private long startDate;
		private boolean authorized;
		
		private Builder() {
		}
		
		public Builder authorized(final boolean authorized) {
			this.authorized = authorized;
			return this;
		}
		
		public Builder startDateMillis(final long millis) {
			startDate = millis;
			return this;
		}
		
		public AuthData build() {
			return new AuthData(this);
		}
	}
	
}
