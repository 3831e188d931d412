/*
 * Contract for one entry in the article stream: an id, optional display fields that are each shown
 * only when present, view-type constants, and callbacks for a click, for visibility, and for
 * cleanup of the view showing it.
 */
package com.obdaro.android.mln.categoryviewer.articlestream;

import android.view.View;

import com.google.common.base.Optional;

public interface StreamItem {
    int TYPE_NORMAL = 0;
    int TYPE_FACEBOOK = 1;
    int TYPE_COUNT = 2;

    String getId();
    Optional<String> getTitle();
    // text along the border of the image, at the top
    Optional<String> getBorderMessage();
    Optional<String> getImageUrl();
    Optional<String> getDescription();
    Optional<Integer> getDecorationIconId();
    Optional<String> getDecorationMessage();
    Optional<String> getCallToAction();
    void onClicked(View view, String categoryId, String subcategoryId, int pos);
    void onVisible(View view, String categoryId, String subcategoryId, int pos);
    /**
     * ArticleStreamItemView.clearItem calls this before its view is reused for another item.
     */
    void onViewCleanup(View view);
}
