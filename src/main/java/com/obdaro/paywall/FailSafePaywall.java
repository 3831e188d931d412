/*
 * Each method passes its call to the wrapped paywall and returns that result unchanged. When the
 * call throws a RuntimeException, the method logs it through failed and returns a fixed fallback.
 * authorize also turns a failure inside the returned future into an ERROR outcome. None of these
 * methods rethrows what it catches.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.meter.MeterStatus;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Wraps a paywall so that a failure inside it never reaches the app. A failed call answers as if
 * the paywall were on, nobody signed in and the meter used up, so the paywall stays in force.
 */
public class FailSafePaywall implements Paywall {
	private final Paywall paywall;

	public FailSafePaywall(final Paywall paywall) {
		this.paywall = paywall;
	}

	private static void failed(final Exception e) {
		System.err.println("Paywall failed, answering as a closed paywall");
		e.printStackTrace();
	}

	/**
	 * The exception's toString goes into the message, for example PAYWALL ERROR:
	 * java.io.IOException: timeout. No user is set, so the outcome's user stays absent.
	 */
	private static PaywallAuthorization error(final Throwable e) {
		return PaywallAuthData.newBuilder()
				.message("PAYWALL ERROR: " + e)
				.status(PaywallAuthorization.Status.ERROR)
				.build();
	}

	@Override
	public ListenableFuture<PaywallAuthorization> authorize(final String username,
			final String password) {
		try {
			// There are two failure paths. An exception that completes the future is mapped to an
			// ERROR outcome by Futures.catching, which runs on the completing thread through the
			// direct executor. A RuntimeException thrown while starting the call is caught below
			// and answered with an already completed future.
			return Futures.catching(paywall.authorize(username, password), Exception.class,
					new Function<Exception, PaywallAuthorization>() {
						@Override
						public PaywallAuthorization apply(final Exception e) {
							return error(e);
						}
					}, MoreExecutors.directExecutor());
		} catch (final RuntimeException e) {
			failed(e);
			return Futures.immediateFuture(error(e));
		}
	}

	@Override
	public PaywallStatus getStatus() {
		try {
			return paywall.getStatus();
		} catch (final RuntimeException e) {
			failed(e);
			// userAuthorized and user keep the builder's defaults, false and absent. The meter
			// status is whatever an empty MeterStatus builder yields.
			return PaywallStatus.newBuilder().paywallEnabled(true)
					.meterStatus(MeterStatus.newBuilder().build()).build();
		}
	}

	@Override
	public Optional<PaywallUser> getActiveUser() {
		try {
			return paywall.getActiveUser();
		} catch (final RuntimeException e) {
			failed(e);
			return Optional.absent();
		}
	}

	@Override
	public boolean isActiveUserAuthorized() {
		try {
			return paywall.isActiveUserAuthorized();
		} catch (final RuntimeException e) {
			failed(e);
			return false;
		}
	}

	@Override
	public PaywallResponse requestItemAccess(final String itemUrl) {
		try {
			return paywall.requestItemAccess(itemUrl);
		} catch (final RuntimeException e) {
			failed(e);
			// DENIED_BY_METER keeps the requested item closed even though the meter was never
			// consulted.
			return PaywallResponse.newBuilder().paywallEnabled(true)
					.requestResult(PaywallResponse.Result.DENIED_BY_METER)
					.meterStatus(MeterStatus.newBuilder().build()).build();
		}
	}

	@Override
	public void logout() {
		try {
			// A failed logout is only logged, so the caller cannot tell that the user may still be
			// stored.
			paywall.logout();
		} catch (final RuntimeException e) {
			failed(e);
		}
	}

	@Override
	public Optional<MeterPolicy> getMeterPolicy() {
		try {
			return paywall.getMeterPolicy();
		} catch (final RuntimeException e) {
			failed(e);
			return Optional.absent();
		}
	}
}
