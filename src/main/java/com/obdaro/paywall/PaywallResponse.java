package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Optional;

/**
 * The answer to a request for an item.
 */
public class PaywallResponse {

	public enum Result {
		/** Let through without using the meter: paywall off, a subscriber, or an item already counted. */
		ALLOWED,
		/** Let through, and counted against the meter's allowance. */
		ALLOWED_BY_METER,
		/** The meter's allowance for the period is used up. */
		DENIED_BY_METER
	}

	private final boolean paywallEnabled;
	private final Optional<PaywallUser> user;
	private final Result requestResult;
	private final MeterStatus meterStatus;

	/**
	 * The builder's values are taken at build time, so later builder calls do not change a built
	 * response.
	 */
	private PaywallResponse(final Builder builder) {
		paywallEnabled = builder.paywallEnabled;
		user = builder.user;
		requestResult = builder.requestResult;
		meterStatus = builder.meterStatus;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public Result getRequestResult() {
		return requestResult;
	}

	public MeterStatus getMeterStatus() {
		return meterStatus;
	}

	public static final class Builder {
		private boolean paywallEnabled;
		/**
		 * The default is absent, so a response built without user() never holds null here.
		 */
		private Optional<PaywallUser> user = Optional.absent();
		/**
		 * requestResult and meterStatus have no default and stay null unless set. FailSafePaywall
		 * always sets both.
		 */
		private Result requestResult;
		private MeterStatus meterStatus;

		private Builder() {
		}

		/**
		 * paywallEnabled is false unless set.
		 */
		public Builder paywallEnabled(final boolean paywallEnabled) {
			this.paywallEnabled = paywallEnabled;
			return this;
		}

		public Builder user(final Optional<PaywallUser> user) {
			this.user = user;
			return this;
		}

		public Builder requestResult(final Result requestResult) {
			this.requestResult = requestResult;
			return this;
		}

		public Builder meterStatus(final MeterStatus meterStatus) {
			this.meterStatus = meterStatus;
			return this;
		}

		public PaywallResponse build() {
			return new PaywallResponse(this);
		}
	}
}
