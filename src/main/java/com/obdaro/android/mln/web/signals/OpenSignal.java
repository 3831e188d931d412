package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

/**
 * A page asks to open something of its article: {@code mlnsignal://open?type=audio&index=N}
 * plays the article's N-th audio item.
 */
public abstract class OpenSignal {
    private static final String TYPE_KEY = "type";
    private static final String TYPE_AUDIO_VALUE = "audio";
    private static final String INDEX_KEY = "index";

    public static Optional<OpenSignal> create(PreSignal preSignal) {
        OpenSignal signal = null;
        // The constant comes first, so a missing type gives false rather than a
        // NullPointerException. Any type but audio gives absent.
        if (TYPE_AUDIO_VALUE.equals(preSignal.getParameters().get(TYPE_KEY))) {
            int index = 0;
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a missing index and
                // a non-number both fall back to 0.
                index = Integer.parseInt(preSignal.getParameters().get(INDEX_KEY));
            } catch (NumberFormatException e) {
                // no index: the first audio item
            }
            signal = new OpenAudio(index);
        }
        return Optional.fromNullable(signal);
    }

    /**
     * The intent that opens it for the article, among the given articles; absent when there is
     * nothing to open.
     */
    public abstract Optional<Intent> getIntent(Context context, Subcategory subcategory, Article article,
                                               @Nullable ImmutableList<Article> articles);

    public abstract void handleIntent(Context context, Intent intent);
}
