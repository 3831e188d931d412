/*
 * Holds two Guava helpers over categories. One is a predicate that keeps only categories of one
 * numeric type. The other concatenates the subcategory lists of several categories into a single
 * immutable list.
 */
package com.obdaro.android.mln.content;

import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;

/**
 * Helpers over categories.
 */
public class Categories {

    private Categories() {
    }

    /**
     * Matches categories of the given type (Category.TYPE_REGULAR, TYPE_BREAKING_NEWS ...).
     */
    public static Predicate<Category> getTypePredicate(final int type) {
        return new Predicate<Category>() {
            @Override
            public boolean apply(Category category) {
                // A null category never matches, so the predicate can filter lists that hold
                // nulls.
                return category != null && category.getType() == type;
            }
        };
    }

    /**
     * Every subcategory of the categories, in category order.
     */
    public static ImmutableList<Subcategory> accumulateSubcategories(Iterable<Category> categories) {
        // Duplicates are kept: a subcategory listed under two categories appears twice, and an
        // empty input yields an empty list.
        ImmutableList.Builder<Subcategory> builder = ImmutableList.builder();
        for (Category category : categories) {
            builder.addAll(category.getSubcategories());
        }
        return builder.build();
    }
}
