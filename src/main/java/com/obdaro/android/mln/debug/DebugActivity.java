/*
 * Shows debugging details: the detected latitude and longitude, the current session id, and the
 * stored push registration token with its registration time. It also wires buttons that start
 * location detection, reread the detected location, and, in test mode only, end the session. All
 * views are looked up and filled once in onCreate. Later taps either reread shared state (the
 * session, the detected location) or hand data to the clipboard, another app or a service. Tapping
 * the session id copies it; tapping the token offers to send the full token as plain text.
 */
package com.obdaro.android.mln.debug;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MLNSessionActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.location.LocationDetectionService;
import com.obdaro.android.mln.push.PushUtils;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.PushRegistrationId;
import com.google.common.base.Optional;

import org.joda.time.format.ISODateTimeFormat;

/**
 * An activity meant to facilitate local testing of the app.
 */
public class DebugActivity extends MLNSessionActivity {
    /**
     * View references assigned in onCreate; the latitude and longitude views are also rewritten
     * later by refreshLocationInfo.
     */
    TextView mLatDisplay;
    TextView mLngDisplay;
    TextView mRunIdDisplay;
    TextView mPushNotificationToken;
    TextView mPushNotificationRegTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_layout);
        mLatDisplay = (TextView) findViewById(R.id.latDisplay);
        mLngDisplay = (TextView) findViewById(R.id.lngDisplay);
        // Must run after the latitude and longitude views are found, because refreshLocationInfo
        // writes into them.
        refreshLocationInfo();
        final MLNSession session = getSession();
        mRunIdDisplay = (TextView) findViewById(R.id.runIdDisplay);
        mRunIdDisplay.setText(session.getSessionId());
        mRunIdDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(final View v) {
                // ClipboardManager and ClipData need Honeycomb, so on older devices a tap does
                // nothing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
                final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The id is read again when tapped rather than reusing the text shown when the
                // screen was built.
                final ClipData clip = ClipData.newPlainText("Session Id", session.getSessionId());
                clipboard.setPrimaryClip(clip);
            }
        });
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        mPushNotificationToken = (TextView) findViewById(R.id.pushNotificationToken);
        mPushNotificationRegTime = (TextView) findViewById(R.id.pushNotificationRegTime);
        // When no registration id is stored, the token views keep their layout defaults, and the
        // registration time keeps its layout visibility.
        final Optional<PushRegistrationId> optId = PushUtils.getRegistrationId(prefs);
        if (optId.isPresent()) {
            String id = optId.get().getKey();
            // long tokens are shown only by their last characters
            final String shownToken;
            // A 20-character token becomes "..." plus its last 10 characters, 13 characters in
            // all, so tokens of 13 or fewer characters are shown whole because shortening would
            // not save space.
            if (id.length() > 13) {
                shownToken = "..." + id.substring(id.length() - 10);
            } else {
                shownToken = id;
            }
            mPushNotificationToken.setText(shownToken);
            // Prints the registration time in the compact ISO basic format, without date or time
            // separators.
            mPushNotificationRegTime.setText(ISODateTimeFormat.basicDateTime().print(optId.get().getRegTime()));
            mPushNotificationRegTime.setVisibility(View.VISIBLE);
            mPushNotificationToken.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Push Token");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
                    // Shares the full token, not the shortened text shown on screen.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, id);
                    startActivity(sendIntent);
                }
            });
        }
        Button updateLocation = (Button) findViewById(R.id.updateLocation);
        updateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(
                        DebugActivity.this,
                        LocationDetectionService.class);
                // Starting the service does not update the displayed coordinates; the refresh
                // button must be pressed to reread the detected location.
                startService(i);
            }
        });
        Button refreshLocation = (Button) findViewById(R.id.refreshLocation);
        refreshLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLocationInfo();
            }
        });
        Button sendMetricsButton = (Button) findViewById(R.id.sendMetrics);
        // Outside test mode the button is hidden and gets no listener.
        if (MobileLocalNews.isInTestMode()) {
            sendMetricsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Log.d("MLN", "Ending session for testing purposes");
                    final Context c = view.getContext();
                    final MLNSession mlnSession = getSession();
                    // Fetches the session again at tap time and ends it with the view's context.
                    mlnSession.end(c);
                }
            });
        } else {
            sendMetricsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows "-999" for both coordinates when no location has been detected yet; otherwise it shows
     * the raw double values.
     */
    private void refreshLocationInfo() {
        final Location loc = MobileLocalNews.getDetectedLocation();
        String lat = loc == null ? "-999" : Double.toString(loc.getLatitude());
        mLatDisplay.setText(lat);
        String lng = loc == null ? "-999" : Double.toString(loc.getLongitude());
        mLngDisplay.setText(lng);
    }

}
