/*
 * Handles a click on an ad. onCreate reads the serialized ad from the launching intent, and for
 * HTML ads it also reads the launch URL. It logs an AD_CLICK and then branches on the ad's display
 * mode. NO_CTA_MODE opens the launch URL, WEB_CTA_ONLY_MODE opens the first click action's URL,
 * and every other mode builds a tab host with one tab per click action. Both direct-open paths use
 * getWebIntent and then finish, while setupTab passes the ad and its action definition to the
 * per-type activity through intent extras.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.cta.AdagogoCallToActionType;
import com.obdaro.android.mln.ads.adagogo.cta.BaseCTAActivity;
import com.obdaro.android.mln.ads.adagogo.cta.CallCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.CouponCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.DownloadCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.EmailCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.FacebookCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.MapCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.TwitterCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.VideoCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.WebsiteCallToAction;
import com.obdaro.android.mln.ads.adagogo.cta.YouTubeCallToAction;
import com.google.common.collect.Iterables;

import java.io.Serializable;
import java.util.List;

public class LauncherActivity extends TabActivity{
    /**
     * Extra keys are prefixed with the class's simple name, giving for example
     * "LauncherActivity:EXTRA_AD_DATA".
     */
    public static final String EXTRA_AD_DATA = LauncherActivity.class.getSimpleName() + ":EXTRA_AD_DATA";
    public static final String EXTRA_LAUNCHED_BY_URL = LauncherActivity.class.getSimpleName() + ":EXTRA_LAUNCHED_BY_URL";
    private AdagogoAd mAd;
    private String mLaunchUrl;

    /**
     * Builds an ACTION_VIEW intent for the link. When the package manager lists any matching
     * activity, the intent is pinned to the first one, so that activity is started directly. When
     * nothing matches, the intent stays implicit.
     */
    public static Intent getWebIntent(Context ctx, String link) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo resolveInfo = Iterables.getFirst(ctx.getPackageManager().queryIntentActivities(i, 0), null);
        if (resolveInfo != null) {
            i.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
        return i;
    }

    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        // Copies the title of the active tab's child activity onto this activity before letting
        // TabActivity handle it.
        setTitle(title);
        super.onChildTitleChanged(childActivity, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchedIntent = getIntent();
        // Without a launching intent there is no ad data to show. The return keeps the rest of
        // onCreate from running after finish().
        if(launchedIntent == null){
            finish();
            return;
        }
        Serializable extra = launchedIntent.getSerializableExtra(EXTRA_AD_DATA);
        if(extra instanceof HTMLAdagogoAd){
            mAd = (AdagogoAd)extra;
            // HTML ads also need the URL that triggered the click, and a missing URL closes the
            // activity.
            mLaunchUrl = launchedIntent.getStringExtra(EXTRA_LAUNCHED_BY_URL);
            if(mAd == null || mLaunchUrl == null){
                finish();
                return;
            }
        } else if( extra instanceof TextAdagogoAd) {
            // Text ads carry no launch URL, so mLaunchUrl stays null for them.
            mAd = (AdagogoAd)extra;
            if(mAd == null){
                finish();
                return;
            }
        }
        // log click call
        AdagogoMetricServiceUtils.logAdagogoClick(getApplicationContext(), mAd, AdagogoCallToActionType.AD_CLICK);

        int mode = mAd.getDisplayMode();
        if(mode == AdagogoAd.NO_CTA_MODE) {
            // NO_CTA mode has nothing but the launch URL to show, so a missing URL, as with a text
            // ad, throws instead of finishing quietly.
            if(mLaunchUrl == null){
                throw new RuntimeException("Cannot display ad(" + mAd.getId() +") with no launch url in NO_CTA mode.");
            }
            this.startActivity(getWebIntent(this, mLaunchUrl));
            // Finishing after handing off to the web activity keeps this activity out of the back
            // stack.
            finish();
        } else if ( mode == AdagogoAd.WEB_CTA_ONLY_MODE){
            // Only the first click action is used in this mode, and its value is treated as the
            // URL. A WEB click is logged in addition to the AD_CLICK above.
            CallToActionDefinition def = mAd.getClickActions().get(0);
            String url = def.getValue();
            AdagogoMetricServiceUtils.logAdagogoClick(getApplicationContext(), mAd, AdagogoCallToActionType.WEB);
            this.startActivity(getWebIntent(this, url));
            finish();
        } else {
            List<CallToActionDefinition> ctaDefs = mAd.getClickActions();
            setTitle(mAd.getCompany());
            setContentView(R.layout.adagogo_tab_host);
            TabHost tabHost = getTabHost();  // The activity TabHost
            TabWidget tabWidget = tabHost.getTabWidget();
            Resources res = getResources();
            Configuration cfg = res.getConfiguration();
            boolean landscape = false;
            // In landscape the tab strip is set to vertical orientation.
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            }
            if (landscape) {
                tabWidget.setOrientation(TabWidget.VERTICAL);
            }
            LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // Tabs are added in the order of the click actions. An action type with no case here
            // adds no tab.
            for(CallToActionDefinition def : ctaDefs){
                switch(def.getType()){
                    case CALL:
                        setupTab(CallCallToAction.class, tabWidget, getString(R.string.call), R.drawable.call, "call", tabHost, li, def);
                        break;
                    case COUPON:
                        setupTab(CouponCallToAction.class, tabWidget, getString(R.string.coupon), R.drawable.coupon, "coupon", tabHost, li, def);
                        break;
                    case MAP:
                        setupTab(MapCallToAction.class, tabWidget, getString(R.string.map), R.drawable.map, "map", tabHost, li, def);
                        break;
                    case EMAIL:
                        setupTab(EmailCallToAction.class, tabWidget, getString(R.string.email), R.drawable.email, "email", tabHost, li, def);
                        break;
                    case FACEBOOK:
                        setupTab(FacebookCallToAction.class, tabWidget, getString(R.string.facebook), R.drawable.facebook, "facebook", tabHost, li, def);
                        break;
                    case TWITTER:
                        setupTab(TwitterCallToAction.class, tabWidget, getString(R.string.twitter), R.drawable.twitter, "twitter", tabHost, li, def);
                        break;
                    case APP_DOWNLOAD:
                        setupTab(DownloadCallToAction.class, tabWidget, getString(R.string.download), R.drawable.download, "download", tabHost, li, def);
                        break;
                    case VIDEO:
                        setupTab(VideoCallToAction.class, tabWidget, getString(R.string.video), R.drawable.video, "video", tabHost, li, def);
                        break;
                    case WEB:
                        setupTab(WebsiteCallToAction.class, tabWidget, getString(R.string.web), R.drawable.web, "web", tabHost, li, def);
                        break;
                    case YOUTUBE:
                        setupTab(YouTubeCallToAction.class, tabWidget, getString(R.string.youtube), R.drawable.youtube, "youtube", tabHost, li, def);
                        break;
                }

            }

            // Selects the first tab added by the loop above.
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * Sets up one tab: an intent to the call-to-action activity class carrying the ad and this
     * definition, plus an inflated indicator view showing the label and icon. tabName becomes the
     * tab spec's tag.
     */
    private void setupTab(final Class<?> c, final ViewGroup vg, final String titleStr, final int iconRes, final String tabName, final TabHost tabHost, final LayoutInflater layoutInflater, final CallToActionDefinition def) {
        // Setup what to render as the content of the tab
        Intent intent = new Intent().setClass(LauncherActivity.this, c);
        // The ad and the definition travel under BaseCTAActivity's extra keys, which are separate
        // from this activity's own keys.
        intent.putExtra(BaseCTAActivity.EXTRA_AD_DATA, mAd);
        intent.putExtra(BaseCTAActivity.EXTRA_CTA_DATA, def);

        // Inflate the tab indicator layout and set the tab label and icon
        View tabIndicator = layoutInflater.inflate(  R.layout.cta_tab_indicator, vg, false);

        // The cta_tab_indicator layout must contain views with the ids title and icon. Otherwise
        // these lookups give null and setText or setImageResource fails.
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(titleStr);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(iconRes);

        // Add the tab, and associate it to its content
        TabHost.TabSpec spec = tabHost.newTabSpec(tabName);
        // The tab content is the activity started from the intent. The indicator is inflated
        // without being attached, because addTab attaches it to the tab widget.
        spec.setContent(intent);
        spec.setIndicator(tabIndicator);
        tabHost.addTab(spec);
    }
}
