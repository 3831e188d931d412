package com.obdaro.android.mln.application;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.adapters.BannerClientAdapter;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdResponse;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdapterState;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.AdNetworkType;
import com.obdaro.android.mln.ads.adagogo.AdagogoAdType;
import com.obdaro.android.mln.ads.adagogo.MLNMetricServiceUtils;
import com.obdaro.android.mln.ads.adapters.AdagogoAdapter;
import com.obdaro.android.mln.ads.adapters.GoogleMediationAdapter;
import com.obdaro.android.mln.application.location.LocationDetectionService;
import com.obdaro.android.mln.bus.subcategory.SubcategoryVisibleEvent;
import com.obdaro.android.mln.content.data.Category;
import com.obdaro.android.mln.content.warden.ContentWarden;
import com.obdaro.android.mln.push.PushUtils;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.android.mln.settings.AppSettings;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A screen that needs the content structure: while resumed it listens on the content bus, and
 * onNavigationAvailable runs each time a structure is there. It names the category and
 * subcategory it shows, which its ad requests ask for, and holds the state of its ads: a banner
 * under its content that rotates between the networks the fill option allows, in-house first.
 */
public abstract class NavigationDependentActivity extends ExpirableActivity implements AdAdvisor {

    /**
     * Set once the content is laid out; before that, showAd only hides.
     */
    private boolean mPreparedForAds = false;
    /**
     * Whether the banner should be showing; onResume shows it again only when it was.
     */
    private boolean mAdShown = false;
    /** The banner under the screen's content, made when an ad first shows. */
    private FrameLayout mBannerFrame;
    /** The networks the banner rotates through, made with the banner. */
    private List<BannerClientAdapter> mBannerAdapters;
    /** The network whose turn is next. */
    private int mBannerTurn = 0;
    /**
     * True from the first request of a rotation until stopRotation, so showAd cannot start a
     * second chain of requests.
     */
    private boolean mRotating = false;
    /** Changes when the rotation stops, so that the answers of a stopped rotation are dropped. */
    private int mRotation = 0;
    /**
     * Turns and answers run here on the main thread, so the banner fields are only touched there.
     */
    private final Handler mBannerHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNextBanner = new Runnable() {
        @Override
        public void run() {
            // Each turn tries every network once before waiting, e.g. 2 tries with both in-house
            // and mediated banners.
            requestBanner(mRotation, mBannerTurn, mBannerAdapters.size());
        }
    };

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
        // A launch at the root of a new task is a start of the app, whose place is detected where
        // the location permission is held and whose settings are checked; so is any screen that
        // finds no content structure yet.
        ContentWarden warden = getContentWarden();
        if (!isExpiring() && (savedInstanceState == null && isTaskRoot() || !warden.isNavigationAvailable())) {
            // Without the fine location permission no detection runs, and the services get the
            // default location instead.
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startService(new Intent(this, LocationDetectionService.class));
            }
            warden.requestSettingsUpdate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isExpiring()) {
            // Skipped while expiring, and onPause skips the unregister the same way, so register
            // and unregister stay paired.
            getContentBus().register(mContentListener);
        }
        // The banner rotates again on return, or goes when the fill option now shows none.
        if (mAdShown) {
            showAd();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isExpiring()) {
            getContentBus().unregister(mContentListener);
        }
        // Stops the banner on every pause but keeps mAdShown, so onResume restarts it.
        stopRotation();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no ad was ever shown.
        if (mBannerAdapters != null) {
            for (BannerClientAdapter adapter : mBannerAdapters) {
                adapter.destroy();
            }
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
        // ImmutableMap.of throws on a null value, so all four ids and names must be non-null.
        return ImmutableMap.of("catId", getCategoryId(), "feedId", getSubcategoryId(),
                "catName", getCategoryName(), "subcatName", getSubcategoryName());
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
                // The real answer replaces the false stored before the dialog.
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
        // Re-read each time, so a fill option changed to NONE hides the banner at the next show.
        mAdShown = mPreparedForAds && getAdNetworkFillOption() != AdNetworkFillOption.NONE;
        if (!mAdShown) {
            hideAd();
            return;
        }
        if (mBannerFrame == null) {
            // The screen's content and the banner under it share the window's content area.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            // Only the first child moves into the column.
            View screen = content.getChildAt(0);
            content.removeView(screen);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1, so the screen takes all the height the banner leaves.
            column.addView(screen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            mBannerFrame = new FrameLayout(this);
            column.addView(mBannerFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            content.addView(column);
            // The networks are fixed when the banner is made; a later change of the fill option
            // reaches only a new activity.
            mBannerAdapters = new ArrayList<>();
            AdNetworkFillOption option = getAdNetworkFillOption();
            if (option.enableAdagogoBanners()) {
                mBannerAdapters.add(new AdagogoAdapter());
            }
            if (option.enableMediatedBanners()) {
                mBannerAdapters.add(new GoogleMediationAdapter());
            }
            for (BannerClientAdapter adapter : mBannerAdapters) {
                adapter.configure();
                adapter.initialize(this);
            }
        }
        mBannerFrame.setVisibility(View.VISIBLE);
        // A running rotation is left alone, so repeated shows do not request twice.
        if (!mRotating) {
            mRotating = true;
            mNextBanner.run();
        }
    }

    protected void hideAd() {
        mAdShown = false;
        stopRotation();
        if (mBannerFrame != null) {
            mBannerFrame.setVisibility(View.GONE);
        }
    }

    private void stopRotation() {
        mRotating = false;
        // Answers still on their way carry the old number and are dropped when they arrive.
        mRotation++;
        mBannerHandler.removeCallbacks(mNextBanner);
    }

    /**
     * Asks the network of the turn for a banner, and on no fill the next ones, up to tries
     * networks. When none fills, the turn's network asks again after its rotation length.
     */
    private void requestBanner(final int rotation, final int turn, final int tries) {
        if (tries == 0) {
            // Every network failed, so this waits the interval of the network whose turn it is and
            // starts again from that same turn. An interval of 30 gives 30000 ms, multiplied as a
            // long.
            mBannerHandler.postDelayed(mNextBanner, mBannerAdapters.get(mBannerTurn).getDisplayInterval() * 1000L);
            return;
        }
        // turn may pass the end of the list while the next networks are tried, and the modulo
        // wraps it, e.g. turn 3 of 2 networks is network 1.
        final BannerClientAdapter adapter = mBannerAdapters.get(turn % mBannerAdapters.size());
        // A network that is not READY counts as a failed try, with no request and no recorded
        // event.
        if (adapter.getState() != AdapterState.READY) {
            requestBanner(rotation, turn + 1, tries - 1);
            return;
        }
        // The request waits for its network, which works on the main thread: it runs in the
        // background, and its answer comes back to the main thread.
        final Callable<AdResponse> request = adapter.makeAdRequest(getAdRequestParams(), getAdRequestLocation().orNull());
        getApplicationExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AdResponse response;
                try {
                    // Any exception counts as an error, that is, no fill.
                    response = request.call();
                } catch (Exception e) {
                    response = AdResponse.ERROR;
                }
                final boolean filled = response == AdResponse.FILLED;
                mBannerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the rotation stopped in the meantime, e.g. on a pause.
                        if (rotation == mRotation) {
                            onBannerAnswer(adapter, filled, rotation, turn, tries);
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the rotation; a filled banner shows for its network's rotation length and is
     * counted as seen, a failure passes the turn to the next network.
     */
    private void onBannerAnswer(BannerClientAdapter adapter, boolean filled, int rotation, int turn, int tries) {
        // Recorded for fills and failures alike.
        getSession().recordEvent(new BannerAdRotationEvent(MobileLocalNews.getClock().timestamp(),
                adapter.getActiveNetworkName(), filled));
        if (!filled) {
            // The in-house network is measured by its own impressions; the others by the MLN metric.
            Optional<AdNetworkType> network = Enums.getIfPresent(AdNetworkType.class, adapter.getActiveNetworkName());
            // Enums.getIfPresent gives absent for names with no AdNetworkType constant, so those
            // networks are not logged.
            if (network.isPresent() && getAdNetworkFillOption().enableBackfillMetrics()) {
                // Category and subcategory ids both "0" mean the front page.
                boolean frontPage = "0".equals(getCategoryId()) && "0".equals(getSubcategoryId());
                MLNMetricServiceUtils.logFailure(this, network.get(),
                        frontPage ? AdagogoAdType.MOBILE_FRONT_BANNER : AdagogoAdType.RETINA_BANNER,
                        getCategoryId(), getSubcategoryId());
            }
            requestBanner(rotation, turn + 1, tries - 1);
            return;
        }
        View ad = adapter.getAdView();
        // A view that is already in the frame is kept, so a refreshed banner from the same network
        // is not removed and added again.
        if (ad.getParent() != mBannerFrame) {
            mBannerFrame.removeAllViews();
            mBannerFrame.addView(ad);
        }
        adapter.onImpression();
        // A fill gives the next network the next turn, e.g. with 2 networks a fill by turn 1 makes
        // the turn 0.
        mBannerTurn = (turn + 1) % mBannerAdapters.size();
        mBannerHandler.postDelayed(mNextBanner, adapter.getDisplayInterval() * 1000L);
    }
}
