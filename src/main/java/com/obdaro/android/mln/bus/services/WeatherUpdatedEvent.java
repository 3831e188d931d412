package com.obdaro.android.mln.bus.services;

import com.obdaro.android.mln.weather.data.WeatherLocationData;
import com.google.common.base.Optional;

/**
 * Posted on the services bus when the weather of the app's place was fetched; absent when the
 * fetch failed.
 */
public class WeatherUpdatedEvent {
    /**
     * Absent means the fetch failed. The category screen then keeps the weather it already shows.
     */
    private final Optional<WeatherLocationData> mWeatherData;

    public WeatherUpdatedEvent(Optional<WeatherLocationData> weatherData) {
        mWeatherData = weatherData;
    }

    public Optional<WeatherLocationData> getWeatherData() {
        return mWeatherData;
    }
}
