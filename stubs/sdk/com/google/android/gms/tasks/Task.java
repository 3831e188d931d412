/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task), which no registry
 * here serves: the stand-ins' requests complete at once and succeed, so a failure listener is
 * never called.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return this;
	}
}
