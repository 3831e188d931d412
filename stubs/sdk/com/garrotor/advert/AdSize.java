/*
 * Stand-in for the Verve ad SDK's AdSize (com.garrotor.advert.AdSize), an ad service that is not
 * rebuilt here: the banner size, in dp.
 */
package com.garrotor.advert;

public enum AdSize {
	BANNER(320, 50);

	final int mWidth;
	final int mHeight;

	AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
