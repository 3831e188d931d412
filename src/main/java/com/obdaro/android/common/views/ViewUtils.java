/*
 * Captures a view tree as an immutable multimap from class name to the views of that class.
 */
package com.obdaro.android.common.views;

import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableSetMultimap;

public class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Every view in the hierarchy below and including the root, keyed by its class name.
	 */
	public static ImmutableSetMultimap<String, View> getViewHierarchySnapshot(ViewGroup root) {
		ImmutableSetMultimap.Builder<String, View> builder = ImmutableSetMultimap.builder();
		addViews(builder, root);
		return builder.build();
	}

	/**
	 * Walks depth-first, root before children; only ViewGroups are descended, and the set multimap
	 * keeps a view once even if it is reached twice.
	 */
	private static void addViews(ImmutableSetMultimap.Builder<String, View> builder, View view) {
		builder.put(view.getClass().getName(), view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addViews(builder, group.getChildAt(i));
			}
		}
	}
}
