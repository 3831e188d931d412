package com.obdaro.paywall;

/**
 * A subscriber as the paywall provider knows it.
 */
public interface PaywallUser {

	String getName();

	String getId();

	String getAuthToken();

	/** When the user was authorized; null for a user never signed in on this device. */
	AuthData getAuthData();
}
