package com.obdaro.paywall.meter;

import org.joda.time.DateTime;

/**
 * Where the meter stands: items counted in this period, its limit, and when the period ends.
 */
public class MeterStatus {
	private final int limit;
	private final int count;
	private final DateTime reset;

	private MeterStatus(final Builder builder) {
		limit = builder.limit;
		count = builder.count;
		reset = builder.reset;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public int getLimit() {
		return limit;
	}

	public int getCount() {
		return count;
	}

	public static final class Builder {
		private int limit;
		private int count;
		private DateTime reset;

		private Builder() {
		}

		public Builder limit(final int limit) {
			this.limit = limit;
			return this;
		}

		public Builder count(final int count) {
			this.count = count;
			return this;
		}

		public Builder reset(final DateTime reset) {
			this.reset = reset;
			return this;
		}

		public MeterStatus build() {
			return new MeterStatus(this);
		}
	}
}
