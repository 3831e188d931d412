package com.obdaro.android.mln.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.content.data.PushMessage;

import java.io.IOException;

/**
 * Receives the push service's messages (the manifest names it for their broadcast): the data's
 * "content" and "attributes" JSON become a PushMessage that shows as a notification.
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * A message whose JSON cannot be read is logged and dropped, and no notification shows.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PushMessage message = new PushMessage(intent.getStringExtra("content"), intent.getStringExtra("attributes"));
            PushUtils.showNotification(context, message);
        } catch (IOException e) {
            Log.w(PushReceiver.class.getSimpleName(), "Unreadable push message", e);
        }
    }
}
