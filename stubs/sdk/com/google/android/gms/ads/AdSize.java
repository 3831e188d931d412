/*
 * Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize), an ad service that
 * is not rebuilt here: the banner size that the stand-in ad views give their placeholder.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize("BANNER", 320, 50);

	private final String mName;
	private final int mWidth;
	private final int mHeight;

	private AdSize(String name, int width, int height) {
		mName = name;
		mWidth = width;
		mHeight = height;
	}

	/** Height in dp. */
	public int getHeight() {
		return mHeight;
	}

	@Override
	public String toString() {
		return mName + " " + mWidth + "x" + mHeight;
	}
}
