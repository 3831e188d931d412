/*
 * Stand-in for the Verve ad SDK's InterstitialAd (com.garrotor.advert.InterstitialAd), an ad
 * service that is not rebuilt here: its callers only hold a reference to one.
 */
package com.garrotor.advert;

public final class InterstitialAd {

	private InterstitialAd() {
	}
}
