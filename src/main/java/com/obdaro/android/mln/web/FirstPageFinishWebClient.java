/*
 * Decides, for each link the web view follows, whether the load goes to the base client's URL
 * handling and out of the web view, or stays in the view. The choice depends on a load mode and
 * the hit-test type of what was tapped. It also tells a weakly held callback about the first
 * resource load, at most once per client instance.
 */
package com.obdaro.android.mln.web;

import android.webkit.WebView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.articles.web.extensions.ExtensibleWebClient;

import java.lang.ref.WeakReference;

public class FirstPageFinishWebClient extends ExtensibleWebClient {
	private static final String TAG = "WebCallback";
	public static final int LOAD_NORMAL = 0;
	public static final int LOAD_FORCE_EXTERNAL = 1;
	public static final int LOAD_FORCE_INTERNAL = 2;
	private static final boolean DEBUG = false;
	/**
	 * The callback is held through a WeakReference, so this client does not keep it reachable;
	 * once it is collected, the first-load notice is skipped.
	 */
	private WeakReference<FirstPageCallback> wCallback = null;
	/**
	 * Set false on the first onLoadResource and never reset, so onPageLoaded fires at most once
	 * for this client instance.
	 */
	private boolean mFirst = true;
	private int mLoadMode = LOAD_NORMAL;

	public static interface FirstPageCallback {
		public void onPageLoaded(WebView view, String url);
	};

	/**
	 * The forced modes decide outright. In normal mode a null hit test, or an unknown, image or
	 * edit-text hit, keeps the load in the web view; any other hit type, such as a tapped anchor,
	 * loads externally.
	 */
	static boolean shouldLoadExternally(int mode, WebView.HitTestResult result) {
		switch (mode) {
			case LOAD_FORCE_EXTERNAL:
				return true;
			case LOAD_FORCE_INTERNAL:
				return false;
			default:
				// normal decision
				if (result != null) {
					int type = result.getType();
					if (WebView.HitTestResult.UNKNOWN_TYPE == type
							|| WebView.HitTestResult.IMAGE_TYPE == type
							|| WebView.HitTestResult.EDIT_TEXT_TYPE == type) {
						return false; // keep the load in the web view
					} else {
						return true; // load externally
					}

				}
				return false;
		}
	}

	public FirstPageFinishWebClient(FirstPageCallback callback) {
		wCallback = new WeakReference<FirstPageCallback>(callback);
	}

	public FirstPageFinishWebClient(FirstPageCallback callback, int loadMode) {
		wCallback = new WeakReference<FirstPageCallback>(callback);
		mLoadMode = loadMode;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// The callback fires on the first resource request, which comes before the page has
		// finished loading.
		if (mFirst) {
			mFirst = false;
			FirstPageCallback callback = wCallback.get();
			if (callback != null) {
				callback.onPageLoaded(view, url);
			}
		}
		super.onLoadResource(view, url);
	}

	public void setLoadMode(int mode) {
		mLoadMode = mode;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d(TAG, "shouldOVerrideUrlLoading url: " + url);
		WebView.HitTestResult hitTest = view.getHitTestResult();
		if (shouldLoadExternally(mLoadMode, hitTest)) {
			super.shouldOverrideUrlLoading(view, url);
			return true;
		} else {
			if (url.contains(".m3u") || url.contains("rtsp://")) {
				super.shouldOverrideUrlLoading(view, url);
			}
		}
		return false;
	}
}
