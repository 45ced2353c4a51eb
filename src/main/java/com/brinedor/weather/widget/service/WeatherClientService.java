/*
 * Runs the widget's background jobs as a started service, with each widget click, alarm or data
 * request arriving as an Intent action in onStartCommand. A weather request queries the main app
 * and rebroadcasts the result. Skin, refresh and alarm actions are handed on to WidgetProvider.
 * Body and settings clicks open the main app or the widget list. While the service exists, it also
 * listens for the screen turning on and off.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.PrefsUtil;
import com.brinedor.weather.widget.views.WidgetListActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

public class WeatherClientService extends Service {

    /**
     * Sending this action through startAction makes the service push fresh data as an
     * ACTION_UPDATE_WEATHER broadcast.
     */
    public static final String REQUEST_WEATHER_DAT = "com.weather.widget.foxservice.REQUEST_WEATHER_DAT";
    private static final String SKINS = "skins";

    private ScreenListenerReceiver screenListenerReceiver;

    public static void startAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on/off broadcasts reach only receivers registered at run time, so this receiver
        // lives with the service and onDestroy unregisters it.
        screenListenerReceiver = new ScreenListenerReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenListenerReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenListenerReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts a sticky service, it delivers a null intent; the service stays
        // running and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_STICKY;
        }
        switch (action) {
            case REQUEST_WEATHER_DAT:
                WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(this).getWeatherSetModel();
                // If the main app is missing or returns nothing, no broadcast is sent and the
                // widget keeps what it already shows.
                if (weatherSetModel != null) {
                    sendBroadcast(new Intent("com.weather.widget.fox.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", weatherSetModel));
                }
                break;
            case "com.weather.widget.fox.CLICK_SKIN":
                // The new skin path is stored before the broadcast, so whatever reacts to
                // CLICK_SKIN can already read it.
                storeNextSkin();
                WidgetProvider.sendActionBroadcast(this, action);
                break;
            // The alarm falls through to the refresh click, so both hand their action on to
            // WidgetProvider unchanged.
            case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM:
            case "com.weather.widget.fox.CLICK_REFRESH":
                WidgetProvider.sendActionBroadcast(this, action);
                break;
            case "com.weather.widget.fox.CLICK_WIDGET":
                if (AppUtils.isMainAppInstalled(this)) {
                    new WidgetProvider().openMainApp(this);
                } else {
                    openWidgetList();
                }
                break;
            case "com.weather.widget.fox.CLICK_SETTING":
                openWidgetList();
                break;
        }
        return START_STICKY;
    }

    private void openWidgetList() {
        startActivity(new Intent(this, WidgetListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // the skin after the current one (assets/skins, in turn), copied to a file
    private void storeNextSkin() {
        try {
            String[] skins = getAssets().list(SKINS);
            Arrays.sort(skins);
            String current = new File(PrefsUtil.getString(this, "KEY_LASTEST_WIDGET_BACKGROUND", "")).getName();
            // Sorting the names gives a fixed cycle. A stored name that is not in the list gives
            // indexOf -1 and so index 0. With skins a, b, c and c current, (2 + 1) % 3 = 0 picks a
            // again.
            String next = skins[(Arrays.asList(skins).indexOf(current) + 1) % skins.length];
            // The asset is copied into internal storage, so the preference can hold a file-system
            // path rather than an asset name.
            File file = new File(getFilesDir(), next);
            try (InputStream in = getAssets().open(SKINS + "/" + next)) {
                // REPLACE_EXISTING lets the same skin be copied again when the cycle comes back to
                // it.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            PrefsUtil.putString(this, "KEY_LASTEST_WIDGET_BACKGROUND", file.getAbsolutePath());
        } catch (IOException e) {
            Logger.log("skin not stored: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }
}
