package com.obdaro.android.mln.session.events.generic;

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

    /**
     * Label has the form "category/subcategory". For example, "News" and "Local" give
     * "News/Local", and a null subcategory gives "News/Unknown".
     */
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
        return "Article Set Open";
    }

    @Override
    public String getEventCategory() {
        return "Content";
    }

    @Override
    public String getEventLabel() {
        return String.format(LABEL_FORMAT,
                MoreObjects.firstNonNull(categoryName, "Unknown"),
                MoreObjects.firstNonNull(subcategoryName, "Unknown"));
    }

    @Override
    public Optional<Long> getEventValue() {
        return Optional.<Long>absent();
    }

    /**
     * Built from the raw names, without the "Unknown" substitution used in the label.
     */
    @Override
    public String getNaviagtionContextString() {
        return MLNEventUtils.buildDescription(categoryName,
                subcategoryName);
    }
}
