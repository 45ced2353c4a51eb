/*
 * Sends debug messages to logcat under the single tag WeatherWidget, so the widget's logs can be
 * filtered together.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "WeatherWidget";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
