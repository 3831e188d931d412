package com.obdaro.android.mln.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.bus.subcategory.SubcategoryVisibleEvent;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.obdaro.android.mln.push.PushUtils;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

/**
 * A screen that needs the content structure: while resumed it listens on the content bus, and
 * onNavigationAvailable runs each time a structure is there. It names the category and
 * subcategory it shows, which its ad requests ask for, and holds the state of its ads.
 */
public abstract class NavigationDependentActivity extends ExpirableActivity implements AdAdvisor {

    private boolean mPreparedForAds = false;
    private boolean mAdShown = false;

    /**
     * Otto finds the subscribers of a registered object's own class only, so the screen listens
     * through this object.
     */
    private final Object mContentListener = new Object() {
        @Subscribe
        public void onNavigation(ContentWarden.NavigationEvent event) {
            onNavigationAvailable();
        }

        @Subscribe
        public void onSubcategoryVisible(SubcategoryVisibleEvent event) {
            processSubcategoryVisibleEvent(event);
        }
    };

    public abstract String getCategoryId();

    public abstract String getCategoryName();

    public abstract String getSubcategoryId();

    public abstract String getSubcategoryName();

    public abstract void processSubcategoryVisibleEvent(SubcategoryVisibleEvent event);

    /**
     * Runs on the main thread whenever the content structure is there: at resume when it is
     * already, and each time a new one arrives.
     */
    protected abstract void onNavigationAvailable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch at the root of a new task is a start of the app, whose settings are checked;
        // so is any screen that finds no content structure yet.
        ContentWarden warden = getContentWarden();
        if (!isExpiring() && (savedInstanceState == null && isTaskRoot() || !warden.isNavigationAvailable())) {
            warden.requestSettingsUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isExpiring()) {
            getContentBus().register(mContentListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isExpiring()) {
            getContentBus().unregister(mContentListener);
        }
    }

    private MobileLocalNews getApp() {
        return (MobileLocalNews) getApplication();
    }

    public Bus getContentBus() {
        return getApp().getContentBus();
    }

    public Bus getServicesBus() {
        return getApp().getServicesBus();
    }

    public ContentWarden getContentWarden() {
        return getApp().getContentWarden();
    }

    public List<Category> getCurrentCategories() {
        return getContentWarden().getCategories();
    }

    @Override
    public Map<String, String> getAdRequestParams() {
        return ImmutableMap.of("catId", getCategoryId(), "feedId", getSubcategoryId());
    }

    @Override
    public Optional<Location> getAdRequestLocation() {
        return Optional.fromNullable(MobileLocalNews.getDetectedLocation());
    }

    public AdNetworkFillOption getAdNetworkFillOption() {
        return AppSettings.getAdOption(this);
    }

    /**
     * Asks once for the user's consent to push alerts, when the settings name a push project, and
     * registers for push once the user consents.
     */
    protected void launchUserPopups() {
        PushUtils.registerIfNeeded(this);
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        if (Strings.isNullOrEmpty(prefs.getString(AppSettings.ANDROID_PUSH_PROJECT_ID, null))
                || prefs.contains(AppSettings.USER_PUSH_OPTED_IN)) {
            return;
        }
        // Stored before the answer, so the question is asked only once.
        prefs.edit().putBoolean(AppSettings.USER_PUSH_OPTED_IN, false).commit();
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean optIn = which == DialogInterface.BUTTON_POSITIVE;
                prefs.edit().putBoolean(AppSettings.USER_PUSH_OPTED_IN, optIn).commit();
                MLNSession session = getSession();
                session.recordEvent(session.getEventFactory().createPushOptEvent(0, optIn ? 1 : 0));
                PushUtils.registerIfNeeded(NavigationDependentActivity.this);
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(MobileLocalNews.getAppName())
                .setMessage("Get breaking news alerts?")
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .show();
    }

    /**
     * The screen's content is laid out, so its ads may show.
     */
    protected void preparedForAds() {
        mPreparedForAds = true;
        showAd();
    }

    protected void showAd() {
        mAdShown = mPreparedForAds && getAdNetworkFillOption() != AdNetworkFillOption.NONE;
    }

    protected void hideAd() {
        mAdShown = false;
    }
}
