/*
 * onEvent sorts each event by its type into one of four counters, and the getters read them.
 * Events of any other type are ignored.
 */
package com.obdaro.android.mln.session.doapp.analytics;

import com.obdaro.android.mln.session.AdMetricCounter;
import com.obdaro.android.mln.session.MLNMetricCounter;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.android.mln.session.events.view.ArticleViewEvent;
import com.obdaro.android.mln.session.events.view.SubcategoryViewEvent;

/**
 * Counts the articles viewed, categories and subcategories visited and banner ad rotations of a
 * session.
 */
public class CounterRecorder extends BaseEventRecorder implements MLNMetricCounter, AdMetricCounter {
    /**
     * Counters start at 0 and only grow for this recorder's lifetime; nothing here resets them.
     */
    private int mArticlesViewed;
    private int mCategoriesVisited;
    private int mSubcategoriesVisited;
    private int mBannerAdRotations;

    @Override
    public void onEvent(Event event) {
        // The chain of else-ifs counts each event at most once. If an event's class matched two of
        // these types, only the first check would count it.
        if (event instanceof ArticleViewEvent) {
            mArticlesViewed++;
        } else if (event instanceof CategoryOpenEvent) {
            mCategoriesVisited++;
        } else if (event instanceof SubcategoryViewEvent) {
            mSubcategoriesVisited++;
        } else if (event instanceof BannerAdRotationEvent) {
            mBannerAdRotations++;
        }
    }

    @Override
    public int getArticlesViewed() {
        return mArticlesViewed;
    }

    @Override
    public int getCategoriesVisited() {
        return mCategoriesVisited;
    }

    @Override
    public int getSubcategoriesVisited() {
        return mSubcategoriesVisited;
    }

    @Override
    public int getBannerAdRotations() {
        return mBannerAdRotations;
    }
}
