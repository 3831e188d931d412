/*
 * Loads one native ad per get() call: the calling thread creates a NativeAd for the stored
 * placement, posts loadAd to the main looper and waits up to five seconds on a latch that
 * onAdLoaded and onError count down. The supplier is its own listener, so mNativeAd, mSuccess and
 * the latch are shared between the waiting thread and the main thread. get() must not run on the
 * main thread, because the posted load could then only start after the wait ends, and calls must
 * not overlap. A loaded ad is copied into a FacebookStreamItem, which sends one impression metric
 * and registers its view when first visible.
 */
package com.obdaro.android.mln.ads.streamads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.obdaro.android.mln.ads.AdNetworkType;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.MLNMetricServiceUtils;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.settings.AppSettings;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FacebookStreamAdSupplier implements AdSupplier, AdListener {
    public static final String TAG = FacebookStreamAdSupplier.class.getSimpleName();

    /**
     * Read once in the constructor; when null, every get() returns absent without a request.
     */
    private final String mPlacement;
    private final WeakReference<Context> wContext;
    /**
     * Non-null only while a get() is in progress; the in-flight check and both callbacks rely on
     * that.
     */
    private CountDownLatch mCountDownLatch;
    private NativeAd mNativeAd;
    /**
     * Written by the callbacks on the main thread and read by get() after the wait.
     */
    private boolean mSuccess = false;

    public FacebookStreamAdSupplier(Context context) {
        wContext = new WeakReference<>(context);
        mPlacement = MobileLocalNews.getSharedPreferences(context).getString(AppSettings.FACEBOOK_PLACEMENT_ID, null);
    }

    @Override
    public Optional<StreamItem> get() {
        StreamItem item;
        if (mPlacement == null) {
            Log.d(TAG, "Refusing to request an ad without a placement id");
            return Optional.absent();
        }

        // A set latch means another get() is still waiting, which makes this call throw
        // IllegalStateException instead of sharing the fields.
        Preconditions.checkState(mCountDownLatch == null, "Concurrent calls to get() detected: Supplier is not threadsafe");

        Context context = wContext.get();
        // A collected context throws IllegalStateException, unlike a missing placement, which
        // returns absent.
        Preconditions.checkState(context != null, "Unable to get ad for context that has been garbage collected");

        mCountDownLatch = new CountDownLatch(1);
        // A new NativeAd for each call; the callbacks compare against this field to drop answers
        // meant for an older ad.
        mNativeAd = new NativeAd(context, mPlacement);
        mNativeAd.setAdListener(this);
        item = null;
        // Reset so an earlier success cannot carry over into this request.
        mSuccess = false;
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // A load that throws is only logged, so the wait then runs for the full five seconds.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNativeAd.loadAd();
                } catch (Exception e) {
                    Log.w(TAG, "Exception while requesting ad", e);
                }
            }
        });
        try {
            // The return value is ignored; a timeout leaves mSuccess false and get() returns
            // absent.
            mCountDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d(TAG, "Timed out while waiting for ad fill");
        }

        try {
            if (mSuccess) {
                // Built from the ad that has just loaded; if building throws, the finally block
                // still clears the latch.
                item = FacebookStreamItem.Builder.from(mNativeAd).build();
            }
        } finally {
            // Cleared so the next get() passes the in-flight check, even when the ad is unusable.
            mCountDownLatch = null;
        }
        return Optional.fromNullable(item);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // 1001 is the no-fill error code
        if (adError.getErrorCode() == 1001) {
            Log.d(TAG, "No fill found");
        } else {
            Log.w(TAG, String.format("Failed to load ad: (code %s) %s", adError.getErrorCode(), adError.getErrorMessage()));
        }
        // A late callback of an earlier request that timed out leaves the current one alone.
        if (!ad.equals(mNativeAd)) {
            return;
        }
        mSuccess = false;
        // The latch is already null once get() has finished waiting, so a late answer for the
        // current ad is dropped.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A late callback of an earlier request that timed out is ignored.
        if (!mNativeAd.equals(ad)) {
            Log.d(TAG, "Received onAdLoaded that didn't match our current request");
            return;
        }
        Log.d(TAG, "Ad loaded");
        mSuccess = true;
        // Releases the waiting get(), which then reads mSuccess as true.
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Clicks are only logged; no metric is sent.
        Log.d(TAG, "Ad was clicked " + ad);
    }

    /**
     * Stream item copied from a loaded native ad, which it keeps so it can register the visible
     * view for interaction and unregister it on cleanup.
     */
    public static class FacebookStreamItem implements StreamItem {

        private String id;
        private String title;
        private String description;
        private String imageUrl;
        private String callToAction;
        private NativeAd nativeAd;

        /**
         * registered tracks whether a view is currently registered with the ad; impressionRecorded
         * survives cleanup, so showing the item again does not send a second impression.
         */
        private boolean registered = false;
        private boolean impressionRecorded = false;

        private FacebookStreamItem(Builder builder) {
            id = builder.id;
            title = builder.title;
            description = builder.body;
            imageUrl = builder.coverImage;
            callToAction = builder.callToAction;
            nativeAd = builder.nativeAd;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Optional<String> getBorderMessage() {
            return Optional.of("Sponsored");
        }

        @Override
        public Optional<String> getDecorationMessage() {
            return Optional.absent();
        }

        @Override
        public Optional<Integer> getDecorationIconId() {
            return Optional.absent();
        }

        @Override
        public Optional<String> getTitle() {
            // Optional.of throws NullPointerException when the ad had no title, and the same holds
            // for the description, image URL and call to action.
            return Optional.of(title);
        }

        @Override
        public Optional<String> getDescription() {
            return Optional.of(description);
        }

        @Override
        public Optional<String> getImageUrl() {
            return Optional.of(imageUrl);
        }

        @Override
        public Optional<String> getCallToAction() {
            return Optional.of(callToAction);
        }

        @Override
        public void onClicked(View view, String catId, String subcatId, int position) {
        }

        @Override
        public void onVisible(View view, String catId, String subcatId, int position) {
            // Runs on every visibility callback but acts only while no view is registered, so
            // repeat calls for a view already shown do nothing.
            if (!registered && nativeAd != null) {
                // The impression metric is only sent once per item
                if (!impressionRecorded) {
                    MLNMetricServiceUtils.logSuccess(view.getContext(), AdNetworkType.FACEBOOK, AdagogoAdType.FEED, catId, subcatId);
                    impressionRecorded = true;
                }

                nativeAd.registerViewForInteraction(view);
                registered = true;
            }
        }

        @Override
        public void onViewCleanup(View view) {
            // Clearing registered lets the next onVisible register a reused view again, while the
            // impression stays recorded.
            nativeAd.unregisterView();
            registered = false;
        }

        private static final class Builder {
            private String id;
            private String title;
            private String subtitle;
            private String body;
            private String socialContext;
            private String callToAction;
            private String icon;
            private String coverImage;
            private String starRating;
            private String choicesIcon;
            private String choicesLinkUrl;
            private NativeAd nativeAd;

            public Builder(String title, String icon, String coverImage, String callToAction) {
                this.title = title;
                this.icon = icon;
                this.coverImage = coverImage;
                this.callToAction = callToAction;
            }

            /**
             * Title, icon URL, cover image URL and call to action go through the constructor, so
             * the ad must have an icon and a cover image; star rating and choices icon are set
             * only when present and stay null otherwise.
             */
            public static Builder from(NativeAd nativeAd) {
                Builder builder = new Builder(nativeAd.getAdTitle(),
                        nativeAd.getAdIcon().getUrl(),
                        nativeAd.getAdCoverImage().getUrl(),
                        nativeAd.getAdCallToAction());

                builder.body(nativeAd.getAdBody())
                        .subtitle(nativeAd.getAdSubtitle())
                        .socialContext(nativeAd.getAdSocialContext())
                        .id(nativeAd.getId())
                        .choicesLinkUrl(nativeAd.getAdChoicesLinkUrl())
                        .nativeAd(nativeAd);

                if (nativeAd.getAdStarRating() != null) {
                    builder.starRating(nativeAd.getAdStarRating().toString());
                }

                if (nativeAd.getAdChoicesIcon() != null) {
                    builder.choicesIcon(nativeAd.getAdChoicesIcon().getUrl());
                }

                return builder;
            }

            public Builder body(String body) {
                this.body = body;
                return this;
            }

            public Builder subtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public Builder socialContext(String socialContext) {
                this.socialContext = socialContext;
                return this;
            }

            public Builder starRating(String starRating) {
                this.starRating = starRating;
                return this;
            }

            public Builder id(String id) {
                this.id = id;
                return this;
            }

            public Builder choicesIcon(String choicesIcon) {
                this.choicesIcon = choicesIcon;
                return this;
            }

            public Builder choicesLinkUrl(String choicesLinkUrl) {
                this.choicesLinkUrl = choicesLinkUrl;
                return this;
            }

            public Builder nativeAd(NativeAd nativeAd) {
                this.nativeAd = nativeAd;
                return this;
            }

            public FacebookStreamItem build() {
                return new FacebookStreamItem(this);
            }
        }
    }
}
