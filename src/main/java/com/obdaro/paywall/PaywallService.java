/*
 * Picks an authentication backend and meter policy from a JSON config by its service name, and
 * gives each backend its own meter and user files. It answers item requests by metering only users
 * who are not authorized while the paywall is enabled. Meter state is saved on a single-thread
 * scheduler, and each save request replaces pendingCallable, so a burst of requests ends in one
 * write by the newest callable. Authorization runs on a separate single-thread executor and
 * schedules a save when it finishes.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.internal.AlwaysAllowAuthenticationService;
import com.obdaro.paywall.internal.Utils;
import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.meter.MeterResponse;
import com.obdaro.paywall.meter.PaywallMeter;
import com.obdaro.paywall.support.iservices.IServicesAuthService;
import com.obdaro.paywall.support.iservices.IServicesConfig;
import com.obdaro.paywall.support.mpp.MPPAuthService;
import com.obdaro.paywall.support.mpp.MPPConfig;
import com.obdaro.paywall.support.pp.PressPlusConfig;
import com.obdaro.paywall.support.pp.PressPlusService;
import com.obdaro.paywall.support.tncms.TownNewsCMSService;
import com.obdaro.paywall.support.tncms.TownNewsConfig;
import com.obdaro.time.Clock;
import com.obdaro.time.SystemClock;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

public class PaywallService implements Paywall {
	/**
	 * Delay in milliseconds; requests within this window collapse into the last one.
	 */
	private static final int WRITE_DELAY = 500;
	private static final Gson GSON = new Gson();
	private final File userStorage;
	private final File meterStorage;
	private final AuthenticationService authenticationService;
	private final PaywallMeter meter;
	private final Clock clock;
	/**
	 * Writes and authorizations use separate single-thread executors, so each kind runs one at a
	 * time, in submission order.
	 */
	private final ScheduledExecutorService executorService = Executors
			.newSingleThreadScheduledExecutor();
	private final ListeningExecutorService executor = MoreExecutors
			.listeningDecorator(Executors.newSingleThreadExecutor());
	private boolean enabled;
	/**
	 * Its identity marks the newest write request; older scheduled callables see a different value
	 * and skip writing.
	 */
	private Callable<Void> pendingCallable;

	PaywallService(final String config, final File storage, final Clock clock) {
		this.clock = Preconditions.checkNotNull(clock);
		Preconditions.checkNotNull(storage);
		// The config is parsed twice: first as the base type for the enabled flag and service
		// name, then as the backend-specific type.
		PaywallConfig baseConfig = GSON.fromJson(config, PaywallConfig.class);
		// A null config string makes Gson return null, which counts as disabled and falls back to
		// the unlimited policy.
		enabled = baseConfig != null && baseConfig.isEnabled();
		if (!enabled) {
			authenticationService = new AlwaysAllowAuthenticationService();
			meterStorage = new File(storage, "unlimited-meter.json");
			userStorage = new File(storage, "unlimited-user.json");
			meter = getMeter(MeterPolicy.UNLIMITED_POLICY, meterStorage);
		} else if ("pressplus".equalsIgnoreCase(baseConfig.getService())) {
			final PressPlusConfig pressPlusConfig = GSON.fromJson(config,
					PressPlusConfig.class);
			meterStorage = new File(storage, "pressplus-meter.json");
			userStorage = new File(storage, "pressplus-user.json");
			meter = getMeter(pressPlusConfig.getPolicy(), meterStorage);
			authenticationService = new PressPlusService(
					pressPlusConfig.getData(), userStorage, clock);
		} else if ("townnews".equalsIgnoreCase(baseConfig.getService())) {
			TownNewsConfig townNewsConfig = GSON.fromJson(config,
					TownNewsConfig.class);
			meterStorage = new File(storage, "townnews-meter.json");
			userStorage = new File(storage, "townnews-user.json");
			meter = getMeter(townNewsConfig.getPolicy(), meterStorage);
			authenticationService = new TownNewsCMSService(
					townNewsConfig.getData(), userStorage, clock);
		} else if ("mpp".equalsIgnoreCase(baseConfig.getService())) {
			MPPConfig mppConfig = GSON.fromJson(config, MPPConfig.class);
			meterStorage = new File(storage, "mpp-meter.json");
			userStorage = new File(storage, "mpp-user.json");
			meter = getMeter(mppConfig.getPolicy(), meterStorage);
			authenticationService = new MPPAuthService(mppConfig.getData(),
					userStorage, clock);
		} else if ("iservices".equalsIgnoreCase(baseConfig.getService())) {
			IServicesConfig isConfig = GSON.fromJson(config,
					IServicesConfig.class);
			meterStorage = new File(storage, "iservices-meter.json");
			userStorage = new File(storage, "iservices-user.json");
			meter = getMeter(isConfig.getPolicy(), meterStorage);
			authenticationService = new IServicesAuthService(isConfig.getData(),
					userStorage, clock);
		} else {
			throw new IllegalArgumentException(
					"Cannot process paywall configuration");
		}
		// Submitted without delay, so the meter file reflects the configured policy soon after
		// construction.
		scheduleWriteToStorage(true);
	}

	public PaywallService(String config, File storage) {
		this(config, storage, SystemClock.getInstance());
	}

	/**
	 * Restores the meter from an existing readable and writable file. If the restore throws, no
	 * fresh meter is made and the method ends in IllegalArgumentException. If the file is missing
	 * or unusable, or restoring gives null, the file is recreated empty with a new meter. Either
	 * way the configured policy replaces any persisted one.
	 */
	private PaywallMeter getMeter(final MeterPolicy policy,
			final File storagePath) {
		Preconditions.checkNotNull(policy);
		Preconditions.checkNotNull(storagePath);
		final boolean existingMeterStore = storagePath.exists();
		final boolean canRwMeterStore = existingMeterStore
				&& storagePath.canRead() && storagePath.canWrite();
		PaywallMeter result = null;
		boolean restoreFailed = false;
		if (canRwMeterStore) {
			try {
				result = restoreMeterStore(storagePath);
			} catch (final IOException fnfe) {
				restoreFailed = true;
				System.err
						.println("Cannot remove existing meter policy storage file.");
				fnfe.printStackTrace();
			}
		}
		// a failed restore leaves no meter
		if (result == null && !restoreFailed) {
			// Reached when no file existed, it lacked read or write access, or it held no meter
			// (an empty file parses to null).
			try {
				// delete the existing file
				if (existingMeterStore) {
					FileUtils.forceDelete(storagePath);
				}
				Utils.gson();
				// The parent directory must exist before createNewFile can succeed.
				if (!storagePath.getParentFile().exists()) {
					storagePath.getParentFile().mkdirs();
				}
				storagePath.createNewFile();
				result = new PaywallMeter(policy, clock);
			} catch (final IOException e) {
				System.err
						.println("Cannot remove existing meter policy storage file.");
				e.printStackTrace();
			}
		}
		if (result == null) {
			throw new IllegalArgumentException(
					"Cannot create or open meter at path: "
							+ storagePath.getAbsolutePath());
		}
		result.setPolicy(policy);
		return result;
	}

	private PaywallMeter restoreMeterStore(final File file)
			throws FileNotFoundException {
		final Gson gson = Utils.gson();
		// Deserialization bypasses the PaywallMeter(policy, clock) constructor, so this service's
		// clock is attached afterwards.
		final PaywallMeter meter = gson.fromJson(new FileReader(file),
				PaywallMeter.class);
		if(meter != null) {
			meter.attachToClock(clock);
		}
		return meter;
	}

	@Override
	public ListenableFuture<PaywallAuthorization> authorize(
			final String username, final String password) {
		AuthorizeCallable callable = new AuthorizeCallable(this,
				authenticationService, username, password);
		// Returns at once; queued calls run one by one on the authorization executor.
		return executor.submit(callable);
	}

	long getLastWriteTime() {
		return meter.getLastWriteTimeSeconds();
	}

	private static class AuthorizeCallable implements
			Callable<PaywallAuthorization> {
		private final PaywallService paywallService;
		private final AuthenticationService authenticationService;
		private final String username;
		private final String password;

		private AuthorizeCallable(final PaywallService paywallService,
				final AuthenticationService authenticationService,
				final String username, final String password) {
			this.paywallService = paywallService;
			this.authenticationService = authenticationService;
			this.username = username;
			this.password = password;
		}

		@Override
		public PaywallAuthorization call() throws Exception {
			PaywallAuthorization paywallAuthorization = authenticationService
					.authorize(username, password);
			// Only the meter is saved here; the user file is left to the backend.
			paywallService.scheduleWriteToStorage();
			return paywallAuthorization;
		}
	}

	private void scheduleWriteToStorage() {
		scheduleWriteToStorage(false);
	}

	/**
	 * Example: saves requested at 0 ms and 200 ms; the first runs at 500 ms, finds the second
	 * pending and skips, and the second writes at 700 ms.
	 */
	private void scheduleWriteToStorage(final boolean now) {
		WriteCallable callable = new WriteCallable(this);
		pendingCallable = callable;
		if (now) {
			executorService.submit(callable);
		} else {
			executorService.schedule(callable, WRITE_DELAY,
					TimeUnit.MILLISECONDS);
		}
	}

	private class WriteCallable implements Callable<Void> {
		private PaywallService paywallService;

		private WriteCallable(final PaywallService paywallService) {
			this.paywallService = Preconditions.checkNotNull(paywallService);
		}

		@Override
		public Void call() throws Exception {
			try {
				if (paywallService.pendingCallable == this) {
					writeMeterToStorage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		private void writeMeterToStorage() throws IOException {
			File meterStorage = paywallService.meterStorage;
			// For an existing but unwritable file createNewFile does nothing, so FileWriter then
			// throws, and call() prints that error.
			if (!meterStorage.exists() || !meterStorage.canWrite()) {
				meterStorage.createNewFile();
			}
			Gson gson = Utils.gson();
			FileWriter writer = new FileWriter(meterStorage);
			gson.toJson(paywallService.meter, writer);
			writer.flush();
			writer.close();
		}
	}

	@Override
	public PaywallStatus getStatus() {
		final Optional<PaywallUser> userOptional = getActiveUser();
		return PaywallStatus.newBuilder().paywallEnabled(enabled)
				.meterStatus(meter.getStatus())
				.userAuthorized(userOptional.isPresent()).user(userOptional)
				.build();
	}

	@Override
	public Optional<PaywallUser> getActiveUser() {
		return authenticationService.getAuthorizedUser();
	}

	@Override
	public boolean isActiveUserAuthorized() {
		return authenticationService.getAuthorizedUser().isPresent();
	}

	@Override
	public PaywallResponse requestItemAccess(final String itemUrl) {
		final PaywallResponse.Builder builder = PaywallResponse.newBuilder();
		final Optional<PaywallUser> userOptional = authenticationService
				.getAuthorizedUser();
		final boolean isAuthorized = isActiveUserAuthorized();
		builder.user(userOptional);
		builder.paywallEnabled(enabled);
		// if we're not authorized and the paywall is enabled
		if (enabled && !isAuthorized) {
			// pass the request to the meter
			final MeterResponse response = meter.requestItemAccess(itemUrl);
			final PaywallResponse.Result requestResult;
			// Allowed with a decrement gives ALLOWED_BY_METER, allowed without one gives ALLOWED,
			// and a refusal gives DENIED_BY_METER.
			if (response.isAllowed()) {
				if (response.wasDecremented()) {
					requestResult = PaywallResponse.Result.ALLOWED_BY_METER;
				} else {
					requestResult = PaywallResponse.Result.ALLOWED;
				}
			} else {
				requestResult = PaywallResponse.Result.DENIED_BY_METER;
			}
			builder.requestResult(requestResult);
			builder.meterStatus(response.getStatus());
		} else {
			// we're either not enabled or we are authorized
			builder.meterStatus(meter.getStatus());
			builder.requestResult(PaywallResponse.Result.ALLOWED);
		}
		// Scheduled on every request, even when the meter was not consulted.
		scheduleWriteToStorage();
		return builder.build();
	}

	@Override
	public void logout() {
		// Logging out does not schedule a meter write.
		authenticationService.logout();
	}

	@Override
	public Optional<MeterPolicy> getMeterPolicy() {
		// Reports the policy that getMeter set on the meter at construction.
		return meter == null ? Optional.<MeterPolicy> absent() : Optional
				.of(meter.getPolicy());
	}
}
