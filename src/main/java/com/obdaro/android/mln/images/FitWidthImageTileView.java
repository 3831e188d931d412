package com.obdaro.android.mln.images;

import android.content.Context;

/**
 * A tile that fills the width it is given, with a height set by its own ratio.
 */
public class FitWidthImageTileView extends ImageTileView {
    /**
     * Zero means no ratio of its own, and the base tile ratio applies.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public FitWidthImageTileView(Context context, int layoutId, int titleId, int imageId) {
        super(context, layoutId, titleId, imageId);
    }

    /**
     * Width to height, e.g. 16 and 9.
     */
    public void setRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected int getHeightForWidth(int width) {
        // Multiplies before dividing: ratio 16 by 9 at width 320 gives 180, and integer division
        // rounds down.
        return mRatioWidth > 0 ? width * mRatioHeight / mRatioWidth : super.getHeightForWidth(width);
    }
}
