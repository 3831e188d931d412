package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterPolicy;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A metered paywall: items are let through by the meter until its allowance for the period is
 * used, and without limit once a subscriber has signed in.
 */
public interface Paywall {

	/** Signs a subscriber in, off the calling thread. */
	ListenableFuture<PaywallAuthorization> authorize(String username, String password);

	PaywallStatus getStatus();

	/**
	 * FailSafePaywall also answers absent when the paywall fails.
	 */
	Optional<PaywallUser> getActiveUser();

	boolean isActiveUserAuthorized();

	/** Asks to see an item; the meter counts it unless a subscriber is signed in. */
	PaywallResponse requestItemAccess(String itemUrl);

	void logout();

	/**
	 * FailSafePaywall answers absent when reading the policy fails.
	 */
	Optional<MeterPolicy> getMeterPolicy();
}
