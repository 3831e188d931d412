package com.obdaro.android.mln.categoryviewer.articlestream.items;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.web.ViewArticleStreamSetActivity;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

/**
 * An article of a subcategory in the stream: its title, first image and text. A tap opens the
 * reader at the article.
 */
public class ArticleStreamItem implements StreamItem {
    private final Article mArticle;

    public ArticleStreamItem(Article article) {
        mArticle = article;
    }

    @Override
    public String getId() {
        return mArticle.getGuid();
    }

    @Override
    public Optional<String> getTitle() {
        return Optional.fromNullable(Strings.emptyToNull(mArticle.getTitle()));
    }

    @Override
    public Optional<String> getBorderMessage() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getImageUrl() {
        return Optional.fromNullable(mArticle.getThumbnailImage());
    }

    @Override
    public Optional<String> getDescription() {
        return Optional.fromNullable(Strings.emptyToNull(mArticle.getContentWithoutHTML()));
    }

    @Override
    public Optional<Integer> getDecorationIconId() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getDecorationMessage() {
        return Optional.absent();
    }

    @Override
    public Optional<String> getCallToAction() {
        return Optional.absent();
    }

    @Override
    public void onClicked(View view, String catId, String subcatId, int pos) {
        Context context = view.getContext();
        String guid = mArticle.getGuid();
        MlnUri uri = MlnUri.create(catId, subcatId, guid);
        Intent intent = new Intent(context, ViewArticleStreamSetActivity.class);
        intent.putExtra(ArticleViewBaseActivity.EXTRA_TARGET_URI, uri);
        intent.putExtra(ArticleViewBaseActivity.EXTRA_START_ARTICLE_ID, guid);
        context.startActivity(intent);
    }

    @Override
    public void onVisible(View view, String id, String title, int pos) {
    }

    @Override
    public void onViewCleanup(View view) {
    }
}
