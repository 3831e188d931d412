/*
 * Pages through the images of one article, chosen by the article id in the launching intent. The
 * start position comes from the intent, or from saved state after recreation. The pager is only
 * filled once a subcategory content callback arrives. Then the matching article is looked up by
 * guid, its image media feed a fragment pager adapter, and a slideshow-view event is recorded. If
 * no matching article with images is found, the activity finishes. The selected page is tracked so
 * a later rebuild or a save of state keeps the user's place.
 */
package com.obdaro.android.mln.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class ViewImageGalleryActivity extends ArticleViewBaseActivity implements ViewPager.OnPageChangeListener {

	private static final String CREDIT_SPACING = "\n\n";
	
	private static final String TAG = ViewImageGalleryActivity.class.getSimpleName();
	public static final String EXTRA_ARTICLE_ID = TAG + ".EXTRA_ARTICLE_ID";
	public static final String EXTRA_ITEM_POSITION = TAG + ".EXTRA_ITEM_POSITION";
	
	private ZoomableImageViewPager mGalleryPager;
	private GalleryFragmentPagerAdapter mGalleryPagerAdapter;
	private static final String SS_CURRENT_POSITION = TAG + ".SS_CURRENT_POSITION";
	
	private int initialPosition = 0;
	private String mArticleId = null;
	private Article mArticle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = this.getIntent();
		// Without an intent there is no article id, so the activity finishes.
		if(intent == null) {
			finish();
		}
		else {
			mArticleId = intent.getStringExtra(EXTRA_ARTICLE_ID);
			initialPosition = intent.getIntExtra(EXTRA_ITEM_POSITION, 0);
		}
		// A saved position overrides the intent's; for example, an intent position of 0 and a
		// saved 3 start the pager at 3.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(SS_CURRENT_POSITION)) {
			initialPosition = savedInstanceState.getInt(SS_CURRENT_POSITION);
		}
		// A missing or empty article id also finishes the activity.
		if (Strings.isNullOrEmpty(mArticleId)) {
			finish();
		}
		
		setContentView(R.layout.gallery_pager);
		
		mGalleryPager = (ZoomableImageViewPager)findViewById(R.id.galleryPager);
		mGalleryPager.setOnPageChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mGalleryPager != null) {
			// The pager's current item is stored so that recreation reopens the same image.
			outState.putInt(SS_CURRENT_POSITION, mGalleryPager.getCurrentItem());
		}
	}
	
	@Override
	public void onSubcategoryContentUpdated() {
		// Updated and unchanged content are handled alike: both rebuild the gallery from the
		// current content.
		subcategoryReady();
	}
	
	@Override
	public void onSubcategoryContentUnchanged() {
		subcategoryReady();
	}
	
	private void subcategoryReady(){
		final List<Article> articles = getContent().getArticles();
		
		// Find Article with Matching ID that has Images.
		for (Article article : articles) {
			// Only an article with both the requested guid and an image is taken; the loop does
			// not stop, so if several match, the last one is kept.
			if (Objects.equal(article.getGuid(), mArticleId) && article.hasImage()) {
				mArticle = article;
			}
		}
		
		// Verify Article found and it has images.
		if ((mArticle != null) && mArticle.hasImage()) {
			// Only IMAGE media are passed on, so the pager positions count images alone.
			setupMediaItems(mArticle.getMedia(Article.MediaItem.MediaType.IMAGE));
			
			final MLNSession session = getSession();
			// An event is recorded on every successful rebuild, so each content callback that
			// finds the article records another one.
			final Event event = session.getEventFactory().createImageSlideshowViewEvent(this.getCategory(), this.getSubcategory(), mArticle);
			session.recordEvent(event);
		}
		else {
			// The article is no longer in the content: the gallery ends.
			finish();
		}
	}
	
	protected void setupMediaItems(final Iterable<Article.MediaItem> mediaItems) {
		// preparedForAds runs before the adapter is built and set.
		preparedForAds();
		mGalleryPagerAdapter = new GalleryFragmentPagerAdapter(this.getFragmentManager(), this,
				this.getCategory(), this.getSubcategory(), ImmutableList.copyOf(mediaItems), initialPosition);
		mGalleryPager.setAdapter(mGalleryPagerAdapter);
		// initialPosition (the intent's or saved position, then the image last selected) is given
		// to the adapter and also selected on the pager.
		mGalleryPager.setCurrentItem(initialPosition);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// A later content notice rebuilds the pager at the image the user has reached.
		initialPosition = position;
	}
	
}
