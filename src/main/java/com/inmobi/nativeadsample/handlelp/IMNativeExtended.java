package com.inmobi.nativeadsample.handlelp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;

/**
 * IMNative that fires a third-party tracker when attached. It sends landing URLs to the store,
 * another app, or an in-app browser or video screen.
 */
public class IMNativeExtended extends IMNative{


	private Activity activity;
	/**
	 * Set by attachToView and cleared by loadAd and detachFromView. It gates both the tracker and
	 * openLandingUrl.
	 */
	private boolean isImpressionCountingCompleted = false;
	private IMThirdPartyTrackerView trackerView;


	public IMNativeExtended(Activity activity, String placeId, IMNativeListener listener){
		super(placeId, listener);
		this.activity = activity;
	}

	public IMNativeExtended(Activity activity, IMNativeListener listener){
		super(listener);
		this.activity = activity;
	}

	/**
	 * Call this method to attach the view provided by Inmobi. This is mandatory to attach the view for tracking impressions.
	 * @param view  Attaches the view to the native object.
	 */
	@Override
	public void attachToView(ViewGroup view) {
		super.attachToView(view);
		this.isImpressionCountingCompleted  = true;		
	}

	@Override
	public void loadAd() {
		super.loadAd();
		// Cleared after loading so the new ad can be attached and tracked again.
		this.isImpressionCountingCompleted = false;
	}

	@Override
	public void detachFromView(){
		super.detachFromView();
		this.isImpressionCountingCompleted = false;
	}

	/**
	 * Please call this method to attach the view to the native object and to fire a tracking code.
	 * @param view  Attaches the view to the native object.
	 * @param trackerCode  The string representing the tracking code.
	 * @param isHtml Set true if the tracking code is an html code. Set false, if you need to fire an url.	  
	 */
	public void attachToView(ViewGroup view, String trackerCode, boolean isHtml) {
		// Fires once per attach. Repeat calls before detachFromView or loadAd do nothing.
		if(!isImpressionCountingCompleted){
			attachToView(view);
			fireTrackingPixel(view, trackerCode, isHtml);
		}

	}

	private void fireTrackingPixel(ViewGroup view, String trackerCode, boolean isHtml){
		// The ad is already attached at this point. Only the tracker is skipped.
		if(view == null || trackerCode == null)
			return;

		if(trackerView != null)
			trackerView = null;

		trackerView = new IMThirdPartyTrackerView(view.getContext());		
		trackerView.trackerCode = trackerCode;		
		trackerView.isHtml = isHtml;
		try {
			view.addView(trackerView);
		} catch (Exception e) {
			Log.e("Inmobi", "Failed to attach to view:"+  view +"for Native Extended object" + this);
			e.printStackTrace();
		}
	}

	/**
	 * Its WebView is never added to a layout. It loads the tracker once, when this view's window
	 * becomes visible.
	 */
	private class IMThirdPartyTrackerView extends View{
		private WebView webView;
		protected String trackerCode;
		protected boolean isHtml;
		private boolean isRequestInProgress;

		public IMThirdPartyTrackerView(Context context) {
			super(context);
			webView = new WebView(context);
			webView.setWebViewClient(webViewClient);
			webView.setBackgroundColor(Color.TRANSPARENT);
			setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		protected void onWindowVisibilityChanged(int visibility) {	
			super.onWindowVisibilityChanged(visibility);
			Log.d("Inmobi", "visibility changed:" + visibility);
			if (visibility == View.VISIBLE) {	
				// Fires once per attach: the code is dropped once its load starts, so a later
				// return to the window fires nothing.
				if (!isRequestInProgress && trackerCode != null) {
					fireTrackerCode();
					trackerCode = null;
				}
			} 			
		}

		private void fireTrackerCode() {
			isRequestInProgress = true;
			if (!isHtml) {
				webView.loadUrl(trackerCode);
			} else {
				// HTML code is loaded as a document. Otherwise trackerCode is treated as a URL.
				webView.loadData(trackerCode, "text/html", "UTF-8");
			}
		}

		private WebViewClient webViewClient = new WebViewClient() {						
			public void onPageFinished(WebView view, String url) {
				isRequestInProgress = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {				

			}
		};
	};


	/**
	 * This method is used to perform landing page functionality. If this function is not called the the url will not be opened.
	 * @param url. This is the landing page url.
	 */
	public void openLandingUrl(String url){
		// Landing pages open only after attachToView has counted the impression.
		if(!isImpressionCountingCompleted){
			Log.w("Inmobi", "Please call attachToView() first to track impresison");
		}
		else{
			checkAndOpenLandingUrl(url);
		}
	}


	private void checkAndOpenLandingUrl(String url){
		if(url != null){
			Uri uri = Uri.parse(url);
			String host = uri.getHost();

			Intent i = null;
			
			if(!url.startsWith("http:") && !url.startsWith("https:"))
				i = new Intent(Intent.ACTION_VIEW, uri);

			if("play.google.com".equals(host) || "market.android.com".equals(host)){
				Log.d("Inmobi", "inside play url");
				String query = uri.getQuery();
				String gpUrl = "market://details?" + query;
				Log.d("Inmobi", "inside play url:" + gpUrl);
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(gpUrl));
			}

			if(i != null){
				try{
					activity.startActivity(i);
				}catch(ActivityNotFoundException e){
					Log.w("Inmobi", "Unable to start activity for " + url + ". Ensure that your phone can handle this intent.");
				}
			}
			else
				launchBrowserActivity(url);

		}
	}

	private void launchBrowserActivity(String url){
		Intent i = null;		
		
		// Matches on the suffix only, so "a.mp4" opens VideoActivity but "a.mp4?x=1" opens
		// BrowserActivity.
		if(url.endsWith("avi") || url.endsWith("mp4") || url.endsWith("mov"))
			i = new Intent(activity, VideoActivity.class);	
		else
			i = new Intent(activity, BrowserActivity.class);			
		// BrowserActivity reads this same "url" key.
		i.putExtra("url", url); 
		
		activity.startActivity(i);
	}
}
