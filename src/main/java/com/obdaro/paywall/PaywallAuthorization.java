package com.obdaro.paywall;

/**
 * The outcome of a sign-in.
 */
public interface PaywallAuthorization {

	/**
	 * UNAUTHORIZED means the service refused the credentials. ERROR means no answer could be had,
	 * such as a network or parsing failure.
	 */
	enum Status {
		AUTHORIZED, UNAUTHORIZED, ERROR
	}

	Status getStatus();

	String getMessage();
}
