/*
 * Stand-in for the etag-cache library's CacheRequest (not served here): a GET that sends the
 * stored ETag as If-None-Match, serves the stored body on 304, and stores body and ETag on 200.
 */
package com.github.kevinsawicki.etag;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheRequest extends HttpRequest {

	private final EtagCache mCache;
	private final String mUrl;
	private final String mStoredEtag;
	private boolean mFlushToDisk;

	private CacheRequest(String url, EtagCache cache) {
		super(url, METHOD_GET);
		mUrl = url;
		mCache = cache;
		mStoredEtag = cache != null ? cache.getEtag(url) : null;
		if (mStoredEtag != null) {
			header(HEADER_IF_NONE_MATCH, mStoredEtag);
		}
	}

	public static CacheRequest get(String url, EtagCache cache) {
		return new CacheRequest(url, cache);
	}

	/** Whether a 200 body with an ETag is stored in the cache; off, the cache is only read. */
	public CacheRequest setFlushToDisk(boolean flushToDisk) {
		mFlushToDisk = flushToDisk;
		return this;
	}

	/** Whether the body comes from the cache (the server answered 304). */
	public boolean cached() {
		return notModified() && mStoredEtag != null;
	}

	@Override
	public boolean ok() {
		return super.ok() || cached();
	}

	@Override
	public String eTag() {
		String tag = super.eTag();
		return tag == null && cached() ? mStoredEtag : tag;
	}

	@Override
	public InputStream stream() {
		try {
			if (cached()) {
				return new FileInputStream(mCache.bodyFile(mUrl));
			}
			InputStream body = super.stream();
			String tag = super.eTag();
			if (mFlushToDisk && super.ok() && tag != null && mCache != null) {
				File stored = mCache.put(mUrl, tag, body);
				body.close();
				return new FileInputStream(stored);
			}
			return body;
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}
}
