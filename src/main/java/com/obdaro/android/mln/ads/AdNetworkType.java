package com.obdaro.android.mln.ads;

import android.view.View;

import com.admarvel.android.ads.AdMarvelView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.collect.ImmutableSetMultimap;

/**
 * The ad networks the MLN ad metric names, with the view class that shows each network's banner.
 * getValue is the network's id in the metric.
 */
public enum AdNetworkType {
    // The custom event views sit inside the Google views, so they are looked for first.
    ADMARVEL("3", AdMarvelView.class.getName()),
    VERVE("4", com.garrotor.advert.AdView.class.getName()),
    DFP("2", PublisherAdView.class.getName()),
    ADMOB("1", AdView.class.getName()),
    FACEBOOK("5", null);

    private final String value;
    private final String viewClassName;

    AdNetworkType(String value, String viewClassName) {
        this.value = value;
        this.viewClassName = viewClassName;
    }

    public String getValue() {
        return value;
    }

    /**
     * The network whose banner view is in the snapshot (views keyed by class name), or null.
     */
    public static AdNetworkType getAdNetworkTypeFromView(ImmutableSetMultimap<String, View> views) {
        // Declaration order decides the match, since values() keeps it. A snapshot holding both a
        // custom event view and the Google view around it yields the custom network.
        for (AdNetworkType type : values()) {
            // FACEBOOK has no view class, so this method never returns it.
            if (type.viewClassName != null && views.containsKey(type.viewClassName)) {
                return type;
            }
        }
        return null;
    }
}
