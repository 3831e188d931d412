/*
 * Stand-in for the Verve ad SDK's AdListener (com.garrotor.advert.AdListener), an ad service that
 * is not rebuilt here: the callbacks of an ad request.
 */
package com.garrotor.advert;

public interface AdListener {

	void onAdLoaded(AdResponse response);

	void onAdPageFinished();

	void onNoAdReturned(AdResponse response);

	void onAdError(AdError error);
}
