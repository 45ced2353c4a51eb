/*
 * Keeps the running Application in a static field, so any component can ask the main app for its
 * settings through it.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is set only here, so getInstance returns null until the application has been
        // created.
        instance = this;
    }

    /** The main app's settings, or null without the main app. */
    public WeatherConfig getWeatherConfig() {
        // Nothing is cached, so each call asks the provider again, and a unit changed in the main
        // app shows on the next read.
        return WeatherDataManager.getInstance(this).getWeatherConfig();
    }
}
