/*
 * Builds Guava predicates over subcategories that tolerate null elements. One matches by id and
 * one matches by type, for filtering or finding subcategories in lists.
 */
package com.obdaro.android.mln.content;

import com.obdaro.android.mln.content.data.Subcategory;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;

/**
 * Helpers over subcategories.
 */
public class Subcategories {

    private Subcategories() {
    }

    /**
     * Matches the subcategory whose id equals the given one.
     */
    public static Predicate<Subcategory> getIdPredicate(final String id) {
        return new Predicate<Subcategory>() {
            @Override
            public boolean apply(Subcategory subcategory) {
                // Objects.equal lets a null id match a subcategory whose id is also null.
                return subcategory != null && Objects.equal(id, subcategory.getId());
            }
        };
    }

    /**
     * Matches the subcategories of the given type.
     */
    public static Predicate<Subcategory> getTypePredicate(final Subcategory.SubcategoryType type) {
        return new Predicate<Subcategory>() {
            @Override
            public boolean apply(Subcategory subcategory) {
                // A null subcategory never matches; otherwise the given type's equals decides.
                return subcategory != null && type.equals(subcategory.getType());
            }
        };
    }
}
