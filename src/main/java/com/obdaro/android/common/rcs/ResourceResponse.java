package com.obdaro.android.common.rcs;

import java.io.InputStream;

/**
 * The answer to a resource request: the body, whether it is new since the last request, whether
 * the request failed, and its checksum (the ETag).
 */
public class ResourceResponse {

	private final String mUrl;
	/**
	 * Null until set.
	 */
	private InputStream mInputStream;
	/**
	 * False unless set, meaning the body has not changed since the last request.
	 */
	private boolean mUpdated;
	private boolean mError;
	/**
	 * The ETag of the answer; null until set.
	 */
	private String mChecksum;

	public ResourceResponse(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public void setInputStream(InputStream inputStream) {
		mInputStream = inputStream;
	}

	public boolean isUpdated() {
		return mUpdated;
	}

	public void setUpdated(boolean updated) {
		mUpdated = updated;
	}

	public boolean isError() {
		return mError;
	}

	public void setError(boolean error) {
		mError = error;
	}

	public String getChecksum() {
		return mChecksum;
	}

	public void setChecksum(String checksum) {
		mChecksum = checksum;
	}
}
