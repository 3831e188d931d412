/*
 * An immutable snapshot that is built only through the nested Builder. Each setter stores one
 * value and returns the builder for chaining, and build copies all four values into the private
 * constructor. If a setter is skipped, both flags are false, the user is absent and the meter
 * status is null, so readers of getMeterStatus must allow for null.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Optional;

/**
 * Whether the paywall is on, who is signed in and where the meter stands.
 */
public class PaywallStatus {
	private final boolean paywallEnabled;
	private final boolean userAuthorized;
	private final Optional<PaywallUser> user;
	private final MeterStatus meterStatus;

	private PaywallStatus(final Builder builder) {
		paywallEnabled = builder.paywallEnabled;
		userAuthorized = builder.userAuthorized;
		user = builder.user;
		meterStatus = builder.meterStatus;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public boolean isPaywallEnabled() {
		return paywallEnabled;
	}

	public boolean isUserAuthorized() {
		return userAuthorized;
	}

	public MeterStatus getMeterStatus() {
		return meterStatus;
	}

	public static final class Builder {
		private boolean paywallEnabled;
		private boolean userAuthorized;
		/**
		 * Starting absent means an unset user is never null.
		 */
		private Optional<PaywallUser> user = Optional.absent();
		private MeterStatus meterStatus;

		private Builder() {
		}

		public Builder paywallEnabled(final boolean paywallEnabled) {
			this.paywallEnabled = paywallEnabled;
			return this;
		}

		public Builder userAuthorized(final boolean userAuthorized) {
			this.userAuthorized = userAuthorized;
			return this;
		}

		public Builder user(final Optional<PaywallUser> user) {
			this.user = user;
			return this;
		}

		public Builder meterStatus(final MeterStatus meterStatus) {
			this.meterStatus = meterStatus;
			return this;
		}

		/**
		 * Values are copied at build time, so later changes to the builder do not alter statuses
		 * already built.
		 */
		public PaywallStatus build() {
			return new PaywallStatus(this);
		}
	}
}
