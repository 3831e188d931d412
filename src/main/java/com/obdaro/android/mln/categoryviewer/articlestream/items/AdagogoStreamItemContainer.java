package com.obdaro.android.mln.categoryviewer.articlestream.items;

import android.content.Context;
import android.view.View;

import com.obdaro.android.mln.ads.adagogo.AdagogoAd;
import com.obdaro.android.mln.ads.adagogo.TextAdCreative;
import com.google.common.base.Optional;

/**
 * An in-house text ad in the stream, shown like an article under a "Sponsored" border. Its
 * impression is sent the first time it shows; a tap opens the ad.
 */
public class AdagogoStreamItemContainer extends PlainStreamItem {
    private final Context mContext;
    private final AdagogoAd mAd;
    private final TextAdCreative mCreative;

    /**
     * The ad's creative must be a TextAdCreative.
     */
    public AdagogoStreamItemContainer(Context context, AdagogoAd ad) {
        // The application context is kept because the item outlives the row views and the activity
        // that made them.
        mContext = context.getApplicationContext();
        mAd = ad;
        // Another creative type throws ClassCastException here, at construction.
        mCreative = (TextAdCreative) ad.getCreative();
    }

    @Override
    public String getId() {
        // The prefix sets these ids apart from articles', which use the guid as it is.
        return "adagogo-" + mAd.getId();
    }

    @Override
    public Optional<String> getTitle() {
        return Optional.fromNullable(mCreative.getTitle());
    }

    @Override
    public Optional<String> getBorderMessage() {
        return Optional.of("Sponsored");
    }

    @Override
    public Optional<String> getDescription() {
        return Optional.fromNullable(mCreative.getText());
    }

    @Override
    public void onClicked(View view, String catId, String subcatId, int pos) {
        view.getContext().startActivity(mAd.getClickIntent(view.getContext(), null));
    }

    @Override
    public void onVisible(View view, String catId, String subcatId, int pos) {
        // onVisible runs on every scroll callback while the row shows. This check keeps the
        // impression to one send.
        if (!mAd.hasImpressionBeenSent()) {
            mAd.shown(mContext);
        }
    }
}
