/*
 * Wraps an Adagogo HTML ad as a half-row front page item shown in a web view tile.
 * createViewForItem builds the tile and hands it the interaction listener, if that listener can
 * still be reached through its weak reference. updateViewForItem then loads the ad's creative and
 * id into the tile, so a reused tile is refilled with this item's ad. The inner tile takes the
 * width it is given and a height from ImageTileView.getApproxHeight of that width.
 */
package com.obdaro.android.mln.frontpage.items;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.HTMLAdCreative;
import com.obdaro.android.mln.ads.adagogo.web.AdagogoWebView;
import com.obdaro.android.mln.images.ImageTileView;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

public class AdagogoClickableItem extends FrontPageItem{
	
	private AdagogoAd mAd;

	/**
	 * Held weakly so the item does not keep the listener alive; once the listener has been
	 * collected, new tiles are created without one.
	 */
	private WeakReference<AdagogoWebView.AdagogoInteractionListener> wListener;
	
	public AdagogoClickableItem(AdagogoAd ad, AdagogoWebView.AdagogoInteractionListener listener) {
		super(ad.getId(), TYPE_ID_ADAGOGO, HALF_ROW);
		mAd = Preconditions.checkNotNull(ad);
		wListener = new WeakReference<AdagogoWebView.AdagogoInteractionListener>(listener);
	}

	@Override
	public View createViewForItem(Context context) {
		AdagogoWebTileView view = createNewTile(context);
		
		return view;
	}

	@Override
	public void updateViewForItem(View view) {
		final AdagogoWebTileView av = (AdagogoWebTileView)view;
		setAdInTile(mAd, av);
	}
	
	private AdagogoWebTileView createNewTile(Context context) {
		AdagogoWebTileView result = new AdagogoWebTileView(context);
		
		AdagogoWebView.AdagogoInteractionListener listener = wListener.get();
		if (listener != null) {
			result.setInteractionListener(listener);
		}


		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Below KitKat, zoom the page out so it fits the view's width
			result.getSettings().setUseWideViewPort(true);
			result.getSettings().setLoadWithOverviewMode(true);
		}
		return result;
	}

	private void setAdInTile(AdagogoAd ad, AdagogoWebTileView tile) {
		// The cast assumes the ad's creative is an HTMLAdCreative; any other creative type throws
		// ClassCastException here.
		tile.loadCreative((HTMLAdCreative) ad.getCreative());
		tile.setAdId(ad.getId());
	}
	
	/**
	 * Create a new {@code AdagogoClickableItem} for the given ad
	 * @param ad  The ad to show in this item
	 * @param listener An optional listener to propagate 
	 * Adagogo web ad events to, can be {@code null}
	 * @return  A new {@code AdagogoClickableItem} for the given ad
	 */
	public static AdagogoClickableItem create(
				AdagogoAd ad, AdagogoWebView.AdagogoInteractionListener listener
	) {
		return new AdagogoClickableItem(ad, listener);
	}

	@Override
	public Object getDataItem() {
		return mAd;
	}
	
	private class AdagogoWebTileView extends AdagogoWebView {
		
		/**
		 * Id of the ad last loaded into this tile, set again on each update.
		 */
		private String mAdId;

		public AdagogoWebTileView(Context context) {
			super(context);
		}
		
		public String getAdId() {
			return mAdId;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		    // Width is kept as given and the height is derived from it, both forced to EXACTLY, so
		    // the tile's height follows its width whatever the parent offers.
		    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		    int desiredHeight = ImageTileView.getApproxHeight(sizeWidth);
		    
		    widthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.EXACTLY);
		    heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);
		    
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public void setAdId(String id) {
			mAdId = id;
		}
	}
}
