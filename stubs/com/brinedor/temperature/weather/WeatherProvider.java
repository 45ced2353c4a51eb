/*
 * Stand-in for the main weather app (another program): its ContentProvider. It answers the widget's
 * calls with the WeatherSetModel read with Gson from the weather JSON that the run gives it, and
 * with the unit it is given (0 °C, 1 °F).
 */
package com.brinedor.temperature.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;

public class WeatherProvider extends ContentProvider {

    /** The weather JSON; null: nothing yet. */
    public String weatherJson;
    public int temperatureUnit;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (WeatherDataManager.METHOD_CONFIG.equals(method)) {
            result.putParcelable(WeatherDataManager.KEY_DATA, new WeatherConfig(temperatureUnit));
        } else if (WeatherDataManager.METHOD_WEATHER.equals(method) && weatherJson != null) {
            result.putParcelable(WeatherDataManager.KEY_DATA, new Gson().fromJson(weatherJson, WeatherSetModel.class));
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
