package com.obdaro.android.mln.ads.streamads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.monetization.IMNative;
import com.inmobi.monetization.IMNativeListener;
import com.inmobi.nativeadsample.handlelp.IMNativeExtended;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.categoryviewer.articlestream.items.PlainStreamItem;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.common.base.Optional;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Requests an InMobi native ad for the placement of setting 100134 and waits for it. get() blocks,
 * so it must not be called on the main thread. Without a placement it gives absent at once.
 */
public class InMobiStreamAdSupplier implements AdSupplier {
    public static final String TAG = InMobiStreamAdSupplier.class.getSimpleName();

    /**
     * Weak, so a supplier kept past its screen does not keep the activity alive; once the activity
     * is collected, get() gives absent.
     */
    private final WeakReference<Activity> wActivity;
    private final String mPlacement;

    public InMobiStreamAdSupplier(Activity activity) {
        wActivity = new WeakReference<>(activity);
        // Read once, at construction; a placement set later is seen only by a new supplier.
        mPlacement = MobileLocalNews.getSharedPreferences(activity)
                .getString(AppSettings.ARTICLE_STREAM_INMOBI, null);
    }

    @Override
    public Optional<StreamItem> get() {
        Activity activity = wActivity.get();
        if (mPlacement == null || activity == null) {
            return Optional.absent();
        }
        // Counted down by the SDK's success callback on the main thread, while get() waits on its
        // own thread.
        final CountDownLatch loaded = new CountDownLatch(1);
        final IMNativeExtended nativeAd = new IMNativeExtended(activity, mPlacement, new IMNativeListener() {
            @Override
            public void onNativeRequestSucceeded(IMNative ad) {
                loaded.countDown();
            }
        });
        // The SDK is called on the main thread, as for every other ad view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAd.loadAd();
            }
        });
        try {
            // Waits at most 5 seconds. Nothing cancels the request, and an ad that comes later is
            // not used.
            if (!loaded.await(5, TimeUnit.SECONDS)) {
                Log.d(TAG, "No InMobi ad in time");
                return Optional.absent();
            }
            // Content that is not a JSON object throws a RuntimeException, which the catch below
            // turns into absent.
            JsonObject content = JsonParser.parseString(nativeAd.getContent()).getAsJsonObject();
            return Optional.of(new InMobiStreamItem(nativeAd, content));
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the ad is then absent.
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unreadable InMobi ad content", e);
        }
        return Optional.absent();
    }

    /**
     * A loaded InMobi ad in the stream: attached to its row while it shows, which counts the
     * impression; a tap opens its landing page.
     */
    static class InMobiStreamItem extends PlainStreamItem {
        private final IMNativeExtended mNativeAd;
        private final JsonObject mContent;

        InMobiStreamItem(IMNativeExtended nativeAd, JsonObject content) {
            mNativeAd = nativeAd;
            mContent = content;
        }

        private Optional<String> field(String name) {
            // Absent when the ad's JSON has no such key.
            return mContent.has(name) ? Optional.of(mContent.get(name).getAsString()) : Optional.<String>absent();
        }

        @Override
        public String getId() {
            // Tied to this ad object rather than to its content, so the same ad loaded twice gets
            // two ids.
            return "inmobi-" + System.identityHashCode(mNativeAd);
        }

        @Override
        public Optional<String> getTitle() {
            return field("title");
        }

        @Override
        public Optional<String> getBorderMessage() {
            return Optional.of("Sponsored");
        }

        @Override
        public Optional<String> getDescription() {
            return field("description");
        }

        @Override
        public void onClicked(View view, String catId, String subcatId, int pos) {
            // Without a landingURL key, null is passed to the SDK.
            mNativeAd.openLandingUrl(field("landingURL").orNull());
        }

        /**
         * The row's view must be a ViewGroup, or the cast throws ClassCastException.
         */
        @Override
        public void onVisible(View view, String catId, String subcatId, int pos) {
            // Attaches once until the row is cleaned up; no third-party tracker.
            mNativeAd.attachToView((ViewGroup) view, null, false);
        }

        @Override
        public void onViewCleanup(View view) {
            // Undoes the attach made in onVisible.
            mNativeAd.detachFromView();
        }
    }
}
