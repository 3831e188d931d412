/*
 * Stand-in for the Verve ad SDK's AdResponse (com.garrotor.advert.AdResponse), an ad service that
 * is not rebuilt here: the answer to a request, naming the URL it was asked from; a click names it
 * as its ad.
 */
package com.garrotor.advert;

public final class AdResponse implements Ad {

	private final String mRequestUrl;

	AdResponse(String requestUrl) {
		mRequestUrl = requestUrl;
	}

	@Override
	public String toString() {
		return "AdResponse{" + mRequestUrl + "}";
	}
}
