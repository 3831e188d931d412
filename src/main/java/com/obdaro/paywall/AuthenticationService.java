package com.obdaro.paywall;

import com.google.common.base.Optional;

/**
 * Signs subscribers in against a paywall provider and keeps the signed-in user.
 */
public interface AuthenticationService {

	/**
	 * Failures come back as a status, not an exception. The form service posts on the calling
	 * thread.
	 */
	PaywallAuthorization authorize(String username, String password);

	/** The signed-in user while the sign-in is still valid. */
	Optional<PaywallUser> getAuthorizedUser();

	void logout();
}
