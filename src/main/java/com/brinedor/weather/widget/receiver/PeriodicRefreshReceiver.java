/*
 * Drives the widget's periodic weather fetch through AlarmManager. scheduleRefresh asks
 * WeatherClientService for data at once, then replaces any existing repeating alarm with one whose
 * PendingIntent starts that service with ACTION_PERIODIC_ALARM. cancelRefresh removes the alarm by
 * building a matching PendingIntent. onReceive handles the same action when it arrives as a
 * broadcast and forwards it as a weather request while the service switch and refresh check allow
 * it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.ServiceSwitch;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * 定时刷新的Alarm
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {


    public static final String ACTION_PERIODIC_ALARM = "com.weather.widget.fox.receiver.action.widget.PERIODIC_ALARM";

    public static final int ONE_SECOND_MS = 1000;
    public static final int ONE_MINUTE_MS = ONE_SECOND_MS * 60;
    public static final int ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    /**
     * ONE_SECOND_MS * 1000 gives 1,000,000 ms, about 16.7 minutes.
     */
    public static final long IDLE_DELAY_MS = ONE_SECOND_MS * 1000;


    @Override
    public void onReceive(Context context, Intent intent) {
        // The two switch checks run before the null check; if any of the three conditions holds,
        // handling ends with no request sent.
        if(!ServiceSwitch.isEnabled() || !AppUtils.isRefreshAllowed(context) || intent == null ){
            return;
        }
        String action = intent.getAction();
        if(action == null){
            return;
        }

        switch (action){
            case ACTION_PERIODIC_ALARM:
                WeatherClientService.startAction(context,"com.weather.widget.foxservice.REQUEST_WEATHER_DAT");

                break;
        }
    }

    public static void scheduleRefresh(Context context) {
        if(!ServiceSwitch.isEnabled()){
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.startAction(context,"com.weather.widget.foxservice.REQUEST_WEATHER_DAT");

        // Request code 0, this service component and this action identify the alarm.
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, and the cancel removes
        // any alarm already set with it, so repeated calls leave one alarm whose countdown
        // restarts from the time of the call.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context,WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        // repeat every 30 minutes
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1800000L,
                1800000L,
                pendingIntent);
    }

    public static void cancelRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Must match scheduleRefresh's request code, component and action for AlarmManager.cancel
        // to find the alarm; FLAG_CANCEL_CURRENT also cancels the previous PendingIntent itself.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                new Intent(context,WeatherClientService.class).setAction(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);

    }
}
