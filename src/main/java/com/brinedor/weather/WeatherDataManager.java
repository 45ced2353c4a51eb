/*
 * Fetches the main weather app's current weather and settings by calling named methods on its
 * ContentProvider, and returns them as Parcelables. getInstance creates one instance per process
 * on first use. Both getters go through call, which names a provider method and reads the answer
 * from the Bundle it returns.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/** Asks the main weather app through its ContentProvider. */
public class WeatherDataManager {

    /**
     * The authority is the main app's package plus ".provider", the same package that
     * AppUtils.MAIN_APP_PACKAGE names and under which the tests register their provider.
     */
    public static final Uri MAIN_APP_URI = Uri.parse("content://com.brinedor.temperature.weather.provider");
    public static final String METHOD_WEATHER = "getWeatherSetModel";
    public static final String METHOD_CONFIG = "getWeatherConfig";
    public static final String KEY_DATA = "data";

    private static WeatherDataManager instance;

    private final Context context;

    private WeatherDataManager(Context context) {
        // The static instance lives as long as the process, so keeping the application context
        // means it never holds the caller's activity or service.
        this.context = context.getApplicationContext();
    }

    public static synchronized WeatherDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataManager(context);
        }
        return instance;
    }

    public WeatherSetModel getWeatherSetModel() {
        return call(METHOD_WEATHER);
    }

    public WeatherConfig getWeatherConfig() {
        return call(METHOD_CONFIG);
    }

    /** Null when the main app is missing or has nothing. */
    private <T extends Parcelable> T call(String method) {
        try {
            Bundle result = context.getContentResolver().call(MAIN_APP_URI, method, null, null);
            // T is inferred from the caller's return type, so each getter reads the same "data"
            // key as its own class.
            return result == null ? null : result.<T>getParcelable(KEY_DATA);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
