/*
 * A front page cell that shows the featured articles of one subcategory, kept current through
 * ContentAwareController. getRequest hands the controller the subcategory and this item's content
 * container. Updates then arrive in onSubcategoryContentUpdated and replace the articles shown. A
 * tap on the cell records a category open event and opens the subcategory; a tap on an article
 * opens that article. The calls must come in order: getView before setSubcategory, which writes to
 * the view, and setSubcategory before getRequest.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.roots.RootMode;
import com.obdaro.android.mln.bus.content.NotifyingContentContainer;
import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nullable;

public class FrontPageFeaturedStoriesItem
    implements ContentAwareController.Item,
               NotifyingContentContainer.ContentDelegate,
               View.OnClickListener,
               FrontPageFeaturedStoriesView.OnArticleClickListener {
    private NotifyingContentContainer mContainer;
    private Subcategory mSubcategory;
    private FrontPageFeaturedStoriesView mView;
    private ImmutableList<Article> mArticleList = ImmutableList.of();
    /**
     * Builds a new container for the subcategory and clears the articles until its content
     * arrives.
     */
    public void setSubcategory(Subcategory subcategory) {
        mSubcategory = subcategory;
        Category category = mSubcategory.getParent();
        mContainer = new NotifyingContentContainer(category.getId(),
                                                   subcategory.getId(),
                                                   this);
        mArticleList = ImmutableList.of();
        mView.setSubcategory(mSubcategory);
        mView.setArticles(mArticleList);
    }

    /**
     * Inflates only once and reuses the view, copying the current subcategory and article list
     * into it on that first call.
     */
    public View getView(Context context) {
        if(mView == null) {
            mView = (FrontPageFeaturedStoriesView)
                    LayoutInflater.from(context)
                            .inflate(R.layout.article_item_cell, null, false);
            mView.setSubcategory(mSubcategory);
            mView.setArticles(mArticleList);
            mView.setOnClickListener(this);
            mView.setArticleClickListener(this);
        }
        return mView;
    }

    @Nullable
    @Override
    public ContentAwareController.Request getRequest() {
        // Throws IllegalStateException until setSubcategory has run. Each call creates a new
        // Request and therefore a new watcher.
        Preconditions.checkState(mSubcategory != null,
                                 "Unable to return request, subcategory has not been set yet");
        return new ContentAwareController.Request(mSubcategory, mContainer);
    }

    @Override
    public void onTick() {
        // Called by the controller's tick on the main thread.
        mView.refreshImage();
    }

    private void launchUri(Context context, MlnUri uri) {
        final RootMode mode = MobileLocalNews.getMode(context);
        mode.launchStackForUri(context, uri);
    }

    @Override
    public void onArticleClick(View view, Article article) {
        Category category = mSubcategory.getParent();
        // The uri carries category, subcategory and article guid, so launching it reaches the
        // article itself.
        MlnUri uri = MlnUri.create(category.getId(),
                                   mSubcategory.getId(),
                                   article.getGuid());
        launchUri(view.getContext(), uri);
    }

    @Override
    public void onClick(View v) {
        Category category = mSubcategory.getParent();
        Context context = v.getContext();
        // Records the open event before launching the subcategory uri.
        MLNSession session = MLNSession.getExistingInstance(context);
        Event event = session.getEventFactory()
                             .createCategoryOpenEvent(category);
        session.recordEvent(event);

        MlnUri uri = MlnUri.create(category.getId(), mSubcategory.getId());
        launchUri(v.getContext(), uri);
    }


    @Override
    public void onSubcategoryContentUpdated() {
        VersionedSubcategoryContent content = mContainer.getContent();
        // Copies the container's articles. The view is updated only if it exists; otherwise
        // getView picks up the list when it inflates.
        mArticleList = ImmutableList.copyOf(content.getArticles());
        if(mView != null) {
            mView.setArticles(mArticleList);
        }
    }

    @Override
    public void onNavigationNoLongerValid() {
        //Nothing to do here
    }

    @Override
    public void onNavigationPresent() {
        //Nothing to do here
    }

    @Override
    public void onSubcategoryContentUnchanged() {
        //Nothing to do here
    }

    @Override
    public void onSubcategoryContentUpdateFailed() {
        //Nothing to do here
    }

    @Override
    public void onSubcategoryContentUpdateFinish() {
        //Nothing to do here
    }

    @Override
    public void onSubcategoryContentUpdateStart() {
        //Nothing to do here
    }
}
