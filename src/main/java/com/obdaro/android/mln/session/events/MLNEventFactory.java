/*
 * Builds analytics event objects for a session, stamping each one with the time read from the
 * session's clock at the moment a create method is called. Callers pass content model objects or
 * plain strings; the factory checks required arguments for null, reduces Category, Subcategory and
 * Article to the names, types and titles the events record, and hands them to the concrete event
 * classes. It holds nothing beyond the clock and session id captured at construction, so one
 * instance can serve any number of calls in any order.
 */
package com.obdaro.android.mln.session.events;

import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Article.MediaItem.MediaType;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.session.EventConstants;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.generic.AppOpenEvent;
import com.obdaro.android.mln.session.events.generic.ArticleSetOpenEvent;
import com.obdaro.android.mln.session.events.generic.ArticleSwipeEvent;
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent;
import com.obdaro.android.mln.session.events.generic.DrawerInteraction;
import com.obdaro.android.mln.session.events.generic.MediaOpenEvent;
import com.obdaro.android.mln.session.events.generic.PushOptEvent;
import com.obdaro.android.mln.session.events.generic.ShareEvent;
import com.obdaro.android.mln.session.events.generic.WeatherWidgetClickEvent;
import com.obdaro.android.mln.session.events.generic.WebPageViewedEvent;
import com.obdaro.android.mln.session.events.internal.InternalActivityEvent;
import com.obdaro.android.mln.session.events.view.AppOpenAdViewEvent;
import com.obdaro.android.mln.session.events.view.ArticleViewEvent;
import com.obdaro.android.mln.session.events.view.FrontPageViewEvent;
import com.obdaro.android.mln.session.events.view.ImageSlideshowViewEvent;
import com.obdaro.android.mln.session.events.view.LoadingScreenViewEvent;
import com.obdaro.android.mln.session.events.view.SettingsViewEvent;
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent;
import com.obdaro.android.mln.session.events.view.VideoViewEvent;
import com.obdaro.time.Clock;
import com.google.common.base.Optional;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.Iterables.find;
import static java.util.Arrays.asList;

public class MLNEventFactory {

    /**
     * Source of every event's timestamp; each create call reads it once, just before building the
     * event.
     */
    private final Clock mClock;
    private final String mSessionId;

    /**
     * Reads the clock and session id once; a null session, clock or id fails here with
     * NullPointerException rather than at the first event creation.
     */
    public MLNEventFactory(MLNSession session) {
        super();
        checkNotNull(session);
        mClock = checkNotNull(session.getClock(), "Cannot use session with null clock");
        mSessionId = checkNotNull(session.getSessionId(), "Cannot use session with null session id");
    }

    public Event createPushAppOpenEvent(String categoryNameOrUrl) {
        return AppOpenEvent.fromPush(mClock.timestamp(), categoryNameOrUrl);
    }

    public Event createCatRootAppOpenEvent(String defaultCategoryName) {
        return AppOpenEvent.fromLauncherToCategory(mClock.timestamp(), defaultCategoryName);
    }

    public Event createFrontPageOpenEvent() {
        return AppOpenEvent.fromLauncherToFrontPage(mClock.timestamp());
    }

    public Event createArticleSwipeEvent() {
        return new ArticleSwipeEvent(mClock.timestamp());
    }

    /**
     * ShareEvent and WebPageViewedEvent take the URL before the timestamp, unlike the other event
     * constructors used here.
     */
    public Event createContentShareEvent(String linkUrl) {
        return new ShareEvent(linkUrl, mClock.timestamp());
    }

    /**
     * An absent Optional records the drawer being left without a choice; the Optional itself must
     * not be null.
     */
    public Event createDrawerInteractionEvent(Optional<String> selectedCategory) {
        return new DrawerInteraction(mClock.timestamp(), selectedCategory);
    }

    public Event createPushOptEvent(int originalPushOption, int newPushOption) {
        return new PushOptEvent(mClock.timestamp(), originalPushOption, newPushOption);
    }

    public Event createWeatherWidgetClickedEvent() {
        return new WeatherWidgetClickEvent(mClock.timestamp());
    }

    public Event createWebPageViewedEvent(String url) {
        return new WebPageViewedEvent(url, mClock.timestamp());
    }

