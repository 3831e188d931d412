/*
 * Stand-in for Google Play services' OnFailureListener (com.google.android.gms.tasks
 * .OnFailureListener), which no registry here serves.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

	void onFailure(Exception e);
}
