package com.obdaro.android.mln.application.roots;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.content.navigation.MlnUri;

/**
 * How the app's screens are rooted. At the front page, a target is reached by starting the
 * launcher activity anew with the target as its open uri; the launcher builds the stack above
 * itself.
 */
public enum RootMode {
    FRONT_PAGE;

    public void launchStackForUri(Context context, MlnUri uri) {
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra(MlnUri.MLN_OPEN_URI_KEY, uri.toString());
        // Clearing the task drops every screen above, so the launcher starts as the root and
        // builds the stack for the uri. CLEAR_TASK only acts together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
