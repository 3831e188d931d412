/*
 * Describes an article-set opening as one event that serves both the Google Analytics and
 * Quantcast interfaces. The constructor stores the category and subcategory names as given,
 * possibly null; the Google Analytics getters return the fixed content category and
 * article-set-open action, build the label from both names, and report no value, while the
 * navigation context joins the same names through MLNEventUtils.
 */
package com.obdaro.android.mln.session.events.generic;

import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.events.BaseEvent;
import com.obdaro.android.mln.session.events.MLNEventUtils;
import com.obdaro.android.mln.session.google.analytics.GoogleAnalyticsEvent;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

/**
 * This event should be sent when opening any article-list type subcategory
 */
public class ArticleSetOpenEvent extends BaseEvent
        implements GoogleAnalyticsEvent, QuantcastEvent {

    private static final String LABEL_FORMAT = "%s/%s";
    private String categoryName;
    private String subcategoryName;

    public ArticleSetOpenEvent(long timestamp, String categoryName, String subcategoryName) {
        super(timestamp);
        this.categoryName = categoryName;
        this.subcategoryName = subcategoryName;
    }

    @Override
    public String getEventAction() {
        return EventConstants.EVENT_ACTION_ARTICLE_SET_OPEN;
    }

    @Override
    public String getEventCategory() {
        return EventConstants.EVENT_CATEGORY_CONTENT;
    }

    @Override
    public String getEventLabel() {
        // Null names become UNKNOWN here, so a category "News" with a null subcategory gives
        // "News/" followed by UNKNOWN.
        return String.format(LABEL_FORMAT,
                MoreObjects.firstNonNull(categoryName, EventConstants.UNKNOWN),
                MoreObjects.firstNonNull(subcategoryName, EventConstants.UNKNOWN));
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.<Long>absent();
    }

    @Override
    public String getNavigationContextString() {
        return MLNEventUtils.buildDescription(categoryName,
                subcategoryName);
    }
}
