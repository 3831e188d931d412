/*
 * Maps a list of articles to a lazy iterator that yields, for each article in list order, an
 * immutable list of that article's media items of the requested types. Guava's Iterators.transform
 * calls the function only as the iterator advances.
 */
package com.obdaro.android.mln.content;

import com.obdaro.android.mln.content.data.Article;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.base.Function;

import java.util.Iterator;
import java.util.List;

/**
 * Helpers over articles.
 */
public class Articles {

    private Articles() {
    }

    /**
     * One list per article, in article order: the article's media items of the given types.
     */
    public static Iterator<ImmutableList<Article.MediaItem>> getMediaIterator(
            List<Article> articles, final Article.MediaItem.MediaType... types) {
        return Iterators.transform(articles.iterator(),
                new Function<Article, ImmutableList<Article.MediaItem>>() {
                    @Override
                    public ImmutableList<Article.MediaItem> apply(Article article) {
                        // Each step builds an immutable list from the article's media at that
                        // moment.
                        return ImmutableList.copyOf(article.getMedia(types));
                    }
                });
    }
}
