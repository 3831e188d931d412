/*
 * Stand-in for the Verve ad SDK's AdClickedListener (com.garrotor.advert.AdClickedListener), an ad
 * service that is not rebuilt here: the callback for a click on an ad's link.
 */
package com.garrotor.advert;

import android.net.Uri;

public interface AdClickedListener {

	/** True when the app has handled the link itself. */
	boolean onAdClicked(Ad ad, Uri uri);
}
