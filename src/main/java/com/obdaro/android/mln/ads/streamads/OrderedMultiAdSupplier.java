package com.obdaro.android.mln.ads.streamads;

import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Asks its suppliers in their order and gives the first item one of them has; the suppliers
 * after it are not asked. Absent when none has one, or when there are no suppliers.
 */
public class OrderedMultiAdSupplier implements AdSupplier {
    private final List<AdSupplier> mSuppliers;

    public OrderedMultiAdSupplier(List<AdSupplier> suppliers) {
        // Copied at construction, so later changes to the caller's list have no effect; copyOf
        // throws on a null supplier.
        mSuppliers = ImmutableList.copyOf(suppliers);
    }

    @Override
    public Optional<StreamItem> get() {
        for (AdSupplier supplier : mSuppliers) {
            Optional<StreamItem> item = supplier.get();
            if (item.isPresent()) {
                return item;
            }
        }
        return Optional.absent();
    }
}
