/*
 * A custom layout for a front-page block that shows a rotating feature image, a title, a list of
 * article headlines, a divider and a "more content" label. setSubcategory and setArticles feed the
 * data, and each call to refreshImage picks the next article that has a thumbnail, or falls back
 * to the subcategory image. The image is loaded off-screen into the hidden child of a two-child
 * ViewFlipper, and only when it arrives does the flipper switch over and the matching headline
 * become highlighted. onMeasure and onLayout place the image beside the list in the wide layout
 * and above it in the phone layout, with the list overlapping the image by a set ratio.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.Article;
import com.obdaro.android.mln.content.data.Subcategory;
import com.obdaro.android.tools.data.FontUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.WeakReference;
import java.util.List;

public class FrontPageFeaturedStoriesView extends ViewGroup implements FrontPageFlexibleTextView.OnTextClickedListener {
    private static final int TITLE_ANIMATION_DURATION = 500;
    public static final String TAG = FrontPageFeaturedStoriesView.class.getSimpleName();
    /**
     * Shared base options: cached in memory and on disk, scaled exactly to the target view, and
     * decoded as RGB_565, which has no alpha channel and uses two bytes per pixel. Each load
     * clones these and adds its own displayer.
     */
    private static final DisplayImageOptions mDefaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Sentinel index meaning "the subcategory image, not an article image". It is also passed to
     * setActiveText to clear the headline highlight.
     */
    private static final int CATEGORY_IMAGE = -1;

    /**
     * Lets the title fade in once, on the first non-empty article list, and never again.
     */
    private boolean mAnimateEntry = true;
    /**
     * Forces the first load even though mCurrentImageIndex already equals CATEGORY_IMAGE. Without
     * it, a first request for the category image would be skipped.
     */
    private boolean mFirstImage = true;

    private ImageLoader mImageLoader;
    private int mImageFadeDuration;

    private ViewFlipper mImageFlipper;

    /**
     * Displayer of the load still in flight, or null when none is pending. It is kept so that a
     * newer request or detaching from the window can cancel it.
     */
    private CancelableDisplayer mDisplayer;

    /**
     * Fraction of the image size that the article column overlaps: image width in the wide layout,
     * image height in the phone layout.
     */
    private float mArticleListOverlapRatio;
    private FrontPageFlexibleTextView mArticleListView;

    private TextView mMoreContentView;
    private View mArticleListDividerView;

    private float mHorizontalGradientRatio;
    private View mHorizontalGradientView;

    private float mVerticalGradientRatio;
    private View mVerticalGradientView;

    /**
     * Width divided by height for the whole view, used only when the parent does not fix the
     * height.
     */
    private float mViewRatio;
    private float mImageRatio;

    private TextView mTitleView;

    /**
     * Index last chosen by refreshImage. The next search starts one past it.
     */
    private int mLastRequestedImageIndex = CATEGORY_IMAGE;
    /**
     * Index whose image is actually showing. It is set only when a load completes, so it can lag
     * behind mLastRequestedImageIndex.
     */
    private int mCurrentImageIndex = CATEGORY_IMAGE;
    private ImmutableList<Article> mArticleList = ImmutableList.of();

    private Subcategory mSubcategory;

    private boolean mUseWideLayout;

    /**
     * The listener is held weakly, so the caller must keep its own strong reference or clicks are
     * silently dropped.
     */
    private WeakReference<OnArticleClickListener> wListener = new WeakReference<OnArticleClickListener>(null);

    public interface OnArticleClickListener {
        public void onArticleClick(View v, Article article);
    }

    public FrontPageFeaturedStoriesView(Context context) {
        super(context);
        init(context);
    }

    public FrontPageFeaturedStoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrontPageFeaturedStoriesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets the title and the more-content label to the parent category's name, or clears both for
     * a null subcategory, then re-runs image selection. A non-empty article list later replaces
     * the label with a prefixed version.
     */
    public void setSubcategory(Subcategory subcategory) {
        mSubcategory = subcategory;

        String title = null;
        if (mSubcategory != null) {
            title = subcategory.getParent().getName();
        }
        mTitleView.setText(title);
        mMoreContentView.setText(title);
        refreshImage();
    }

    /**
     * Articles with a null or empty title are dropped. All later indices, including click indices
     * from the list view, refer to this filtered list.
     */
    public void setArticles(List<Article> articles) {
        ImmutableList.Builder<Article> listBuilder = ImmutableList.builder();
        for (Article curr: articles) {
            if (!Strings.isNullOrEmpty(curr.getTitle()))
                listBuilder.add(curr);
        }
        mArticleList = listBuilder.build();

        updateArticles();
    }

    public void setArticleClickListener(OnArticleClickListener listener) {
        wListener = new WeakReference<OnArticleClickListener>(listener);
    }

    /**
     * Inflates with attachToRoot set to true, so the layout's views become direct children that
     * onMeasure and onLayout position themselves. The ratios are stored as float dimension
     * resources and read as raw values through TypedValue.
     */
    private void init(Context context) {
        mImageLoader = ImageLoader.getInstance();
        LayoutInflater.from(context).inflate(R.layout.frontpage_article_list_view, this, true);

        mImageFlipper = (ViewFlipper)findViewById(R.id.articleImage);
        mVerticalGradientView = findViewById(R.id.verticalGradient);
        mHorizontalGradientView = findViewById(R.id.horizontalGradient);
        mTitleView = (TextView)findViewById(R.id.articleTitle);
        mArticleListView = (FrontPageFlexibleTextView)findViewById(R.id.articleList);
        mArticleListDividerView = findViewById(R.id.divider);
        mMoreContentView = (TextView)findViewById(R.id.moreContent);


        FontUtils.setTypeface(mTitleView, FontUtils.InternalFont.ROBOTO_MEDIUM);
        FontUtils.setTypeface(mMoreContentView, FontUtils.InternalFont.ROBOTO_MEDIUM);

        // Stays hidden until updateArticles first receives a non-empty list and fades it in.
        mTitleView.setVisibility(View.GONE);

        mArticleListView.setOnTextClickedListener(this);

        Resources res = getResources();

        TypedValue valueHolder = new TypedValue();
        res.getValue(R.dimen.frontpage_article_list_view_ratio, valueHolder, true);
        mViewRatio = valueHolder.getFloat();

        res.getValue(R.dimen.frontpage_article_list_image_ratio, valueHolder, true);
        mImageRatio = valueHolder.getFloat();

        res.getValue(R.dimen.frontpage_article_list_horiz_gradient_ratio, valueHolder, true);
        mHorizontalGradientRatio = valueHolder.getFloat();

        res.getValue(R.dimen.frontpage_article_list_vert_gradient_ratio, valueHolder, true);
        mVerticalGradientRatio = valueHolder.getFloat();

        res.getValue(R.dimen.frontpage_article_list_image_overlap_ratio, valueHolder, true);
        mArticleListOverlapRatio = valueHolder.getFloat();

        mUseWideLayout = res.getBoolean(R.bool.frontpage_article_list_use_wide_layout);

        mImageFadeDuration = res.getInteger(R.integer.image_fade_duration);

        if (mUseWideLayout)
            configureForWideLayout();
        else
            configureForPhoneLayout();
    }

    /**
     * The wide layout shows the vertical gradient along the image's right edge, where the article
     * column overlaps it.
     */
    private void configureForWideLayout() {
        mVerticalGradientView.setVisibility(View.VISIBLE);
        mArticleListView.setAnimationDirection(FrontPageFlexibleTextView.FROM_RIGHT);
    }

    private void configureForPhoneLayout() {
        mVerticalGradientView.setVisibility(View.GONE);
        mArticleListView.setAnimationDirection(FrontPageFlexibleTextView.FROM_LEFT);
    }

    /**
     * The index comes from the list view's text list, which updateArticles built in the same order
     * as mArticleList.
     */
    @Override
    public void onTextClicked(int index) {
        OnArticleClickListener listener = wListener.get();
        if (listener != null) {
            listener.onArticleClick(this, mArticleList.get(index));
        }
    }

    /**
     * Walks forward cyclically from one past the last requested index over the visible headlines
     * and stops at the first article with a thumbnail. For example, with last = 2 and three
     * visible entries, it tries 0, 1 and then 2. With last = CATEGORY_IMAGE, (-1 + 1) % count
     * starts at 0.
     */
    public void refreshImage() {
        int newImageIndex;
        String url = null;

        int newIndex = mLastRequestedImageIndex;

        if (!mArticleList.isEmpty()) {
            int count = mArticleListView.getVisibleTextCount();

            for (int i = 0; i < count && url == null; ++i) {
                newIndex = (newIndex + 1) % count;
                Article article = mArticleList.get(newIndex);
                url = article.getThumbnailImage();
            }
        }

        // Only a found article updates mLastRequestedImageIndex. Falling back to the category
        // image leaves it alone.
        if (url != null) {
            newImageIndex = newIndex;
            mLastRequestedImageIndex = newImageIndex;
        } else {
            newImageIndex = CATEGORY_IMAGE;

            if (mSubcategory != null) {
                url = mSubcategory.getImageUrl();
            }
        }

        // Skips reloading when the chosen image is already the one on screen, unless nothing has
        // been shown yet.
        if (url != null && (mFirstImage || newImageIndex != mCurrentImageIndex)) {
            mFirstImage = false;

            // Cancelling the older displayer stops a slow earlier load from flipping the view
            // after this newer one.
            if (mDisplayer != null) {
                mDisplayer.cancel();
            }
            mDisplayer = new CancelableDisplayer(this, newImageIndex);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cloneFrom(mDefaultDisplayImageOptions)
                    .displayer(mDisplayer)
                    .build();

            // Loads into whichever of the two flipper children is not displayed, so the current
            // image stays visible until the new bitmap is ready.
            int newImageViewIdx = (mImageFlipper.getDisplayedChild() + 1) % 2;
            ImageView newImageView = (ImageView)mImageFlipper.getChildAt(newImageViewIdx);

            mImageLoader.displayImage(url, newImageView, options);
        }
    }

    /**
     * Cancelling here keeps a load that finishes after detachment from touching the flipper or the
     * list.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mDisplayer != null) {
            mDisplayer.cancel();
            mDisplayer = null;
        }
    }

    /**
     * Runs from the displayer once the bitmap is already set on the hidden child. showNext brings
     * that child forward, and the headline highlight fades with the same duration as the image.
     * The category image highlights no headline.
     */
    private void onImageDisplayed(int imageIndex) {
        mImageFlipper.showNext();

        if (imageIndex != CATEGORY_IMAGE) {
            mArticleListView.setActiveText(imageIndex, mImageFadeDuration);
        }
        mDisplayer = null;

        mCurrentImageIndex = imageIndex;
    }

    /**
     * Rebuilds the headline list and resets the rotation so the next refreshImage starts from the
     * first article.
     */
    private void updateArticles() {
        ImmutableList.Builder<String> textList = ImmutableList.builder();

        for (Article article: mArticleList) {
            textList.add(article.getTitle());
        }
        mArticleListView.setTextList(textList.build());

        int newLastRequestedImageIndex = CATEGORY_IMAGE;
        // An empty list clears the highlight at once. The title stays as it is, and the reset
        // index makes refreshImage fall back to the category image.
        if (mArticleList.isEmpty()) {
            mArticleListView.setActiveText(CATEGORY_IMAGE, 0);
        } else {
            if (mSubcategory != null) {
                Resources res = getResources();
                String moreContentText = res.getString(R.string.fp_article_list_more_content_prefix) + " " + mSubcategory.getParent().getName();
                mMoreContentView.setText(moreContentText);
            }

            String firstArticleImageUrl = mArticleList.get(0).getThumbnailImage();
            int currentIndex = mArticleListView.getActiveTextIndex();
            // When nothing is highlighted and the subcategory picture is the same URL as the first
            // article's thumbnail, article 0 is marked active immediately. The rotation also
            // counts as having reached 0, so refreshImage moves on to the next index instead of
            // loading the same picture again.
            if (mSubcategory != null && currentIndex == CATEGORY_IMAGE) {
                String subcategoryUrl = mSubcategory.getImageUrl();
                if (subcategoryUrl != null && subcategoryUrl.equals(firstArticleImageUrl)) {
                    mArticleListView.setActiveText(0, 0);
                    newLastRequestedImageIndex = 0;
                }
            }

            if (mAnimateEntry) {
                // Keeps the alpha set in the layout as the fade target, then starts the fade from
                // fully transparent after a 250 ms delay.
                final float targetAlpha = mTitleView.getAlpha();
                mTitleView.setAlpha(0.0f);
                mTitleView.setVisibility(View.VISIBLE);

                mTitleView.animate()
                        .setStartDelay(250)
                        .setDuration(TITLE_ANIMATION_DURATION)
                        .alpha(targetAlpha);
            }
            mAnimateEntry = false;
        }

        mLastRequestedImageIndex = newLastRequestedImageIndex;

        refreshImage();
    }

    /**
     * Example: width 1000 with an unfixed height and a view ratio of 2.0 gives a height of 500.
     * The image uses the unpadded size, while the text views use the size inside the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Height not fixed by the parent: derive it from the width and the view ratio.
            desiredHeight = (int)(desiredWidth / mViewRatio);
        }

        int paddedWidth = desiredWidth - getPaddingLeft() - getPaddingRight();
        int paddedHeight = desiredHeight - getPaddingTop() - getPaddingBottom();

        mTitleView.measure(MeasureSpec.makeMeasureSpec(paddedWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(paddedHeight, MeasureSpec.AT_MOST));

        int imageWidth = desiredWidth;
        int imageHeight = desiredHeight;
        int articleListWidth = paddedWidth;
        int articleListHeight = paddedHeight;

        // Wide example: height 500 and image ratio 1.5 give an image 750 wide. An overlap ratio of
        // 0.1 gives 75, so a padded width of 960 leaves 960 - 750 + 75 = 285 for the article
        // column. The phone branch does the same along the height.
        if (mUseWideLayout) {
            imageWidth = (int)(imageHeight * mImageRatio);
            int overlap = (int)(imageWidth * mArticleListOverlapRatio);
            articleListWidth = paddedWidth - imageWidth + overlap;
        } else {
            imageHeight = (int)(imageWidth / mImageRatio);
            int overlap = (int)(imageHeight * mArticleListOverlapRatio);
            articleListHeight = paddedHeight - imageHeight + overlap;
        }

        mImageFlipper.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        mHorizontalGradientView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)(imageHeight * mHorizontalGradientRatio), MeasureSpec.EXACTLY));

        if (mVerticalGradientView.getVisibility() != View.GONE)
            mVerticalGradientView.measure(MeasureSpec.makeMeasureSpec((int)(imageWidth * mVerticalGradientRatio), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));

        // The more-content label and the divider are measured first, and their heights are taken
        // from the column height. The headline list then gets only what is left, as an upper
        // bound.
        mMoreContentView.measure(MeasureSpec.makeMeasureSpec(articleListWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(articleListHeight, MeasureSpec.AT_MOST));

        articleListHeight -= mMoreContentView.getMeasuredHeight();
        mArticleListDividerView.measure(MeasureSpec.makeMeasureSpec(articleListWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(mArticleListDividerView.getLayoutParams().height, MeasureSpec.AT_MOST));

        articleListHeight -= mArticleListDividerView.getMeasuredHeight();
        mArticleListView.measure(MeasureSpec.makeMeasureSpec(articleListWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(articleListHeight, MeasureSpec.AT_MOST));

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Positions are relative to this view, so (0, 0) is its own top-left corner. The image and
     * gradients ignore padding, and only the text column is inset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myLeft = 0;
        int myTop = 0;
        int myRight = myLeft + getMeasuredWidth();
        int myBottom = myTop + getMeasuredHeight();
        int imageWidth = mImageFlipper.getMeasuredWidth();
        int imageHeight = mImageFlipper.getMeasuredHeight();
        
        mImageFlipper.layout(myLeft, myTop, myLeft+imageWidth, myTop+imageHeight);

        // Bottom-aligns the horizontal gradient inside the image, reusing the same height formula
        // as onMeasure.
        int horiz_gradient_top = (imageHeight - ((int)(imageHeight * mHorizontalGradientRatio)));

        mHorizontalGradientView.layout(myLeft, myTop + horiz_gradient_top, myLeft + mHorizontalGradientView.getMeasuredWidth(), myTop + horiz_gradient_top + mHorizontalGradientView.getMeasuredHeight());

        if (mVerticalGradientView.getVisibility() != View.GONE) {
            int vert_gradient_left = (imageWidth - ((int)(imageWidth * mVerticalGradientRatio)));

            mVerticalGradientView.layout(myLeft + vert_gradient_left, myTop, myLeft + vert_gradient_left + mVerticalGradientView.getMeasuredWidth(), myTop + mVerticalGradientView.getMeasuredHeight());
        }

        // From here on, myLeft, myTop, myRight and myBottom mark the padded content area.
        myLeft += getPaddingLeft();
        myTop += getPaddingTop();
        myRight -= getPaddingRight();
        myBottom -= getPaddingBottom();

        int top;
        if (mUseWideLayout) {
            int overlap = (int)(imageWidth * mArticleListOverlapRatio);
            // The column starts where the overlap begins, measured from the view's edge, which
            // replaces the padded left inset.
            myLeft = imageWidth - overlap;

            top = myBottom - mMoreContentView.getMeasuredHeight();
            mMoreContentView.layout(myLeft, top, myLeft + mMoreContentView.getMeasuredWidth(), top + mMoreContentView.getMeasuredHeight());

            top -= mArticleListDividerView.getMeasuredHeight();
            mArticleListDividerView.layout(myLeft, top, myLeft + mArticleListDividerView.getMeasuredWidth(), top + mArticleListDividerView.getMeasuredHeight());

            int articleListHeight = mArticleListView.getMeasuredHeight();
            // The headline list is centred vertically within the padded height, independently of
            // the label and divider pinned to the bottom.
            top = (myBottom - myTop - articleListHeight) / 2;
            mArticleListView.layout(myLeft, top, myLeft+mArticleListView.getMeasuredWidth(), top+articleListHeight);
            top = myBottom - mTitleView.getMeasuredHeight();
            // In the wide layout the title sits at the bottom-left, over the image rather than in
            // the column.
            mTitleView.layout(getPaddingLeft(), top, getPaddingLeft() + mTitleView.getMeasuredWidth(), top + mTitleView.getMeasuredHeight());
        } else {
            // The phone layout stacks upward from the bottom: label, then divider, then headline
            // list, then title.
            top = myBottom - mMoreContentView.getMeasuredHeight();
            mMoreContentView.layout(myLeft, top, myLeft + mMoreContentView.getMeasuredWidth(), top + mMoreContentView.getMeasuredHeight());

            top -= mArticleListDividerView.getMeasuredHeight();
            mArticleListDividerView.layout(myLeft, top, myLeft + mArticleListDividerView.getMeasuredWidth(), top + mArticleListDividerView.getMeasuredHeight());

            int articleListHeight = mArticleListView.getMeasuredHeight();
            top -= articleListHeight;
            mArticleListView.layout(myLeft, top, myLeft+mArticleListView.getMeasuredWidth(), top + articleListHeight);

            top -= mTitleView.getMeasuredHeight();
            mTitleView.layout(myLeft, top, myLeft + mTitleView.getMeasuredWidth(), top + mTitleView.getMeasuredHeight());
        }
    }

    /**
     * BitmapDisplayer that remembers which index it was loading for and drops the result once
     * cancelled. It holds the view weakly so a pending load does not keep the view alive.
     */
    private static class CancelableDisplayer implements BitmapDisplayer {
        private boolean isCanceled = false;
        private final int index;

        private final WeakReference<FrontPageFeaturedStoriesView> wView;

        public CancelableDisplayer(FrontPageFeaturedStoriesView view, int index) {
            this.index = index;
            wView = new WeakReference<FrontPageFeaturedStoriesView>(view);
        }

        public void cancel() {
            isCanceled = true;
        }


        @Override
        public void display(Bitmap loadedBitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // A cancelled load sets no bitmap at all, so the hidden child keeps its previous image
            // and the flipper does not switch.
            if (!isCanceled) {
                ImageView imageView = (ImageView)imageAware.getWrappedView();
                imageView.setImageBitmap(loadedBitmap);

                FrontPageFeaturedStoriesView view = wView.get();
                if (view != null) {
                    view.onImageDisplayed(this.index);
                }
            }
        }
    }
}
