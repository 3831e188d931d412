package com.obdaro.android.mln.articles.web;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.ads.streamads.AdSupplier;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The pages of the article pager: one WebViewArticlePageFragment per article, in the articles'
 * order, so that a page's position is its article's index; after the last article comes an
 * interstitial ad page when the activity's ad generator supplies an ad. Each page's fragment is
 * added once under a tag of its own and detached while it is off the pager.
 */
public class ArticleFragmentPagerAdapter extends PagerAdapter {
    private static final String AD_PAGE_KEY = "interstitial";

    private final FragmentManager mFragmentManager;
    private final ViewArticleStreamSetActivity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ImmutableList<Article> mArticles;
    private StreamItem mAd = null;
    private boolean mAdRequested = false;
    private FragmentTransaction mTransaction = null;
    private Fragment mPrimary = null;
    private final int mStartIndex;
    /**
     * Stays false until the pager first makes the starting article primary, and stays true after
     * that. Before then, no page is told it shows.
     */
    private boolean mStarted = false;

    public ArticleFragmentPagerAdapter(FragmentManager fragmentManager, ViewArticleStreamSetActivity activity,
                                       Category category, Subcategory subcategory, List<Article> articles,
                                       int startIndex) {
        mFragmentManager = fragmentManager;
        mActivity = activity;
        mArticles = ImmutableList.copyOf(articles);
        mStartIndex = startIndex;
    }

    /**
     * Shows these articles; the first time there are any, the ad page is asked of the ad generator.
     */
    public void swapArticles(List<Article> articles) {
        mArticles = ImmutableList.copyOf(articles);
        notifyDataSetChanged();
        // The ad is requested once per adapter, and only when there are articles. An empty list
        // waits for a later swap.
        if (!mAdRequested && !mArticles.isEmpty()) {
            mAdRequested = true;
            requestAd();
        }
    }

    private void requestAd() {
        // The ad is fetched on the application executor. mAd and the count change only on the main
        // thread, where the pager reads them. With no ad, the count stays at the articles alone.
        final AdSupplier generator = mActivity.createAdGenerator();
        mActivity.getApplicationExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Optional<StreamItem> ad = generator.get();
                if (ad.isPresent()) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAd = ad.get();
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getCount() {
        // Five articles and an ad give six pages, with the ad at position 5.
        return mArticles.size() + (mAd != null ? 1 : 0);
    }

    /**
     * A new fragment for the page at the position.
     */
    public Fragment getItem(int position) {
        if (position < mArticles.size()) {
            return WebViewArticlePageFragment.newInstance(mArticles.get(position).getGuid());
        }
        return InterstitialAdFragment.newInstance(mAd, position);
    }

    private String getPageKey(int position) {
        // Tags follow the article's guid, so a page finds its fragment again after the list
        // reorders. All ad pages share one tag.
        return position < mArticles.size() ? "article:" + mArticles.get(position).getGuid() : AD_PAGE_KEY;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction gathers the adds, attaches, detaches and removes of an update pass, and
        // finishUpdate commits it.
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        String tag = getPageKey(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mTransaction.add(container.getId(), fragment, tag);
        }
        // Only the primary page is visible to the user. New and reattached pages start hidden.
        if (fragment != mPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        // A page whose article is gone is removed. The others are detached, so their fragment can
        // be reattached under its tag.
        if (getItemPosition(object) == POSITION_NONE) {
            mTransaction.remove(fragment);
        } else {
            mTransaction.detach(fragment);
        }
    }

    /**
     * Tells the page the user now sees that it shows, and the one before that it no longer does.
     * No page shows before the pager has reached the starting article.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        mStarted |= position == mStartIndex;
        if (mStarted && fragment != mPrimary) {
            if (mPrimary != null) {
                mPrimary.setMenuVisibility(false);
                mPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            // Runs the transaction now, so the fragments' views exist when the pager matches them
            // in isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * A page keeps its position while its article or ad is still there.
     */
    @Override
    public int getItemPosition(Object object) {
        String tag = ((Fragment) object).getTag();
        // The position is looked up by tag, so an article inserted before a page moves that page
        // one on.
        for (int i = 0; i < getCount(); i++) {
            if (getPageKey(i).equals(tag)) {
                return i;
            }
        }
        return POSITION_NONE;
    }
}
