/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common
 * .ConnectionResult), which no registry here serves: the status code its callers compare.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int SUCCESS = 0;

	private ConnectionResult() {
	}
}
