package com.obdaro.android.mln.content;

/**
 * Content that can be shared: the link and the title a share sends.
 */
public interface Shareable {

    String getShareLink();

    String getShareTitle();
}
