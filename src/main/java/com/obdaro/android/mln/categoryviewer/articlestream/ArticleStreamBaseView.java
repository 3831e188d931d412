package com.obdaro.android.mln.categoryviewer.articlestream;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * A row of the article stream. The subclass measures its children and puts each one's position
 * in its LayoutParams (LayoutParams.setXY); this class lays them out there. It also holds what
 * the rows share: the image options and the placeholder images.
 */
public abstract class ArticleStreamBaseView extends ViewGroup {
    /**
     * Fade length in milliseconds.
     */
    private static final int FADE_DURATION_MS = 300;

    /**
     * Placeholders that an image shows while it loads.
     */
    protected static final int[] STUB_COLORS = {
            R.drawable.stream_stub_1, R.drawable.stream_stub_2, R.drawable.stream_stub_3 };

    /**
     * RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha. EXACTLY scales the
     * decoded image down to the target size.
     */
    protected static final DisplayImageOptions DEFAULT_DISPLAY_OPTS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * For an image the memory cache already holds: the disk cache is left out.
     */
    protected static final DisplayImageOptions MEM_ONLY_DISPLAY_OPTS = new DisplayImageOptions.Builder()
            .cloneFrom(DEFAULT_DISPLAY_OPTS)
            .cacheOnDisk(false)
            .build();

    public ArticleStreamBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so subclasses look them up here and
        // not in the constructor.
        findChildViews();
    }

    /**
     * Looks up the child views once the layout is inflated.
     */
    protected abstract void findChildViews();

    /**
     * The image that the hidden image view of a row without an image keeps.
     */
    protected int getStubImageId() {
        return R.drawable.stream_stub_image;
    }

    /**
     * Binds the row to an item; the subclass shows it in its views.
     */
    public void setItem(StreamItem item) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each visible child is placed at the position set by setXY, at its measured size. The
        // subclass must have done both in onMeasure. Example: x 10, y 20, measured 100 by 50 gives
        // bounds 10, 20, 110, 70. GONE children get no bounds.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params are converted by the generateLayoutParams overloads, which keep width
        // and height and start x and y at 0.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    /**
     * A child's size from the layout, and the position the subclass gives it.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int x;
        int y;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * The view must already be a child of an ArticleStreamBaseView, or the cast throws. The
         * position takes effect at the next layout.
         */
        public static void setXY(View view, int x, int y) {
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            lp.x = x;
            lp.y = y;
        }
    }

    /**
     * Fades an image in when it comes from the network or the disk; from memory it shows at once.
     */
    protected static class FadeDisplayer extends FadeInBitmapDisplayer {
        public FadeDisplayer() {
            // The arguments are duration, animate from network, animate from disk, animate from
            // memory.
            super(FADE_DURATION_MS, true, true, false);
        }
    }
}
