package com.obdaro.android.mln.radio;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * One audio stream to play: its URL, what the dashboard shows for it, and its artwork.
 */
public class PlayableAudioEntry implements Serializable {
    private final String mUrl;
    private final String mTitle;
    private final String mSubtitle;
    private final String mImageUrl;

    public PlayableAudioEntry(String url, String title, String subtitle, String imageUrl) {
        mUrl = url;
        mTitle = title;
        mSubtitle = subtitle;
        mImageUrl = imageUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("title", mTitle).add("url", mUrl).toString();
    }
}
