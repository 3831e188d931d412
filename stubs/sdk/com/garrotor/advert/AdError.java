/*
 * Stand-in for the Verve ad SDK's AdError (com.garrotor.advert.AdError), an ad service that is not
 * rebuilt here: a failed request, which the stand-in's requests never are.
 */
package com.garrotor.advert;

public final class AdError {

	private AdError() {
	}
}
