/*
 * Shows one place's weather in a layout inflated into the widget itself. The constructor finds the
 * five views once, and setWeather fills them from a WeatherLocationData, so it can be called again
 * to refresh. The location line is shown or hidden once, at construction. The icon is loaded by
 * Universal Image Loader's shared instance.
 */
package com.obdaro.android.mln.weather;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.weather.data.WeatherLocationData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The current weather of a place: its name, temperature, conditions with their icon, and the
 * day's high and low.
 */
public class WeatherWidget extends LinearLayout {
    private final TextView mLocation;
    private final TextView mTemperature;
    private final TextView mConditions;
    private final TextView mHighLow;
    private final ImageView mIcon;

    public WeatherWidget(Context context, int layoutId, boolean showLocation) {
        super(context);
        // Inflating with this as the root adds the layout's children to this LinearLayout, so the
        // findViewById calls below can find them. A layout that lacks one of the ids leaves that
        // field null.
        inflate(context, layoutId, this);
        mLocation = (TextView) findViewById(R.id.weatherLocation);
        mTemperature = (TextView) findViewById(R.id.weatherTemperature);
        mConditions = (TextView) findViewById(R.id.weatherConditions);
        mHighLow = (TextView) findViewById(R.id.weatherHighLow);
        mIcon = (ImageView) findViewById(R.id.weatherIcon);
        mLocation.setVisibility(showLocation ? View.VISIBLE : View.GONE);
    }

    public void setWeather(WeatherLocationData data) {
        Context context = getContext();
        // A degree sign followed by the format: F gives °F, and a null format gives a bare degree
        // sign.
        String unit = "\u00b0" + (data.getTemperatureFormat() != null ? data.getTemperatureFormat() : "");
        mLocation.setText(data.getLocationName());
        // A null temperature shows as empty text rather than a lone unit. A temperature of 72 with
        // format F shows 72°F.
        mTemperature.setText(data.getCurrentTemperature() != null ? data.getCurrentTemperature() + unit : "");
        mConditions.setText(data.getConditions());
        mHighLow.setText(context.getString(R.string.weather_high_low,
                String.valueOf(data.getHighTemperature()), String.valueOf(data.getLowTemperature())));
        ImageLoader.getInstance().displayImage(data.getImageUrl(), mIcon);
    }
}
