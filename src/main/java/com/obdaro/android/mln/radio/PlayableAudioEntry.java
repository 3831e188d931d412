/*
 * An immutable value, set once in its constructor. A serialized list of these travels in the
 * service's start intent, and a single one is carried inside each playback State.
 */
package com.obdaro.android.mln.radio;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * One audio stream to play: its URL and what the dashboard shows for it.
 */
public class PlayableAudioEntry implements Serializable {
    private final String mUrl;
    private final String mTitle;
    private final String mSubtitle;

    public PlayableAudioEntry(String url, String title, String subtitle) {
        mUrl = url;
        mTitle = title;
        mSubtitle = subtitle;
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

    @Override
    public String toString() {
        // The service puts this into its log lines; the subtitle is left out.
        return MoreObjects.toStringHelper(this).add("title", mTitle).add("url", mUrl).toString();
    }
}
