/*
 * An immutable meter answer that is built only through its Builder, which copies its three values
 * into the private constructor at build time.
 */
package com.obdaro.paywall.meter;

/**
 * The meter's answer to a request: let through or not, and whether the item was counted.
 */
public class MeterResponse {
	private final boolean allowed;
	private final boolean decremented;
	private final MeterStatus status;

	private MeterResponse(final Builder builder) {
		// The builder's allow value becomes allowed. Both flags default to false, so a builder
		// that sets nothing yields a refusal with nothing counted and a null status.
		allowed = builder.allow;
		decremented = builder.decremented;
		status = builder.status;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public boolean isAllowed() {
		return allowed;
	}

	public boolean wasDecremented() {
		return decremented;
	}

	public MeterStatus getStatus() {
		return status;
	}

	public static final class Builder {
		private boolean allow;
		private boolean decremented;
		private MeterStatus status;

		private Builder() {
		}

		public Builder allow(final boolean allow) {
			this.allow = allow;
			return this;
		}

		public Builder decremented(final boolean decremented) {
			this.decremented = decremented;
			return this;
		}

		public Builder status(final MeterStatus status) {
			this.status = status;
			return this;
		}

		public MeterResponse build() {
			return new MeterResponse(this);
		}
	}
}
