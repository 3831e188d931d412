/*
 * Shows one subcategory's articles in a swipeable pager and keeps the action bar, ads, analytics
 * events and a font-size overlay in step with the selected page. Content arrives through
 * onFirstSubcategoryContentUpdate(), which finds the start position and then calls the int
 * overload to build the adapter and select a page. Page fragments register themselves and receive
 * the content and font-size changes pushed from here. The starting index and mPresentedStart
 * decide when swipe events begin to be recorded. The activity also checks the paywall meter per
 * article and adds or removes the paywall fragment.
 */
package com.obdaro.android.mln.articles.web;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioGroup;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.streamads.AdSupplier;
import com.obdaro.android.mln.ads.streamads.AdagogoStreamAdSupplier;
import com.obdaro.android.mln.ads.streamads.InMobiStreamAdSupplier;
import com.obdaro.android.mln.ads.streamads.OrderedMultiAdSupplier;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.articles.ArticleViewBaseActivity;
import com.obdaro.android.mln.articles.paywall.PaywallFragment;
import com.obdaro.android.mln.content.VersionedSubcategoryContent;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.radio.AudioDashboardFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.MLNEventFactory;
import com.obdaro.android.mln.session.events.generic.PaywallEvent;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.paywall.Paywall;
import com.obdaro.paywall.PaywallResponse;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ViewArticleStreamSetActivity extends ArticleViewBaseActivity
		implements ViewPager.OnPageChangeListener, ArticlePageManager, WebViewArticlePageFragment.PaywallChecker,
		PaywallFragment.PaywallStatusListener {
	protected static final String TAG = ViewArticleStreamSetActivity.class
			.getSimpleName();
	/**
	 * Key under which the current pager index is saved; onCreate reads it back as the starting
	 * index when the activity is recreated.
	 */
	protected static final String SS_CURRENT_INDEX_KEY = TAG + ".SS_CURRENT_ARTICLE_ID_KEY";
	public static final String PAYWALL_FRAGMENT_TAG = TAG + ".PAYWALL_FRAGMENT_TAG";

	private ViewPager mArticlePager;
	private ArticleFragmentPagerAdapter mArticlePagerAdapter;

	private RadioGroup fontSizeOverlay = null;
	private List<View> visibleOverlays = new ArrayList<View>(1);


	/**
	 * Article pages registered through registerArticlePage; they receive content, font-size
	 * changes and back-press queries.
	 */
	private List<ArticlePage> pages = Lists.newArrayList();


	/**
	 * Guid of the article to open first, taken from the launching intent; left absent when the
	 * activity is restored from saved state.
	 */
	private Optional<String> mStartingArticleGuid = Optional.absent();
	private int mCurrentIndex = 0;
	private int mStartingIndex = 0;

	/**
	 * Becomes true once the pager has shown the starting index; until then page changes are not
	 * recorded as swipes.
	 */
	private boolean mPresentedStart = false;

	@Override
	public void onBackPressed() {
		{
			// The audio dashboard gets the first chance to consume back; only if it does not do
			// the registered pages get asked.
			boolean handled = false;
			final FragmentManager fm = getFragmentManager();
			Preconditions.checkNotNull(fm, "Wasn't able to retrieve the fragment manager");
			final Fragment fragment = fm.findFragmentByTag(getString(R.string.audio_dashboard));
			if (fragment != null && fragment instanceof AudioDashboardFragment) {
				handled = ((AudioDashboardFragment) fragment).onBackPressed();
			}

			if (!handled) {
				boolean callSuper = true;
				if (!this.pages.isEmpty()) {
					// No break: every registered page is asked, and any one returning true stops
					// the default back behaviour.
					for(ArticlePage articlePage: this.pages) {
						if (articlePage.shouldOverrideBackPressed()) {
							callSuper = false;
						}
					}
				}
				if (callSuper) {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * Paired with onChildGoingFullScreen so a full-screen child can hide the action bar and bring
	 * it back.
	 */
	public void onChildEndingFullScreen() {
		getActionBar().show();
	}

	public void onChildGoingFullScreen() {
		getActionBar().hide();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh launch takes the starting article from the target URI extra; a restore ignores
		// the guid and reuses the saved index instead.
		if (savedInstanceState == null) {
			final Intent i = getIntent();
			final MlnUri targetUri = (MlnUri) i.getSerializableExtra(EXTRA_TARGET_URI);
			if (targetUri != null && targetUri.getArticleGuid().isPresent()) {
				mStartingArticleGuid = Optional.of(targetUri.getArticleGuid().get());
			} else {
				mStartingArticleGuid = Optional.<String> absent();
			}
		} else {
			mStartingArticleGuid = Optional.<String> absent();
			mStartingIndex = savedInstanceState.getInt(SS_CURRENT_INDEX_KEY);
		}

		setContentView(R.layout.article_pager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);

		mArticlePager = (ViewPager) findViewById(R.id.articlePager);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Share is offered only when the pager's current item falls inside the article list and
		// that article has a non-empty share link.
		final int i = mArticlePager.getCurrentItem();
		final List<Article> articles = getContent().getArticles();
		if (i < articles.size()) {
			final Article article = Iterables.get(articles, i);
			final String link = article.getShareLink();
			if (!Strings.isNullOrEmpty(link)) {
				// The Adjust Text item's order is one more, so that it sorts after Share.
				menu.add(0, 0, Menu.CATEGORY_SECONDARY, "Share")
						.setIcon(R.drawable.ic_social_share).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM);

			}
		}

		// Both items use id 0, so onOptionsItemSelected tells them apart by title rather than by
		// id.
		menu.add(0, 0, Menu.CATEGORY_SECONDARY + 1, "Adjust Text")
				.setIcon(R.drawable.size_text_btn).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed = true;
		// Matching is on the titles set in onCreateOptionsMenu, so a change to either title string
		// must be made in both places.
		if ("Adjust Text".equals(item.getTitle())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFontSizeOverlay();
				}
			});
		} else if ("Share".equals(item.getTitle())) {
			int i = mArticlePager.getCurrentItem();

			final Article article = Iterables.get(getContent().getArticles(), i);
			Intent chooser = getShareIntent(article);
			startActivity(chooser);
		} else {
			// Home finishes the activity but still reports the item as not consumed.
			if (android.R.id.home == item.getItemId()) {
				finish();
			}
			consumed = false;
		}
		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isExpiring()) {
		}
	}

	/**
	 * Called with the starting index once content is available; the adapter is built only on the
	 * first call, starting with an empty list that swapArticles then fills.
	 */
	protected void onFirstSubcategoryContentUpdate(int currentIndex) {
		if (mArticlePagerAdapter == null) {
			setupArticleAdapter();
			// The article-set open event is recorded only while the starting item has not yet been
			// presented, so it is not logged again after the start is reached.
			if (!hasPresentedStartingItem()) {
				final MLNSession session = getSession();
				final MLNEventFactory eventFactory = session.getEventFactory();
				final Event event = eventFactory.createArticleSetOpenEvent(
						getCategory(), getSubcategory());
				session.recordEvent(event);
			}
		}
		mArticlePagerAdapter.swapArticles(getContent().getArticles());
		// The listener is attached before setCurrentItem so a jump to a non-zero index reaches
		// onPageSelected, which updates the index; index 0 is set directly instead.
		mArticlePager.setOnPageChangeListener(this);
		if (currentIndex == 0) {
			setCurrentIndex(0);
		} else {
			mArticlePager.setCurrentItem(currentIndex);
		}
		// Pages registered before content arrived get it here; later pages get it in
		// registerArticlePage.
		notifyPagesOfContent();
		preparedForAds();
	}

	private void setupArticleAdapter() {
		mArticlePagerAdapter = new ArticleFragmentPagerAdapter(this
				.getFragmentManager(), this, getCategory(),
				getSubcategory(),
				ImmutableList.<Article> of(), getCurrentIndex());

		mArticlePager.setAdapter(mArticlePagerAdapter);
	}

	@Override
	public void onPageScrolled(final int position,
							   final float positionOffset,
							   final int positionOffsetPixels) {
		// nothing to handle here
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		// nothing to handle here
	}

	@Override
	public void onPageSelected(final int position) {
		// Swipes count only after the starting article has been shown, so the initial jump to the
		// start page is not logged as a swipe.
		if (hasPresentedStartingItem()) {
			final MLNSession session = getSession();
			final Event event = session.getEventFactory()
					.createArticleSwipeEvent();
			session.recordEvent(event);
		}

		final Fragment selectedFragment = mArticlePagerAdapter
				.getItem(position);
		final ActionBar actionBar = getActionBar();
		// An interstitial ad page hides the banner ad and the action bar and leaves the current
		// article index unchanged; any other page restores both and records its position.
		if (selectedFragment instanceof InterstitialAdFragment) {
			hideAd();
			if (actionBar != null) {
				actionBar.hide();
			}
		} else {
			setCurrentIndex(mArticlePager.getCurrentItem());
			showAd();
			if (actionBar != null && !actionBar.isShowing()) {
				actionBar.show();
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!visibleOverlays.isEmpty()) {
			for (final View view : visibleOverlays) {
				view.setVisibility(View.GONE);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void registerArticlePage(final ArticlePage page) {
		// Duplicate registrations are ignored, and a page that registers after content has loaded
		// receives it at once.
		if (!this.pages.contains(page)) {
			this.pages.add(page);

			final VersionedSubcategoryContent content = getContent();
			if (!content.isEmpty()) {
				final Subcategory subcategory = getSubcategory();
				page.setContent(subcategory, content);
			}
		}
	}

	private void notifyPagesOfContent() {
		final VersionedSubcategoryContent content = getContent();
		if (!content.isEmpty() && !this.pages.isEmpty()) {
			final Subcategory subcategory = getSubcategory();
			for (final ArticlePage page : this.pages) {
				page.setContent(subcategory, content);
			}
		}
	}

	private void showFontSizeOverlay() {
		final View shield = findViewById(R.id.overlayShield);
		// The stub is inflated on first use only; later calls just make the inflated radio group
		// visible again.
		if (fontSizeOverlay == null) {
			final ViewStub dispOptStub = (ViewStub) findViewById(R.id.displayOptionStub);
			fontSizeOverlay = (RadioGroup) dispOptStub.inflate();
		} else {
			fontSizeOverlay.setVisibility(View.VISIBLE);

		}
		final SharedPreferences prefs = MobileLocalNews
				.getSharedPreferences(this);

		final int initialSize = prefs.getInt(
				AppSettings.ARTICLE_FONT_SIZE_INDEX, AppSettings.DEFAULT_ARTICLE_FONT_SIZE_INDEX);
		int selectedButtonId;
		// Stored indices 0 to 4 map to buttons size1 to size5; any other value, such as 7, selects
		// size3, the button for index 2.
		switch (initialSize) {
			case 0:
				selectedButtonId = R.id.size1;
				break;
			case 1:
				selectedButtonId = R.id.size2;
				break;
			case 2:
				selectedButtonId = R.id.size3;
				break;
			case 3:
				selectedButtonId = R.id.size4;
				break;
			case 4:
				selectedButtonId = R.id.size5;
				break;
			default:
				selectedButtonId = R.id.size3;
				break;
		}

		fontSizeOverlay.check(selectedButtonId);
		fontSizeOverlay
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final RadioGroup group,
												 final int checkedId) {
						int selectedSize;
						// Reverse of the mapping above: the checked button is stored as its index,
						// so picking size5 saves 4, and each registered page is told the new
						// index.
						switch (checkedId) {
							case R.id.size1:
								selectedSize = 0;
								break;
							case R.id.size2:
								selectedSize = 1;
								break;
							case R.id.size3:
								selectedSize = 2;
								break;
							case R.id.size4:
								selectedSize = 3;
								break;
							case R.id.size5:
								selectedSize = 4;
								break;
							default:
								selectedSize = 2;
						}
						final SharedPreferences.Editor edit = prefs.edit();
						edit.putInt(AppSettings.ARTICLE_FONT_SIZE_INDEX,
								selectedSize);
						edit.commit();
						for (final ArticlePage page : pages) {
							page.setFontSizeIndex(selectedSize);
						}
					}
				});

		// Tapping the shield hides both the overlay and the shield; the overlay comes back only
		// through the Adjust Text item.
		shield.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				fontSizeOverlay.setVisibility(View.GONE);
				shield.setVisibility(View.GONE);
			}
		});

		shield.setVisibility(View.VISIBLE);
	}

	@Override
	public void unregisterArticlePage(final ArticlePage page) {
		// Removing a page that was never registered does nothing.
		if (this.pages.contains(page)) {
			this.pages.remove(page);
		}
	}

	private void findStart() {
		int startingIndex = -1;
		final VersionedSubcategoryContent content = getContent();
		final List<Article> articles = content.getArticles();
		// With a guid, a linear search finds its position; if the guid is not in the list the
		// activity finishes, and the index still falls back to 0.
		if (mStartingArticleGuid.isPresent()) {
			final String startId = mStartingArticleGuid.get();
			for (int i = 0; i < articles.size(); i++) {
				final Article a = articles.get(i);
				if (startId.equals(a.getGuid())) {
					startingIndex = i;
					break;
				}
			}
			if (startingIndex == -1) {
				Log.d(TAG, "we will never find the article so we should finish");
				if (getContent() != null) {
					Log.d(TAG, "content xsum: " + getContent().getChecksum());
					Log.d(TAG, "content xsum: "
							+ getContent().getUpdateTime());
					Log.d(TAG,
							"first story: "
									+ getContent().getArticles()
									.get(0).getGuid());
				}

				finish();
			}
		} else {

			// Without a guid, the search looks for an article whose guid is "0".
			final String lookingForFirstArticle = mStartingArticleGuid.or("0");
			for (int i = 0; i < articles.size(); i++) {
				final Article a = articles.get(i);
				if (a.getGuid().equals(lookingForFirstArticle)) {
					startingIndex = i;
					break;
				}
			}
		}
		// Clamps the not-found value of -1 to 0 so the pager always starts on a valid first
		// position.
		startingIndex = Math.max(0, startingIndex);
		mCurrentIndex = startingIndex;
		mStartingIndex = startingIndex;
	}

	/**
	 * Besides storing the index, this marks the start as presented the first time the index equals
	 * mStartingIndex while articles exist; once true the flag is never reset. For a start of 3, a
	 * call with 0 leaves it false and a later call with 3 sets it.
	 */
	protected void setCurrentIndex(final int i) {
		mCurrentIndex = i;
		if (!mPresentedStart) {
			final VersionedSubcategoryContent content = getContent();
			if (!content.getArticles().isEmpty()) {
				Log.d(TAG,
						"Starting index: " + mStartingArticleGuid.or("unset")
								+ ", current:" + mCurrentIndex);
				mPresentedStart = i == mStartingIndex;
			} else {
				Log.d(TAG, "Empty article set");
			}
		}
	}

	protected boolean hasPresentedStartingItem() {
		return mPresentedStart;
	}

	protected int getCurrentIndex() {
		return mCurrentIndex;
	}

	protected int getStartingIndex() {
		return mStartingIndex;
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// used if article guid not present
		outState.putInt(SS_CURRENT_INDEX_KEY, mCurrentIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected final void onFirstSubcategoryContentUpdate() {
		// The starting guid is looked up only when both articles and a guid exist; otherwise
		// mStartingIndex keeps its restored value or 0.
		super.onFirstSubcategoryContentUpdate();
		final VersionedSubcategoryContent content = getContent();
		final List<Article> articles = content.getArticles();
		if (!articles.isEmpty() && mStartingArticleGuid.isPresent()) {
			findStart();
		}

		onFirstSubcategoryContentUpdate(mStartingIndex);
	}

	/**
	 * Builds an ordered supplier over two ad networks when article-list ads are enabled in the
	 * fill option, and over an empty list otherwise.
	 */
	AdSupplier createAdGenerator() {
		final AdNetworkFillOption adNetworkFillOption = this
				.getAdNetworkFillOption();
		List<AdSupplier> allAdGenList = ImmutableList.of();
		if (adNetworkFillOption.enableArticleListAds()) {
			final AdSupplier adagogoGen = new AdagogoStreamAdSupplier(this,
					this, getApplicationExecutor());
			final AdSupplier inMobiGen = new InMobiStreamAdSupplier(this);
			allAdGenList = ImmutableList.of(adagogoGen, inMobiGen);
		}

		return new OrderedMultiAdSupplier(allAdGenList);
	}

	@Override
	public void checkPaywall(String guid) {
		MLNSession session = MLNSession.getExistingInstance(this);
		Paywall paywall = session.getPaywall();
		// Nothing happens unless a paywall exists and is enabled; the request result then decides
		// between logging access and showing the paywall.
		if (paywall != null && paywall.getStatus().isPaywallEnabled()) {
			PaywallResponse response = paywall.requestItemAccess(guid);
			response.getMeterStatus();
			PaywallResponse.Result result = response.getRequestResult();
			if (PaywallResponse.Result.ALLOWED_BY_METER.equals(result)) {
				Log.d(TAG, "Paywall meter allowed access to " + guid);
			} else if (PaywallResponse.Result.DENIED_BY_METER.equals(result)) {
				// audit the event/mln message
				final PaywallEvent event = new PaywallEvent(MobileLocalNews
						.getClock().timestamp(), PaywallEvent.Status.LIMIT);
				session.recordEvent(event);
				// show the paywall fragment/dialog
				Log.d(TAG, "PayWall meter denied access to " + guid);
				FragmentTransaction tx = getFragmentManager()
						.beginTransaction();
				PaywallFragment paywallFragment = PaywallFragment.newInstance();
				tx.add(R.id.paywallRoot, paywallFragment);
				tx.commit();
			} else {
				Log.d(TAG,
						"Paywall allowed access to already viewed article "
								+ guid);
			}
		}
	}

	@Override
	public void onPaywallDismissed(PaywallFragment fragment) {
		FragmentTransaction tx = getFragmentManager().beginTransaction();
		tx.remove(fragment);
		tx.commit();
	}
}
