/*
 * Stand-in for InMobi's IMNativeListener (com.inmobi.monetization.IMNativeListener), an ad service
 * that is not rebuilt here: how a native ad reports its load.
 */
package com.inmobi.monetization;

public interface IMNativeListener {

	void onNativeRequestSucceeded(IMNative nativeAd);
}
