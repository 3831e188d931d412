package com.obdaro.android.mln.categoryviewer.articlestream.items;

import android.view.View;

import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.google.common.base.Optional;

/**
 * What the stream's own items share: no border message or image unless the item gives one, no
 * decoration or call to action, and nothing to do when the row shows or is cleaned up unless the
 * item says so.
 */
public abstract class PlainStreamItem implements StreamItem {

    @Override
    public Optional<String> getBorderMessage() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getImageUrl() {
        return Optional.absent();
    }

    @Override
    public Optional<Integer> getDecorationIconId() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getDecorationMessage() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getCallToAction() {
        return Optional.absent();
    }

    /**
     * Items that count impressions override this. It runs on every scroll callback while the row
     * is on screen.
     */
    @Override
    public void onVisible(View view, String catId, String subcatId, int pos) {
    }

    /**
     * These items hold nothing tied to the row view, so there is nothing to release.
     */
    @Override
    public void onViewCleanup(View view) {
    }
}
