package com.obdaro.android.mln.articles.web;

/**
 * Keeps the pages that show, to hand them content, text size and back presses.
 */
public interface ArticlePageManager {
    /**
     * A page registers once its view exists and unregisters when the view is destroyed.
     */
    void registerArticlePage(ArticlePage page);

    void unregisterArticlePage(ArticlePage page);
}
