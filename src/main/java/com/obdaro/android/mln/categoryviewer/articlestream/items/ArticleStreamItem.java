/*
 * Wraps one Article with the subcategory it was listed under, for the stream. The getters turn an
 * empty title or text into absent. onClicked builds an MlnUri from the category and subcategory
 * ids it is given, then picks the activity from the subcategory's type and the article's media. In
 * the video case it also records a session event before starting the player.
 */
package com.obdaro.android.mln.categoryviewer.articlestream.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdaro.android.mln.ads.adagogo.cta.AdagogoMediaActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.gallery.ViewImageGalleryActivity;
import com.obdaro.android.mln.session.MLNSession;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

/**
 * An article of a subcategory in the stream: its title, first image and text. A tap opens the
 * reader at the article; in a slideshow subcategory an article with images opens the gallery at
 * its first image, and in a video subcategory an article with a video plays its first video, which
 * the session records as the video viewed.
 */
public class ArticleStreamItem extends PlainStreamItem {
    private final Article mArticle;
    /**
     * May be null, in which case onClicked finds no type and opens the reader.
     */
    private final Subcategory mSubcategory;

    public ArticleStreamItem(Article article, Subcategory subcategory) {
        mArticle = article;
        mSubcategory = subcategory;
    }

    @Override
    public String getId() {
        // The guid also serves as the article id passed in every click intent.
        return mArticle.getGuid();
    }

    @Override
    public Optional<String> getTitle() {
        // An empty title becomes absent in the same way as a null one.
        return Optional.fromNullable(Strings.emptyToNull(mArticle.getTitle()));
    }

    @Override
    public Optional<String> getImageUrl() {
        // Overrides PlainStreamItem's absent image with the article's thumbnail, absent when that
        // is null.
        return Optional.fromNullable(mArticle.getThumbnailImage());
    }

    @Override
    public Optional<String> getDescription() {
        return Optional.fromNullable(Strings.emptyToNull(mArticle.getContentWithoutHTML()));
    }

    @Override
    public void onClicked(View view, String catId, String subcatId, int pos) {
        Context context = view.getContext();
        String guid = mArticle.getGuid();
        // The uri uses the ids passed in by the caller, which in ViewCategoryActivity are "0" for
        // a category or subcategory not yet known.
        MlnUri uri = MlnUri.create(catId, subcatId, guid);
        // A null subcategory gives a null type, and that matches neither branch below, so it falls
        // through to the reader.
        Subcategory.SubcategoryType type = mSubcategory != null ? mSubcategory.getType() : null;
        Intent intent;
        // A slideshow article without an image opens in the reader instead of the gallery.
        if (type == Subcategory.SubcategoryType.SLIDESHOW && mArticle.hasImage()) {
            intent = new Intent(context, ViewImageGalleryActivity.class);
            intent.putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, uri);
            intent.putExtra(ViewImageGalleryActivity.EXTRA_ARTICLE_ID, guid);
            intent.putExtra(ViewImageGalleryActivity.EXTRA_ITEM_POSITION, 0);
        } else if (type == Subcategory.SubcategoryType.VIDEO && mArticle.hasVideoMedia()) {
            // hasVideoMedia must mean at least one VIDEO media item, since Iterables.get throws on
            // an empty iterable; only the first video is played.
            Article.MediaItem video = Iterables.get(mArticle.getMedia(Article.MediaItem.MediaType.VIDEO), 0);
            intent = new Intent(context, AdagogoMediaActivity.class);
            intent.putExtra(AdagogoMediaActivity.EXTRA_DIRECT_URL, video.getEntry().getUrl());
            intent.putExtra(AdagogoMediaActivity.EXTRA_ARTICLE_ID, guid);
            intent.putExtra(AdagogoMediaActivity.EXTRA_ITEM_POSITION, 0);
            intent.putExtra(AdagogoMediaActivity.EXTRA_ITEM_CLASS, Article.MediaItem.MediaType.VIDEO.name());
            // The category is looked up through the application's ContentWarden. When catId does
            // not resolve, no event is recorded but the video still starts.
            Optional<Category> category = ((MobileLocalNews) context.getApplicationContext()).getContentWarden().getCategory(catId);
            if (category.isPresent()) {
                MLNSession session = MLNSession.getExistingInstance(context);
                session.recordEvent(session.getEventFactory().createVideoViewEvent(category.get(), mSubcategory, mArticle));
            }
        } else {
            intent = new Intent(context, ViewArticleStreamSetActivity.class);
            intent.putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, uri);
            intent.putExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID, guid);
        }
        // All three branches end in this single startActivity call, from the tapped view's
        // context.
        context.startActivity(intent);
    }
}
