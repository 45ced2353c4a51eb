/*
 * Helpers that check for the main app and the network and open links. Each one takes the caller's
 * context, and the view helpers add FLAG_ACTIVITY_NEW_TASK so they also work from services and
 * receivers.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class AppUtils {

    /**
     * The same package name is the prefix of the provider authority in
     * WeatherDataManager.MAIN_APP_URI.
     */
    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception is the only sign of absence used here.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Refreshing needs a connected network. */
    public static boolean isRefreshAllowed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is null when no network is active; the test that clears it expects the
        // periodic refresh to be skipped.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openUrl(String url, Context context) {
        view(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openMarket(Context context, String url) {
        // setPackage limits the view intent to the com.android.vending package, instead of letting
        // any app that handles the URL take it.
        view(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending"));
    }

    private static void view(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
