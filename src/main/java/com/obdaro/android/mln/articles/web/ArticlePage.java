package com.obdaro.android.mln.articles.web;

import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.data.Subcategory;

/**
 * A page of the article pager, registered with its ArticlePageManager while it has a view.
 */
public interface ArticlePage {
    /**
     * The subcategory's content, from which the page takes its article.
     */
    void setContent(Subcategory subcategory, VersionedSubcategoryContent content);

    /**
     * The article text size, 0 (smallest) to 4.
     */
    void setFontSizeIndex(int fontSizeIndex);

    /**
     * Whether the page handled back itself.
     */
    boolean shouldOverrideBackPressed();
}
