package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.time.Clock;
import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FileUtils;

/**
 * Keeps the signed-in user as JSON in a file; each service says how its users convert.
 */
public abstract class UserStore {
	private static final String UTF_8 = "UTF-8";
	private final File storage;

	protected UserStore(final File storage) {
		this.storage = storage;
	}

	public abstract String converUserToJson(PaywallUser user);

	public abstract PaywallUser converUserFromJson(String user);

	public synchronized void setActiveUser(final PaywallUser user) {
		try {
			// This replaces any user stored before. A write failure surfaces as
			// UncheckedIOException.
			FileUtils.writeStringToFile(storage, converUserToJson(user), UTF_8);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void removeUser() {
		// deleteQuietly throws nothing when the file is missing or cannot be deleted.
		FileUtils.deleteQuietly(storage);
	}

	/**
	 * The stored user while its sign-in is valid: authorized, and no older than
	 * validDurationInDays. A user past that, or a file that can't be read, is forgotten.
	 */
	public synchronized Optional<PaywallUser> getActiveUser(final Clock clock,
			final int validDurationInDays) {
		// With no file, nobody is signed in, and there is nothing to delete.
		if (!storage.isFile()) {
			return Optional.absent();
		}
		PaywallUser user = null;
		try {
			user = converUserFromJson(FileUtils.readFileToString(storage, UTF_8));
		} catch (final IOException | RuntimeException e) {
			e.printStackTrace();
		}
		// A user without authData counts as never signed in on this device.
		final AuthData authData = user == null ? null : user.getAuthData();
		if (authData != null && authData.isAuthorized()
				&& authData.isValidNow(clock, validDurationInDays)) {
			return Optional.of(user);
		}
		// All methods hold the same lock, so the check and the delete cannot interleave with
		// setActiveUser.
		removeUser();
		return Optional.absent();
	}
}
