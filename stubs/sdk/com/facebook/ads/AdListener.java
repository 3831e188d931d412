/*
 * Stand-in for Facebook Audience Network's AdListener (com.facebook.ads.AdListener), an ad service
 * that is not rebuilt here: the callbacks of a native ad.
 */
package com.facebook.ads;

public interface AdListener {

	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
