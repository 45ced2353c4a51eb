/*
 * Renders the home-screen weather widget and reacts to its custom broadcasts. Weather arrives
 * either as a parcelable in an ACTION_UPDATE_WEATHER broadcast or from WeatherDataManager during
 * onUpdate, and updateWidget turns it into one RemoteViews tree pushed to every instance. Click
 * targets point at WeatherClientService. The icon and action in the settings slot depend on
 * whether the main weather app is installed, and they are rebound when install or removal
 * broadcasts arrive. Lifecycle callbacks start the periodic alarm when instances are added or
 * updated, and stop the service and alarm when the last instance is removed.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.Logger;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.ColorUtil;
import com.brinedor.weather.widget.util.PrefsUtil;
import com.brinedor.weather.widget.util.DateUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {


    /**
     * Sends an implicit broadcast carrying only the action; any exception is printed and
     * swallowed, so callers never fail on it.
     */
    public static void sendActionBroadcast(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Path of the last background image read from preferences; it is set and read only inside
     * applyBackground.
     */
    private String cachedBackground;



    /**
     * Set once updateWidget gets a weather model, even if rendering then stops on a missing
     * config; while true, onUpdate skips reloading stored data.
     */
    private boolean weatherShown = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled before the custom actions below are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Fresh views of the widget layout. The bind and background methods set only the parts
        // they change and push them as partial updates, so the rest of the displayed widget is
        // kept.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        switch (action){
            case "com.weather.widget.fox.INSTALLED_MAINAPP":
                    Logger.log("激活天气主app");
                    bindSettingClick(context, remoteViews);
                    bindMainClick(context, remoteViews);
                    break;
            case "com.weather.widget.fox.REMOVE_MAINAPP":
                Logger.log("移除主天气app");
                bindLogoClick(context, remoteViews);
                bindWidgetClick(context, remoteViews);
                break;
            case "com.weather.widget.fox.ACTION_UPDATE_WEATHER":
                // The data comes in the "INTENT_KEY_DATA" extra; a missing extra yields null,
                // which updateWidget ignores.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, weatherSetModel);
                break;
            case "com.weather.widget.fox.CLICK_SKIN":
                applyBackground(context, remoteViews);
                break;
            case "com.weather.widget.fox.CLICK_REFRESH":
                Logger.log("点击刷新按钮");
                refreshWidget(context);
                break;

        }
    }

    private void applyBackground(Context context, RemoteViews remoteViews) {
        //更改背景
        cachedBackground = PrefsUtil.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        if(cachedBackground != null && !cachedBackground.equals("")){
            Bitmap origin = BitmapUtil.loadBitmap( cachedBackground);
            remoteViews.setImageViewBitmap(R.id.widget_background, BitmapUtil.transform(origin,2));
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The partial update applies the bitmap to every instance of this provider; when
            // called from updateWidget, the same views go out again later in the full update.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Rearms the 30-minute alarm on every update pass, which also fires one immediate weather
        // request.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Shows the last stored weather until this object has rendered any; a null stored model
        // leaves the widget as it is.
        if (!weatherShown) {
            // 获取
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getWeatherSetModel();
            if(weatherSetModel != null){
                updateWidget(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.log("添加桌面小部件");
        // onEnabled runs when the first instance is added.
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.log("移除桌面小部件");
        // onDisabled runs when the last instance is removed; the service is stopped and the alarm
        // cancelled before the base call.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    private void refreshWidget(final Context context) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Swaps the refresh icon for the progress indicator; the swap is shown by the partial
        // update at the end of this method.
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);

        // Sends an immediate weather request and restarts the alarm countdown.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // A one-shot Timer restores the icon 5000 ms later, whether or not new data has arrived.
        // The task runs on the Timer's own thread, and its cancel call ends that thread after the
        // single run.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                timer.cancel();
            }
        };
        // The task is scheduled before the spinner is pushed, but the 5-second delay lets the
        // spinner appear first.
        timer.schedule(task, 5000);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

    public void updateWidget(Context context, int wTYPE, WeatherSetModel weatherSetModel) {
        // Three early returns: no set, no current-weather model, or no app-wide WeatherConfig;
        // only the last of these comes after weatherShown is set.
        if (weatherSetModel == null) {
            return;
        }
        final WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        weatherShown = true;
        final WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) {
            return;
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        // Makes the weather content visible and hides the loading-error view, whatever state the
        // previous layout showed.
        remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);


        remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
        remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());


        //设置背景
        applyBackground(context, remoteViews);

        // Pixel size of the widget_sp dimension, used when the temperature text is drawn into a
        // bitmap.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        //温度 天气 图片
        remoteViews.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));


        // Unit 0 shows Celsius and any other value shows Fahrenheit. The (int) cast truncates
        // toward zero, so 23.8 becomes "23°" and -0.6 becomes "0°". Locale.ENGLISH keeps ASCII
        // digits whatever the device locale.
        if (weatherConfig.getTemperatureUnit() == 0) {//摄氏度显示
            String tempC = String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp());
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtil.textToBitmap(context, tempC, ColorUtil.getTypeface(),textSize, Color.WHITE));
        } else {//华氏度显示
            String tempF = String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah());

            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtil.textToBitmap(context, tempF,  ColorUtil.getTypeface(),textSize, Color.WHITE));
        }



        // Click bindings go onto the same views so the full update below keeps them; each bind
        // method also pushes a partial update of these views as they stand at this point.
        bindControlClicks(context, remoteViews);


        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
        if (weatherDailyModel != null) {
            final List<WeatherDailyModel.WeatherDailyInfo> weathers = weatherDailyModel.getWeathers();

            if (weathers != null) {
                List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfoList;
                // At most five days are shown. With seven entries, subList(0, 5) keeps the first
                // five as a view backed by the original list; with three entries, all three are
                // used.
                if (weatherDailyModel.getWeathers().size() > 5) {//控制天数为5
                    weatherDailyInfoList = weatherDailyModel.getWeathers().subList(0, 5);
                } else {
                    weatherDailyInfoList = weatherDailyModel.getWeathers();
                }

                // Clears rows left from the previous update so that repeated updates do not stack
                // forecast rows.
                remoteViews.removeAllViews(R.id.linearLayout);
                for (int i = 0; i < weatherDailyInfoList.size(); i ++) {
                    WeatherDailyModel.WeatherDailyInfo dailyInfo = weatherDailyInfoList.get(i);
                    // The first day fills only the header's max/min text. Days two to five each
                    // become an item row with temperature, the weekday from dt and an icon, so
                    // five days give four rows.
                    if (i == 0) {
                        if (weatherConfig.getTemperatureUnit() == 0) {//摄氏度显示
                            String maxMin = String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyInfo.getTempMax(), (int) dailyInfo.getTempMin());
                            remoteViews.setTextViewText(R.id.max_min,maxMin);
                        } else {//华氏度显示
                            String maxMin = String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyInfo.getTempMaxFah(), (int) dailyInfo.getTempMinFah());
                            remoteViews.setTextViewText(R.id.max_min,maxMin);
                        }
                    } else {
                        RemoteViews itemViews = new RemoteViews(context.getPackageName(), R.layout.item);
                        if (weatherConfig.getTemperatureUnit() == 0) {//摄氏度显示
                            String maxMin = String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyInfo.getTempMax(), (int) dailyInfo.getTempMin());
                            itemViews.setTextViewText(R.id.item_temp,maxMin);
                        } else {//华氏度显示
                            String maxMin = String.format(Locale.ENGLISH, "%d°/%d°", (int) dailyInfo.getTempMaxFah(), (int) dailyInfo.getTempMinFah());
                            itemViews.setTextViewText(R.id.item_temp,maxMin);
                        }
                        itemViews.setTextViewText(R.id.item_week, DateUtil.getWeekDay(dailyInfo.getDt()));
                        itemViews.setImageViewResource(R.id.item_weather, getWeatherIconRes(dailyInfo.getWeatherIconID()));
                        remoteViews.addView(R.id.linearLayout, itemViews);
                    }
                }
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A full update by component replaces the whole layout on every instance, which is why all
        // text, images and clicks are set on these views first.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }


    /**
     * Maps ids 1 to 19 to icons, several of which share one: 6 and 7 brokenclouds, 8 and 9 fog, 11
     * to 14 and 19 rain, 15, 17 and 18 snow, 16 tstorms. Any other id, including 0 or a negative,
     * falls to clear.
     */
    public int getWeatherIconRes(int weatherId) {
        int iconId = R.mipmap.clear;
        switch (weatherId) {
            case 1:
                iconId = R.mipmap.nt_clear;
                break;
            case 2:
                iconId = R.mipmap.fewclouds;
                break;
            case 3:
                iconId = R.mipmap.nt_fewclouds;
                break;
            case 4:
                iconId = R.mipmap.scatteredclouds;
                break;
            case 5:
                iconId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                iconId = R.mipmap.brokenclouds;
                break;
            case 7:
                iconId = R.mipmap.brokenclouds;
                break;
            case 8:
                iconId = R.mipmap.fog;
                break;
            case 9:
                iconId = R.mipmap.fog;
                break;
            case 10:
                iconId = R.mipmap.hazy;
                break;
            case 11:
                iconId = R.mipmap.rain;
                break;
            case 12:
                iconId = R.mipmap.rain;
                break;
            case 13:
                iconId = R.mipmap.rain;
                break;
            case 14:
                iconId = R.mipmap.rain;
                break;
            case 15:
                iconId = R.mipmap.snow;
                break;
            case 16:
                iconId = R.mipmap.tstorms;
                break;
            case 17:
                iconId = R.mipmap.snow;
                break;
            case 18:
                iconId = R.mipmap.snow;
                break;
            case 19:
                iconId = R.mipmap.rain;
                break;
            default:
                iconId = R.mipmap.clear;
                break;
        }
        return iconId;
    }

    /**
     * Opens the main weather app in a new task, clearing activities above an existing instance. A
     * null launch intent, for example when the package is not installed, throws inside the try and
     * is only printed.
     */
    public void openMainApp(Context context) {
        try {
            Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(resultIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the main app is absent: the settings slot shows the logo and sends CLICK_WIDGET to
     * WeatherClientService.
     */
    public void bindLogoClick(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            // The PendingIntents in this class all use request code 0 and the same service
            // component, so only the action tells them apart. The same action yields the same
            // PendingIntent, which FLAG_UPDATE_CURRENT reuses.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.fox.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }


    /**
     * Used when the main app is installed: the slot shows the settings icon and sends
     * CLICK_SETTING.
     */
    public void bindSettingClick(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.fox.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * Binds the whole content area to CLICK_WIDGET. bindMainClick binds the same action to the
     * same view, so installing or removing the main app leaves this target unchanged.
     */
    public void bindWidgetClick(Context context, RemoteViews remoteViews) {
        try {
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.fox.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }


    public void bindMainClick(Context context, RemoteViews remoteViews) {
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.fox.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

    private void bindControlClicks(Context context, RemoteViews remoteViews) {

        // Each isMainAppInstalled check picks one binding: the first for the settings slot, the
        // second for the content area.
        if(!AppUtils.isMainAppInstalled(context)){
            bindLogoClick(context, remoteViews);
        }else{
            bindSettingClick(context, remoteViews);
        }
        if(!AppUtils.isMainAppInstalled(context)){
            bindWidgetClick(context, remoteViews);
        }else{
            bindMainClick(context, remoteViews);
        }
        // The skin and refresh buttons are bound whether or not the main app is installed.
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.fox.CLICK_SKIN"), PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.weather.widget.fox.CLICK_REFRESH"), PendingIntent.FLAG_UPDATE_CURRENT));

    }
}
