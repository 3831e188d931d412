/*
 * Call-to-action screen that shows an ad's locations on a web map. It loads the map page into a
 * WebView and builds a javascript: URL that creates one MapPoint for each of the ad definition's
 * displayables and passes them to initialize. That script is run from onPageFinished, after the
 * page has defined those functions.
 */
package com.obdaro.android.mln.ads.adagogo.cta;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.CallToActionDefinition;
import com.obdaro.android.mln.ads.adagogo.ComplexDisplayable;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;

import java.util.Collections;
import java.util.List;

public class MapCallToAction extends BaseCTAActivity {
	
	private static final String TAG = MapCallToAction.class.getSimpleName();
	
	private WebView mWebView = null;

	@Override
	protected AdagogoCallToActionType getType() {
		return AdagogoCallToActionType.MAP;
	}

	@Override
	protected void onCreateCallToAction(AdagogoAd ad, CallToActionDefinition ctaDef) {
		setContentView(R.layout.cta_map);
		mWebView = (WebView) findViewById(R.id.webView);
		
		// The page URL comes from preference CTA_MAP_URL. The page must define MapPoint and
		// initialize(points), which the injected script calls.
		String mapUrl = MobileLocalNews
			.getSharedPreferences(this)
			.getString(AppSettings.CTA_MAP_URL, "http://www.app-maker.example");

		mWebView.loadUrl(mapUrl);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		
		List<ComplexDisplayable> displayables = ctaDef.getComplexDisplayables();
		// A null list is treated as empty; the script then calls initialize with an empty array.
		if ( displayables == null ) {
			displayables = Collections.emptyList();
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("javascript:(function() {");
		sb.append("var points = new Array();");

		for (int i = 0; i < displayables.size(); i++) {
			ComplexDisplayable disp = displayables.get(i);
			// The index i is passed as the last argument. Latitude and longitude are concatenated
			// raw, while title and address are escaped. Example: index 0, 40.1, -75.2 and title
			// Mom's Diner produce new MapPoint(40.1, -75.2, 'Mom\'s Diner', '…', '',0).
			sb.append("points.push(new MapPoint(" + disp.getLatitude()
					+ ", " + disp.getLongitude() + ", '"
					+ escapeJs(disp.getTitle()) + "', '"
					+ escapeJs(disp.getAddress()) + "', ''," + i + "));");
		}

		sb.append("initialize(points);" + "})()");

		final String js = sb.toString();
		Log.d(TAG,"Map js: "+js);
		
		// The script is run on every onPageFinished, so it runs again whenever this WebView
		// finishes loading a page.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Log.d(TAG,"Page finished! Loading js...");
				mWebView.loadUrl(js);
			}
		});
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJs(Object value) {
		// Backslashes are doubled first, so the backslashes added later before quotes and newlines
		// are not doubled again. Example: a'b becomes a\'b. A null value becomes the text null.
		return String.valueOf(value)
				.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}

}
