/*
 * Throttles refreshes on screen-on. A screen-on at least ten minutes after the last accepted one
 * records the current time. It then either restarts the periodic refresh, when the main app is
 * installed, or sends the widget a CLICK_REFRESH broadcast. Screen-off is ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PrefsUtil;

/**
 * 监听手机开关屏事件
 */
public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenListenerReceiver";
    /**
     * 开关屏时获取数据最小间隔
     */
    private static final long MIN_SCREEN_INTERVAL_MS = 1000 * 60 * 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                refreshOnScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    // 亮屏刷新
    private void refreshOnScreenOn(Context context) {
        // The stored time defaults to 0, so the first screen-on refreshes. Example: accepted at t,
        // a screen-on at t + 5 min gives 300,000 < 600,000 and is skipped, while one at t + 11 min
        // refreshes. If the wall clock moves back, the difference goes negative and refreshes are
        // skipped until the stored time plus ten minutes is passed.
        long timeScreenOn = PrefsUtil.getLong(context, "screen_on", 0L);
        long now = System.currentTimeMillis();
        if (now - timeScreenOn < MIN_SCREEN_INTERVAL_MS) {
            //上次刷新在时间范围内 不刷新
            return;
        }else{
            //刷新

            //存储时间
            PrefsUtil.putLong(context,"screen_on",now);


            if (AppUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            } else {
                WidgetProvider.sendActionBroadcast(context, "com.weather.widget.fox.CLICK_REFRESH");
            }
        }
    }

}
