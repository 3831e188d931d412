package com.obdaro.android.mln.images;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A front page tile: an image loaded from its URL with a title over it. Its height follows its
 * width at the tile ratio.
 */
public class ImageTileView extends FrameLayout {
    /**
     * Tiles are 4 wide to 3 high.
     */
    private static final int RATIO_WIDTH = 4;
    private static final int RATIO_HEIGHT = 3;

    private final TextView mTitle;
    private final ImageView mImage;

    public ImageTileView(Context context, int layoutId, int titleId, int imageId) {
        super(context);
        inflate(context, layoutId, this);
        mTitle = (TextView) findViewById(titleId);
        mImage = (ImageView) findViewById(imageId);
    }

    /**
     * The height of a tile of the given width.
     */
    public static int getApproxHeight(int width) {
        // Multiplies first, so the only rounding is at the end: width 400 gives 300, width 401
        // gives 1203 / 4 = 300.
        return width * RATIO_HEIGHT / RATIO_WIDTH;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void loadImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, mImage);
    }

    /**
     * Subclasses change the height here; onMeasure always applies it.
     */
    protected int getHeightForWidth(int width) {
        return getApproxHeight(width);
    }

    /**
     * Both sizes are exact: the width is the given size whatever its mode, and the height follows
     * from it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeightForWidth(width), MeasureSpec.EXACTLY));
    }
}
