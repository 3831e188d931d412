/*
 * Shows one stream ad as a pager page, using the same item view as the article stream. The ad
 * object is passed in newInstance and kept in a field, while the page position goes into the
 * arguments. onCreateView binds the ad and its click handler. onShown reports the ad as visible
 * once the page is both resumed and the user's page, whichever of setUserVisibleHint and onResume
 * happens second.
 */
package com.obdaro.android.mln.articles.web;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.NavigationDependentActivity;
import com.obdaro.android.mln.categoryviewer.articlestream.ArticleStreamItemView;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;

/**
 * A page of the article pager that shows a stream ad between articles, as the article stream
 * shows it; the ad is told when it shows and when it is tapped.
 */
public class InterstitialAdFragment extends Fragment {
    private static final String ARG_POSITION = InterstitialAdFragment.class.getSimpleName() + ".ARG_POSITION";

    private StreamItem mAd;
    private ArticleStreamItemView mView;

    public static InterstitialAdFragment newInstance(StreamItem ad, int position) {
        InterstitialAdFragment fragment = new InterstitialAdFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        // The ad is not stored in the arguments, so a fragment rebuilt from its arguments alone
        // has a null ad and shows the bare layout without a click listener.
        fragment.mAd = ad;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here, because the pager's fragment transaction
        // adds it.
        mView = (ArticleStreamItemView) inflater.inflate(R.layout.categoryviewer_article_stream_item, container, false);
        if (mAd != null) {
            mView.setItem(mAd);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the pager index the adapter gave this page, which is the
                    // article count: after 5 articles, the ad page is at 5.
                    mAd.onClicked(v, getNavigationActivity().getCategoryId(),
                            getNavigationActivity().getSubcategoryId(), getPosition());
                }
            });
        }
        return mView;
    }

    private int getPosition() {
        return getArguments().getInt(ARG_POSITION);
    }

    /** The pager's activity, whose category and subcategory the ad's metrics name. */
    private NavigationDependentActivity getNavigationActivity() {
        return (NavigationDependentActivity) getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the page resumes; in that case onResume reports the ad
        // instead.
        if (isVisibleToUser && isResumed()) {
            onShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onShown();
        }
    }

    private void onShown() {
        // mView is null before onCreateView and after onDestroyView, so a hint outside that span
        // records nothing.
        if (mAd != null && mView != null) {
            mAd.onVisible(mView, getNavigationActivity().getCategoryId(),
                    getNavigationActivity().getSubcategoryId(), getPosition());
        }
    }

    @Override
    public void onDestroyView() {
        // A view holds an ad item only when an ad was bound in onCreateView.
        if (mAd != null) {
            mView.clearItem();
        }
        mView = null;
        super.onDestroyView();
    }
}
