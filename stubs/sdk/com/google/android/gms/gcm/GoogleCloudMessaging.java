/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * a push service that is not rebuilt here: register issues at once, without a server, the
 * registration id of this app for the sender id (the same id each time).
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		// Only the first sender id is used, where the real call registers them all.
		String app = mContext.getPackageName() + ":" + senderIds[0];
		return "APA91b-" + senderIds[0] + "-" + UUID.nameUUIDFromBytes(app.getBytes(StandardCharsets.UTF_8));
	}
}
