/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging),
 * a push service that is not rebuilt here: register issues a new registration id for the sender
 * id at once, without a server.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return "APA91b-" + senderIds[0] + "-" + UUID.randomUUID();
	}
}
