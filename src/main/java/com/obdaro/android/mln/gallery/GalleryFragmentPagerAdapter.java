/*
 * Page fragments are added and removed through one FragmentTransaction that instantiateItem or
 * destroyItem opens on first need and finishUpdate commits and runs at the end of each pager
 * update pass. setPrimaryItem moves the menu and user-visible hint to the page now shown and
 * records a media open for it. mStarted holds this back until the start position has been the
 * primary page once, so a page reported before that (position 0 while the start is 3) is neither
 * marked shown nor recorded.
 */
package com.obdaro.android.mln.gallery;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.session.MLNSession;
import com.google.common.collect.ImmutableList;

/**
 * The gallery's pages: one ImageGalleryFragment per image media item, in the items' order. A page's
 * fragment is added while the pager holds the page and removed when it lets it go. Each image that
 * comes to show, from the starting one on, is recorded as a media open.
 */
public class GalleryFragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private final ViewImageGalleryActivity mActivity;
	private final Category mCategory;
	private final Subcategory mSubcategory;
	private final ImmutableList<Article.MediaItem> mMediaItems;
	private final int mStartPosition;
	/**
	 * The transaction of the current update pass; null between passes.
	 */
	private FragmentTransaction mTransaction = null;
	/**
	 * Set only through setPrimaryItem; cleared when its page is destroyed.
	 */
	private Fragment mPrimary = null;
	/**
	 * Once true it stays true, because setPrimaryItem only ORs into it.
	 */
	private boolean mStarted = false;

	public GalleryFragmentPagerAdapter(FragmentManager fragmentManager, ViewImageGalleryActivity activity,
			Category category, Subcategory subcategory, ImmutableList<Article.MediaItem> mediaItems, int startPosition) {
		mFragmentManager = fragmentManager;
		mActivity = activity;
		mCategory = category;
		mSubcategory = subcategory;
		mMediaItems = mediaItems;
		mStartPosition = startPosition;
	}

	@Override
	public int getCount() {
		return mMediaItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Opened lazily so every add and remove of one pass share a single commit.
		if (mTransaction == null) {
			mTransaction = mFragmentManager.beginTransaction();
		}
		Bundle arguments = new Bundle();
		arguments.putSerializable(ImageGalleryFragment.ARG_MEDIA_ITEM, mMediaItems.get(position));
		Fragment fragment = new ImageGalleryFragment();
		fragment.setArguments(arguments);
		// New pages start hidden; only setPrimaryItem shows one.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		// The fragment's view appears in the container only once finishUpdate runs the
		// transaction.
		mTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (mTransaction == null) {
			mTransaction = mFragmentManager.beginTransaction();
		}
		mTransaction.remove((Fragment) object);
		// Forgetting a removed primary page means the next primary page counts as a change and the
		// removed fragment is never touched again.
		if (object == mPrimary) {
			mPrimary = null;
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		mStarted |= position == mStartPosition;
		// The pager reports the same primary page repeatedly, so the fragment comparison keeps one
		// open from being recorded many times.
		if (mStarted && fragment != mPrimary) {
			if (mPrimary != null) {
				mPrimary.setMenuVisibility(false);
				mPrimary.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			mPrimary = fragment;
			Article.MediaEntry entry = mMediaItems.get(position).getEntry();
			// A page with no entry or no URL still becomes primary; it just records nothing.
			if (entry != null && entry.getUrl() != null) {
				MLNSession session = mActivity.getSession();
				session.recordEvent(session.getEventFactory().createMediaOpen(mCategory.getName(),
						mSubcategory.getName(), Article.MediaItem.MediaType.IMAGE, entry.getUrl()));
			}
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			// Committing with state loss allowed avoids an exception when the activity's state is
			// already saved. Running the pending transactions at once gives the new pages views
			// before isViewFromObject is asked.
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This stays false for a page until its transaction has run.
		return ((Fragment) object).getView() == view;
	}
}
