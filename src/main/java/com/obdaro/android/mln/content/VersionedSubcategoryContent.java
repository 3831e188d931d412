package com.obdaro.android.mln.content;

import com.obdaro.android.mln.content.data.Article;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

/**
 * The articles of one subcategory's feed as fetched at one time; the checksum (the feed's ETag)
 * tells versions apart.
 */
public class VersionedSubcategoryContent implements Serializable {

    /**
     * One shared instance with no articles, no checksum and update time 0.
     */
    private static final VersionedSubcategoryContent EMPTY =
            new VersionedSubcategoryContent(ImmutableList.<Article>of(), null, 0L);

    private final ImmutableList<Article> mArticles;
    private final String mChecksum;
    private final long mUpdateTime;

    public VersionedSubcategoryContent(List<Article> articles, String checksum, long updateTime) {
        // Copied into an immutable list. A null list or a null article throws here.
        mArticles = ImmutableList.copyOf(articles);
        mChecksum = checksum;
        mUpdateTime = updateTime;
    }

    public static VersionedSubcategoryContent empty() {
        return EMPTY;
    }

    public ImmutableList<Article> getArticles() {
        return mArticles;
    }

    /**
     * Decided by the articles alone; content with a checksum can still be empty.
     */
    public boolean isEmpty() {
        return mArticles.isEmpty();
    }

    public String getChecksum() {
        return mChecksum;
    }

    /**
     * When the content was fetched, in milliseconds since the epoch; 0 for no content.
     */
    public long getUpdateTime() {
        return mUpdateTime;
    }
}
