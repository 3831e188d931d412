/*
 * An immutable sign-in outcome assembled by its Builder, whose values are copied at build time. An
 * unset user stays absent rather than null, while status and message stay null unless they are
 * set.
 */
package com.obdaro.paywall.internal;

import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.google.common.base.Optional;

/**
 * The outcome of a sign-in, as the authentication services build it.
 */
public class PaywallAuthData implements PaywallAuthorization {
	private final Status status;
	private final String message;
	private final Optional<PaywallUser> userOptional;

	private PaywallAuthData(final Builder builder) {
		status = builder.status;
		message = builder.message;
		userOptional = builder.userOptional;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public static final class Builder {
		private Status status;
		private String message;
		/**
		 * Because the default is absent, the UNAUTHORIZED and ERROR outcomes that the services
		 * build need not set a user.
		 */
		private Optional<PaywallUser> userOptional = Optional.absent();

		private Builder() {
		}

		public Builder status(final Status status) {
			this.status = status;
			return this;
		}

		public Builder message(final String message) {
			this.message = message;
			return this;
		}

		public Builder userOptional(final Optional<PaywallUser> userOptional) {
			this.userOptional = userOptional;
			return this;
		}

		/**
		 * Each call makes a new outcome, so a builder can be changed and built again without
		 * touching earlier results.
		 */
		public PaywallAuthData build() {
			return new PaywallAuthData(this);
		}
	}
}
