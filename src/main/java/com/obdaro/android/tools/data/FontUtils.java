/*
 * Sets bundled fonts on text views, creating each Typeface from its asset path at most once and
 * then reusing it from a static cache keyed by the enum.
 */
package com.obdaro.android.tools.data;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Fonts bundled in the app's assets, loaded once each.
 */
public class FontUtils {

	public enum InternalFont {
		ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf");

		private final String mAssetPath;

		InternalFont(String assetPath) {
			mAssetPath = assetPath;
		}
	}

	/**
	 * Shared by every caller and guarded by the lock on getTypeface.
	 */
	private static final Map<InternalFont, Typeface> sTypefaces = new EnumMap<InternalFont, Typeface>(InternalFont.class);

	private FontUtils() {
	}

	public static void setTypeface(TextView view, InternalFont font) {
		view.setTypeface(getTypeface(view.getContext().getAssets(), font));
	}

	/**
	 * The lookup and the put run under one class lock, so two threads asking for an uncached font
	 * cannot both create it.
	 */
	private static synchronized Typeface getTypeface(AssetManager assets, InternalFont font) {
		Typeface typeface = sTypefaces.get(font);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assets, font.mAssetPath);
			sTypefaces.put(font, typeface);
		}
		return typeface;
	}
}
