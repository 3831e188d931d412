package com.obdaro.android.mln.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.github.kevinsawicki.http.HttpRequest;
import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.android.mln.content.navigation.MlnUri;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.mln.settings.PushRegistrationId;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

/**
 * Push alerts: the device's registration with the push service and with the push registration
 * URL of the settings, for a user who opted in; incoming messages as notifications that open
 * their mln:// target at the front page.
 */
public class PushUtils {
    private static final String TAG = PushUtils.class.getSimpleName();

    /**
     * The stored registration, absent when there is none or when it was made before the minimum
     * registration date of the settings: such a registration no longer counts and is made anew.
     */
    public static Optional<PushRegistrationId> getRegistrationId(SharedPreferences prefs) {
        // Both times are in milliseconds. A stored time of 0 (none stored) falls below any
        // positive minimum.
        String key = prefs.getString(AppSettings.GCM_PUSH_REG_ID, null);
        long regTime = prefs.getLong(AppSettings.GCM_PUSH_REG_TIME, 0L);
        if (Strings.isNullOrEmpty(key) || regTime < minRegistrationTime(prefs)) {
            return Optional.absent();
        }
        return Optional.of(new PushRegistrationId(key, regTime));
    }

    /**
     * Registers in the background when the user opted in, the settings name the push project and
     * the registration URL, the minimum registration date has passed and no registration counts.
     */
    public static void registerIfNeeded(Context context) {
        final MobileLocalNews app = (MobileLocalNews) context.getApplicationContext();
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(app);
        final String projectId = prefs.getString(AppSettings.ANDROID_PUSH_PROJECT_ID, null);
        final String url = prefs.getString(AppSettings.PUSH_REGISTRATION_URL, null);
        if (!prefs.getBoolean(AppSettings.USER_PUSH_OPTED_IN, false)
                || Strings.isNullOrEmpty(projectId) || Strings.isNullOrEmpty(url)
                || MobileLocalNews.getClock().timestamp() < minRegistrationTime(prefs)
                || getRegistrationId(prefs).isPresent()) {
            return;
        }
        // Both registrations go over the network, so they run off the calling thread.
        app.getSharedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = GoogleCloudMessaging.getInstance(app).register(projectId);
                    int code = HttpRequest.post(url).form(ImmutableMap.of("token", key,
                            "app_id", MobileLocalNews.getAppId(), "platform", "android")).code();
                    // Any code from 400 up counts as refused and stores nothing, so the next call
                    // tries again. Lower codes count as success.
                    if (code >= 400) {
                        Log.w(TAG, "Push registration refused: " + code);
                        return;
                    }
                    // Stored only after both registrations succeed. The stored time lets a later,
                    // higher minimum date invalidate this registration.
                    prefs.edit().putString(AppSettings.GCM_PUSH_REG_ID, key)
                            .putLong(AppSettings.GCM_PUSH_REG_TIME, MobileLocalNews.getClock().timestamp())
                            .commit();
                    Log.d(TAG, "Registered for push: " + key);
                } catch (IOException | HttpRequest.HttpRequestException e) {
                    // Nothing was stored, so a later call retries.
                    Log.w(TAG, "Push registration failed", e);
                }
            }
        });
    }

    /**
     * Shows the message as a notification, unless the user did not opt in. Its tap starts the
     * launcher anew with the message's url as the target to open, as RootMode does.
     */
    public static void showNotification(Context context, PushMessage message) {
        // Checked again at show time, since the user may opt out after registering.
        if (!MobileLocalNews.getSharedPreferences(context).getBoolean(AppSettings.USER_PUSH_OPTED_IN, false)) {
            Log.d(TAG, "Push message dropped: the user did not opt in");
            return;
        }
        // Missing attributes or content leave the target or the text null. Without a URL the
        // launcher opens with no target.
        String url = message.getAttributes() == null ? null : message.getAttributes().getUrl();
        String uuid = message.getAttributes() == null ? null : message.getAttributes().getUuid();
        String title = message.getContent() == null ? null : message.getContent().getTitle();
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (url != null) {
            open.putExtra(MlnUri.MLN_OPEN_URI_KEY, url);
        }
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK starts the
        // launcher anew over whatever task ran.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code and the notification id. The same uuid and URL give the same id, so a
        // repeat replaces the earlier notification and updates its intent. Messages with neither
        // share one id.
        int id = Objects.hashCode(uuid, url);
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(MobileLocalNews.getAppName())
                .setContentText(title)
                .setTicker(title)
                .setContentIntent(tap)
                .setAutoCancel(true)
                .getNotification();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    private static long minRegistrationTime(SharedPreferences prefs) {
        // The setting is in seconds: 1500 gives 1,500,000 ms. Unset gives 0, which sets no
        // minimum.
        return prefs.getLong(AppSettings.PUSH_REGISTER_MIN_DATE_SEC_LONG, 0L) * 1000L;
    }
}
