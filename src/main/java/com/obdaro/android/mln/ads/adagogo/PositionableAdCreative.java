package com.obdaro.android.mln.ads.adagogo;

import java.io.Serializable;

/**
 * What an ad shows, with the one-based row it takes in a list of articles.
 */
public abstract class PositionableAdCreative implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int position;

    protected PositionableAdCreative(int position) {
        // Not checked. The parser passes 1 when the answer has no position.
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
