/*
 * Carries the category and subcategory being shown; ViewCategoryActivity posts one on each new
 * selection and checks it against its own subcategory before recording session events.
 */
package com.obdaro.android.mln.bus.subcategory;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;

/**
 * Posted on the content bus when a screen shows a subcategory.
 */
public class SubcategoryVisibleEvent {
    private final Category mCategory;
    private final Subcategory mSubcategory;

    public SubcategoryVisibleEvent(Category category, Subcategory subcategory) {
        mCategory = category;
        mSubcategory = subcategory;
    }

    public Category getCategory() {
        return mCategory;
    }

    public Subcategory getSubcategory() {
        return mSubcategory;
    }
}
