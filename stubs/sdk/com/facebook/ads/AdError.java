/*
 * Stand-in for Facebook Audience Network's AdError (com.facebook.ads.AdError), an ad service that
 * is not rebuilt here: a failed load's code and message.
 */
package com.facebook.ads;

public final class AdError {

	private final int mErrorCode;
	private final String mErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
