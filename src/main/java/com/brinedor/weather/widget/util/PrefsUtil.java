/*
 * Wraps one private preferences file for the widget, fetching it by name on every call, so callers
 * need only a context.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The widget's own SharedPreferences. */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // Every helper here shares this file name, and the tests write into it too, for example
        // the "screen_on" time.
        return context.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right afterwards already sees the new value.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
