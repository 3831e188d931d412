package com.obdaro.android.mln.session;

/**
 * Counts of the content a user has visited in a session.
 */
public interface MLNMetricCounter {

    /**
     * Counts so far in the current session.
     */
    int getArticlesViewed();

    int getCategoriesVisited();

    int getSubcategoriesVisited();
}
