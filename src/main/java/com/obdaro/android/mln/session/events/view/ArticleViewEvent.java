/*
 * Describes one article view, identified by category, subcategory and title, and renders it for
 * each analytics interface it implements. The parent gets the fixed article title, while the
 * screen name, event label, state name and context data are built from the article's own names.
 * Only the event label and navigation string replace null names with the unknown constant.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.adobe.analytics.AdobeState;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class ArticleViewEvent extends ViewEvent
        implements GoogleAnalyticsScreen, GoogleAnalyticsEvent, AdobeState, QuantcastEvent {

    private static final String TITLE = "Article Screen";
    private String articleTitle;
    private String subcategoryName;
    private String categoryName;

    public ArticleViewEvent(long timestamp, String categoryName, String subCat, String articleTitle) {
        super(timestamp, TITLE);
        this.articleTitle = articleTitle;
        this.subcategoryName = subCat;
        this.categoryName = categoryName;
    }

    public String getStateName() {
        return articleTitle;
    }

    /**
     * Copies the defaults first, then adds section, subsection and content type. ImmutableMap
     * rejects null values and repeated keys, so this throws if the category or subcategory is null
     * or if the defaults already hold one of these three keys.
     */
    public Map<String, Object> getContextData(Map<String, Object> default_vals) {
        return new ImmutableMap.Builder<String, Object>()
                .putAll(default_vals)
                .put("gnt.ssts.Subsection", subcategoryName)
                .put("gnt.ssts.Section", categoryName)
                .put("gnt.ContentType", "Article")
                .build();
    }

    @Override
    public String getScreenName() {
        // Category News and subcategory Local give "News - Local - Article Screen". A null name is
        // printed as the text null, not as the unknown constant.
        return categoryName + " - " + subcategoryName + " - " + TITLE;
    }

    @Override
    public String getEventAction() {
        return EventConstants.EVENT_ACTION_ARTICLE_VIEWED;
    }

    @Override
    public String getEventCategory() {
        return EventConstants.EVENT_CATEGORY_CONTENT;
    }

    @Override
    public String getEventLabel() {
        // Falls back to the unknown constant so the event label is never null.
        return MoreObjects.firstNonNull(articleTitle, EventConstants.UNKNOWN);
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.absent();
    }

    @Override
    public String getNavigationContextString() {
        // Each part is substituted separately, so a missing subcategory still yields a three-part
        // description.
        return MLNEventUtils.buildDescription(
                MoreObjects.firstNonNull(categoryName,EventConstants.UNKNOWN),
                MoreObjects.firstNonNull(subcategoryName,EventConstants.UNKNOWN),
                MoreObjects.firstNonNull(articleTitle,EventConstants.UNKNOWN)
        );
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        // Admin screen views report only the fixed title, without category or subcategory.
        return Optional.of(TITLE);
    }
}
