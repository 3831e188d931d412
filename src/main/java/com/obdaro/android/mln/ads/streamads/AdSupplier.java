/*
 * A Guava Supplier whose get() yields a stream ad item, or absent.
 */
package com.obdaro.android.mln.ads.streamads;

import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;

public interface AdSupplier extends Supplier<Optional<StreamItem>> {
}
