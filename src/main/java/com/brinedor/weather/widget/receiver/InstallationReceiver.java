/*
 * Reacts to package install and removal broadcasts, acting only when the package named in the
 * intent's data URI is the main weather app. An install sends INSTALLED_MAINAPP so WidgetProvider
 * binds its settings and main-app clicks, and, if AppUtils reports the app installed, opens it and
 * starts the periodic refresh; a removal sends REMOVE_MAINAPP so the widget falls back to its logo
 * and its own click handling.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.AppUtils;

public class InstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package as a "package:" data URI; without data there is no
        // name to compare, so the intent is dropped.
        if(intent == null || intent.getData() == null){
            return;
        }
        String action = intent.getAction();
        String  packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case "android.intent.action.PACKAGE_ADDED" :
                if("com.brinedor.temperature.weather".equals(packageName)){
                                Logger.log("激活天气主app");
                                WidgetProvider.sendActionBroadcast(context,"com.weather.widget.fox.INSTALLED_MAINAPP");

                    if(AppUtils.isMainAppInstalled(context)){
                        try {
                            // getLaunchIntentForPackage can return null, and the exception
                            // addFlags then throws is swallowed here like any start failure, so
                            // the refresh scheduling below still runs. NEW_TASK is required to
                            // start an activity from a receiver context.
                            Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            context.startActivity(resultIntent);

                        } catch(Exception e){
                            // the main app could not be launched; ignored
                        }
                        // Schedules the 30-minute alarm and also sends one immediate weather
                        // request.
                        PeriodicRefreshReceiver.scheduleRefresh(context);
                    }

                }
                break;
            case "android.intent.action.PACKAGE_REMOVED" :{
                if("com.brinedor.temperature.weather".equals(packageName)){
                    Logger.log("移除主天气app");

                    WidgetProvider.sendActionBroadcast(context,"com.weather.widget.fox.REMOVE_MAINAPP");
                }
            }
                break;
        }
    }

}
