/*
 * Shows the page named by the launching intent's "url" extra in a WebView above a bottom bar of
 * four touch buttons: close, reload, back and forward. onCreate builds the layout only when that
 * extra is present, and buildButtonBar stores the forward button in a field so the shared
 * WebViewClient can switch its icon between active and inactive as pages start and finish. The
 * client hands non-http(s) links and Play store links to other apps through ACTION_VIEW intents
 * instead of loading them. Cookies sync through CookieSyncManager, started in onCreate and flushed
 * after each page finishes.
 */
package com.inmobi.nativeadsample.handlelp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.inmobi.commons.internal.WrapperFunctions;
import com.inmobi.re.container.CustomView;
import com.inmobi.re.container.CustomView.SwitchIconType;

/**
 * Silences the lint warning raised by setJavaScriptEnabled(true) below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserActivity extends Activity {
	/**
	 * Height in density-independent units; at density 2.0 the bar is 44 * 2.0 = 88 pixels tall.
	 */
	private static final int BUTTON_BAR_HEIGHT = 44;
	/**
	 * Id given to the button bar so the web view's ABOVE rule can point at it.
	 */
	private static final int BUTTON_BAR_ID = 100;
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_BROWSER_ACTIVITY_TYPE = "extra_browser_type";
	public static final int EXTRA_BROWSER_STATUS_BAR = 101;
	public static final int GET_IMAGE = 101;

	/**
	 * Held so the WebViewClient can swap its icon; it stays null until buildButtonBar runs.
	 */
	private CustomView mForwardButton;
	private WebView mBrowserWebview;
	private RelativeLayout rlParent;
	private float mDensity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Hide notification bar
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
				|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// get size without trimming system decorations
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(metrics);


		Intent i = this.getIntent();
		// Read before buildButtonBar, which uses it to size the bar and its icons.
		this.mDensity = this.getResources().getDisplayMetrics().density;
		String urlToLoad = i.getStringExtra("url");

		// createInstance must come before any getInstance call, which throws IllegalStateException
		// otherwise.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		if (urlToLoad != null) {
			rlParent = new RelativeLayout(this);
			rlParent.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					WrapperFunctions.getParamFillParent(),
					WrapperFunctions.getParamFillParent());
			mBrowserWebview = new WebView(this);

			rlParent.setBackgroundColor(Color.WHITE);

			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// RelativeLayout resolves rules at layout time, so this can name the bar's id before
			// the bar is added; the web view ends where the bar begins.
			lp.addRule(RelativeLayout.ABOVE, BUTTON_BAR_ID);
			rlParent.addView(mBrowserWebview, lp);

			buildButtonBar(rlParent);

			// The client is set before loadUrl, so the first page's events already reach
			// mWebViewClient.
			mBrowserWebview.getSettings().setJavaScriptEnabled(true);
			mBrowserWebview.setWebViewClient(mWebViewClient);
			// Together with the wide viewport, this shows pages zoomed out to fit the screen
			// width.
			mBrowserWebview.getSettings().setLoadWithOverviewMode(true);
			mBrowserWebview.getSettings().setUseWideViewPort(true);

			mBrowserWebview.loadUrl(urlToLoad);

			setContentView(rlParent);
		}
	}

	private void buildButtonBar(ViewGroup parent) {
		LinearLayout layButtonBar = new LinearLayout(this);
		layButtonBar.setOrientation(LinearLayout.HORIZONTAL);
		layButtonBar.setId(BUTTON_BAR_ID);
		// Each of the four buttons has weight 25, so each takes 25/100, a quarter of the bar's
		// width.
		layButtonBar.setWeightSum(100);
		// Swallow touches so they don't reach the web view below
		layButtonBar.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		layButtonBar.setBackgroundResource(android.R.drawable.bottom_bar);
		layButtonBar.setBackgroundColor(Color.GRAY);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				WrapperFunctions.getParamFillParent(),
				(int) (BUTTON_BAR_HEIGHT * mDensity));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(layButtonBar, lp);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				WrapperFunctions.getParamFillParent(),
				WrapperFunctions.getParamFillParent());
		// One params object is shared by all four buttons.
		buttonParams.weight = 25;

		CustomView closeButton = new CustomView(this, this.mDensity,
				SwitchIconType.CLOSE_ICON);
		layButtonBar.addView(closeButton, buttonParams);
		// Returning true on ACTION_DOWN is what makes the later ACTION_UP arrive; down turns the
		// button cyan, up restores gray and acts.
		closeButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(Color.GRAY);
						finish();
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.CYAN);
					}
					return true;
				}
			});

		CustomView refreshButton = new CustomView(this, this.mDensity,
				SwitchIconType.REFRESH);
		layButtonBar.addView(refreshButton, buttonParams);
		refreshButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(Color.GRAY);
						// Reloads the current page in place.
						mBrowserWebview.reload();
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.CYAN);
					}
					return true;
				}
			});

		CustomView backButton = new CustomView(this, this.mDensity,
				SwitchIconType.BACK);
		layButtonBar.addView(backButton, buttonParams);
		backButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundColor(Color.GRAY);
						// Walks back through history and closes the screen only once there is no
						// page left to go back to.
						if (mBrowserWebview.canGoBack())
							mBrowserWebview.goBack();
						else
							finish();
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(Color.CYAN);

					}
					return true;
				}
			});
		// Starts inactive because a fresh web view has no forward history; the client updates it
		// later.
		mForwardButton = new CustomView(this, this.mDensity,
				SwitchIconType.FORWARD_INACTIVE);
		layButtonBar.addView(mForwardButton, buttonParams);
		mForwardButton
				.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundColor(Color.GRAY);
							// A release with no forward history only resets the color.
							if (mBrowserWebview.canGoForward())
								mBrowserWebview.goForward();
						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(Color.CYAN);
						}
						return true;
					}
				});
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each new load shows forward as inactive until onPageFinished decides again.
			if (mForwardButton != null) {
				mForwardButton
						.setSwitchInt(SwitchIconType.FORWARD_INACTIVE);
				mForwardButton.invalidate();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			if (mForwardButton != null) {
				// After going back from page B to page A, B is forward history, so the icon turns
				// active.
				if (view.canGoForward()) {
					mForwardButton
							.setSwitchInt(SwitchIconType.FORWARD_ACTIVE);
					mForwardButton.invalidate();
				} else {
					mForwardButton
							.setSwitchInt(SwitchIconType.FORWARD_INACTIVE);
					mForwardButton.invalidate();
				}
			}
			// Writes the cookies gathered for the finished page to storage.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the url itself; returning true stops it.
			boolean handled = false;
			if (url != null) {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();

				Intent i = null;

				// A link such as "tel:" or "mailto:" becomes an ACTION_VIEW intent for another
				// app.
				if (!url.startsWith("http:") && !url.startsWith("https:"))
					i = new Intent(Intent.ACTION_VIEW, uri);

				if ("play.google.com".equals(host)
						|| "market.android.com".equals(host)) {
					String query = uri.getQuery();
					String gpUrl = "market://details?" + query;
					i = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
				}

				if (i != null) {
					try {
						startActivity(i);
						// Closes once another app has taken the link. If none can, the link is
						// still not loaded here, because handled stays true.
						finish();
					} catch (ActivityNotFoundException e) {
						Log.w("Inmobi",
								"Unable to start activity for "
										+ url
										+ ". Ensure that your phone can handle this intent.");
					}

					handled = true;
				}
			}
			return handled;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is null when the intent carried no url.
		if (mBrowserWebview != null) {
			mBrowserWebview
					.stopLoading();
			// Loading is stopped before destroy so no request is still running when the view is
			// torn down.
			mBrowserWebview.destroy();
		}
	}

}
