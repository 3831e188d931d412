package com.obdaro.android.mln.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gallery's pager. A pinch belongs to the PhotoView under the fingers; a pan of a zoomed
 * photo is kept from the pager by the photo itself (its attacher disallows the interception until
 * the photo's edge is reached), so a swipe only turns the page of a photo at its edge.
 */
public class ZoomableImageViewPager extends ViewPager {

	public ZoomableImageViewPager(Context context) {
		super(context);
	}

	public ZoomableImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With two or more fingers down the pager never intercepts, so the pinch stays with the
		// photo.
		if (ev.getPointerCount() > 1) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// ViewPager loses the pointer it tracked when a finger of a pinch lifts.
			return false;
		}
	}
}
