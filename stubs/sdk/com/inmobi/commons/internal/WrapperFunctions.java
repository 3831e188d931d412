/*
 * Stand-in for InMobi's WrapperFunctions (com.inmobi.commons.internal.WrapperFunctions), an ad
 * service that is not rebuilt here: the fill-parent layout size for its browser's views.
 */
package com.inmobi.commons.internal;

import android.view.ViewGroup;

public final class WrapperFunctions {

	private WrapperFunctions() {
	}

	public static int getParamFillParent() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
}