    /**
     * Category, subcategory and link must be non-null; the link becomes the event label and the
     * media type selects its action.
     */
    public Event createMediaOpen(String categoryName, String subcategoryName,
                                 MediaType mediaType, String entryLinkUrl) {
        checkNotNull(categoryName);
        checkNotNull(subcategoryName);
        checkNotNull(entryLinkUrl);
        return new MediaOpenEvent(mClock.timestamp(), categoryName, subcategoryName, entryLinkUrl, mediaType);
    }

    /**
     * Only the names are copied out of the category and subcategory; the objects themselves are
     * not held by the event.
     */
    public Event createArticleSetOpenEvent(Category category, Subcategory subcategory) {
        checkNotNull(category);
        checkNotNull(subcategory);
        return new ArticleSetOpenEvent(mClock.timestamp(), category.getName(), subcategory.getName());
    }

    public Event createCategoryOpenEvent(Category category) {
        checkNotNull(category);
        return new CategoryOpenEvent(mClock.timestamp(), category.getName());
    }

    public Event createAppOpenAdViewEvent() {
        return new AppOpenAdViewEvent(mClock.timestamp());
    }

    public Event createArticleViewEvent(Category category, Subcategory subcategory,
                                        Article article) {
        checkNotNull(category);
        checkNotNull(subcategory);
        checkNotNull(article);
        // find returns the first non-null entry, so the title wins, then the link, then UNKNOWN;
        // for example a null title with a non-null link records the link.
        final String articleTitle = find(asList(article.getTitle(), article.getLink(), EventConstants.UNKNOWN), notNull());
        return new ArticleViewEvent(mClock.timestamp(), category.getName(), subcategory.getName(), articleTitle);
    }

    public Event createFrontPageViewEvent() {
        return new FrontPageViewEvent(mClock.timestamp());
    }

    /**
     * Uses the same title, link, UNKNOWN fallback as createArticleViewEvent and also records the
     * subcategory's type.
     */
    public Event createImageSlideshowViewEvent(Category category, Subcategory subcategory, Article article) {
        checkNotNull(category);
        checkNotNull(subcategory);
        checkNotNull(article);
        final String articleTitle = find(asList(article.getTitle(), article.getLink(), EventConstants.UNKNOWN), notNull());
        return new ImageSlideshowViewEvent(mClock.timestamp(), category.getName(), subcategory.getName(),
                subcategory.getType(), articleTitle);
    }

    public Event createLoadingScreenViewEvent() {
        return new LoadingScreenViewEvent(mClock.timestamp());
    }

    public Event createSettingScreenViewEvent() {
        return new SettingsViewEvent(mClock.timestamp());
    }

    /**
     * Unlike the other content events, the subcategory type is passed to the event constructor
     * ahead of the names.
     */
    public Event createSubcategoryViewEvent(Category category, Subcategory subcategory) {
            checkNotNull(category);
            checkNotNull(subcategory);
            return new SubcategoryViewEvent(mClock.timestamp(), subcategory.getType(), category.getName(), subcategory.getName());
    }

    /**
     * This overload derives the label from the article with the usual title, link, UNKNOWN
     * fallback.
     */
    public Event createVideoViewEvent(Category category, Subcategory subcategory,
                                      Article article) {
        checkNotNull(category);
        checkNotNull(subcategory);
        checkNotNull(article);
        final String articleTitle = find(asList(article.getTitle(), article.getLink(), EventConstants.UNKNOWN), notNull());
        return new VideoViewEvent(mClock.timestamp(), category.getName(), subcategory.getName(), subcategory.getType(), articleTitle);
    }

    /**
     * itemUrl must be non-null, but the event records UNKNOWN as its title rather than the URL.
     */
    public Event createVideoViewEvent(Category category, Subcategory subcategory,
                                      String itemUrl) {
        checkNotNull(category);
        checkNotNull(subcategory);
        checkNotNull(itemUrl);
        return new VideoViewEvent(mClock.timestamp(), category.getName(), subcategory.getName(), subcategory.getType(), EventConstants.UNKNOWN);
    }

    /**
     * Category and name are passed through unchecked; the timestamp is the only value the factory
     * adds.
     */
    public Event createInternalEvent(String eventCategory, String eventName) {
        return new InternalActivityEvent(eventCategory, eventName, mClock.timestamp());
    }

}
