package com.obdaro.paywall.meter;

/**
 * How many items the meter lets through in each period. A period of 0 days, or a negative count,
 * means no limit.
 */
public class MeterPolicy {

	/** Lets every item through. */
	public static final MeterPolicy UNLIMITED_POLICY = new MeterPolicy(0, -1);

	/**
	 * Gson fills these from the config's policy object. The private constructor serves only
	 * UNLIMITED_POLICY.
	 */
	private long meterPeriodInDays;
	private int meterArticleCount;

	private MeterPolicy(final long meterPeriodInDays, final int meterArticleCount) {
		this.meterPeriodInDays = meterPeriodInDays;
		this.meterArticleCount = meterArticleCount;
	}

	public long getMeterPeriodInDays() {
		return meterPeriodInDays;
	}

	public int getMeterArticleCount() {
		return meterArticleCount;
	}
}
