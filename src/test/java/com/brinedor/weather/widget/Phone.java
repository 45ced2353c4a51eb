/*
 * Stands in for the device in Robolectric tests. It installs or removes a fake main app, adds the
 * widget to a shadow launcher, taps the widget's views and sends broadcasts. After each step,
 * settle runs the main looper and then carries out, one at a time, the services and activities the
 * app asked to start. It records the last opened screen, any intent meant for another app and any
 * stopped service; Start and WidgetJobsTest read these fields and widget().
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.temperature.weather.WeatherProvider;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.views.WidgetListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Plays the phone for the start and the tests: the launcher that hosts the widget and the system. */
public class Phone {

    public static final String MAIN_APP = "com.brinedor.temperature.weather";

    /** The launcher: updates by provider reach the provider's widgets; a full update replaces their views, a partial one changes them. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * The Launcher shadow turns provider-wide updates into per-id updates and applies partial
         * updates onto the views already shown.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds gives every widget of this provider, so each of them receives the
            // same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // reapply changes the existing view tree in place, so values set by earlier full
                // updates stay.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    private final ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * The service is created on the first start request and kept until a stop request, as a real
     * started service would be.
     */
    private ServiceController<WeatherClientService> service;
    private int widgetId;
    public WeatherProvider mainApp;
    /** The last screen of the app that opened, intent for another app, stopped service. */
    public Activity screen;
    public Intent opened;
    public Intent stopped;

    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public void installMainApp(String weatherJson, int unit) {
        // The provider is registered under the authority WeatherDataManager calls; its answers
        // come from weatherJson and temperatureUnit, which tests may change afterwards.
        mainApp = Robolectric.setupContentProvider(WeatherProvider.class, MAIN_APP + ".provider");
        mainApp.weatherJson = weatherJson;
        mainApp.temperatureUnit = unit;
        PackageInfo info = new PackageInfo();
        info.packageName = MAIN_APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity for the package lets the widget's open-main-app path resolve to an
        // intent, which settle records in opened.
        ResolveInfo launch = new ResolveInfo();
        launch.activityInfo = new ActivityInfo();
        launch.activityInfo.packageName = MAIN_APP;
        launch.activityInfo.name = MAIN_APP + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAIN_APP), launch);
    }

    /** Robolectric drops the data scheme of manifest filters: each receiver that PackageManager resolves gets it by name. */
    public void packageChanged(String packageName, boolean added) {
        // Removing the package and unregistering the provider makes the app look absent to both
        // AppUtils.isMainAppInstalled and WeatherDataManager.
        if (!added) {
            shadowOf(app.getPackageManager()).removePackage(packageName);
            ShadowContentResolver.registerProviderInternal(packageName + ".provider", null);
        }
        Intent intent = new Intent(added ? Intent.ACTION_PACKAGE_ADDED : Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName));
        // Each receiver found gets an explicit copy by class name, so it still receives the
        // package URI although its filter lost the scheme.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
        }
        settle();
    }

    public void addWidget() {
        // Every full update then rebuilds the views, so nothing from an earlier layout lingers.
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        widgetId = launcher.createWidget(WidgetProvider.class, R.layout.weather_widget);
        settle();
    }

    public View widget() {
        return launcher.getViewFor(widgetId);
    }

    public void tap(int viewId) {
        widget().findViewById(viewId).performClick();
        settle();
    }

    public void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        settle();
    }

    /** Runs the main looper and the services, broadcasts and screens that the app started. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // The || tries services first, so services drain before activities; the looper is idled
        // after each one, because handling it may start further components.
        while ((intent = system.getNextStartedService()) != null || (intent = system.getNextStartedActivity()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.equals(WeatherClientService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(WeatherClientService.class).create();
                }
                // Every command is passed flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(WidgetListActivity.class.getName())) {
                screen = Robolectric.buildActivity(WidgetListActivity.class, intent).setup().get();
            } else {
                // Any other intent, such as the main app's launcher or a store link, is not run
                // but kept for assertions, and a later one overwrites an earlier one.
                opened = intent;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only one stop request is handled per settle, and only while the service is running.
        Intent stop = system.getNextStoppedService();
        if (stop != null && service != null) {
            stopped = stop;
            service.destroy();
            service = null;
        }
    }

    /** Lets what loads off the main thread arrive, the clock moving. */
    public void idle() throws InterruptedException {
        // The sleep gives background threads, such as the catalogue download, real time to finish;
        // idleFor then advances the paused main looper by 250 ms and runs what they posted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }
}
