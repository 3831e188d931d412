package com.obdaro.android.tools.data;

import android.os.Looper;

public class Preconditions {

	private Preconditions() {
	}

	/**
	 * Throws IllegalStateException when called from a thread other than the main thread.
	 */
	public static void checkOnMainThread() {
		// Looper.myLooper() is null on a thread without a looper, which also differs from the main
		// looper and so throws.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be called on the main thread");
		}
	}
}
