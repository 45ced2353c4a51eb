/*
 * Checks the widget's behaviour end to end through Phone. Each test builds a fresh Phone and
 * usually installs the fake main app with src/test/resources/weather.json and adds the widget. It
 * then taps views, sends broadcasts or fires alarms, and reads the launcher's views. The helpers
 * read texts, visibilities, icon resource ids and a background pixel; other tests cover the
 * catalogue screen and the parcel round trip.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsUtil;
import com.brinedor.weather.widget.views.WidgetAdapter;
import com.brinedor.weather.widget.views.WidgetListActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** The jobs, driven as the launcher and the system would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Launcher.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {

    final Phone phone = new Phone();
    final String weather;

    public WidgetJobsTest() throws Exception {
        // The fixture is read once per test instance, and tests derive other cities from it by
        // replacing "Lisbon".
        weather = Phone.read("src/test/resources/weather.json");
    }

    void widgetWithMainApp() {
        phone.installMainApp(weather, 0);
        phone.addWidget();
    }

    void mainAppHasWeatherOf(String city) {
        // Only the provider's JSON changes, and the widget shows it only after its next fetch,
        // which lets a test tell that a refresh happened.
        phone.mainApp.weatherJson = weather.replace("Lisbon", city);
    }

    String text(int id) {
        return text(phone.widget(), id);
    }

    String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return phone.widget().findViewById(id).getVisibility();
    }

    int iconRes(View in, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was given, so icons are
        // compared by id rather than by pixels.
        return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    AlarmManager alarms() {
        return (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
    }

    int backgroundPixel() {
        // The pixel at (10, 10) of the background bitmap serves as a fingerprint of the current
        // skin.
        return ((BitmapDrawable) ((ImageView) phone.widget().findViewById(R.id.widget_background)).getDrawable()).getBitmap().getPixel(10, 10);
    }

    @Test
    public void widgetShowsTheMainAppsWeatherInItsUnit() {
        widgetWithMainApp();
        assertEquals("Lisbon", text(R.id.city));
        assertEquals(View.GONE, visibility(R.id.loading_error));
        assertEquals(R.mipmap.rain, iconRes(phone.widget(), R.id.icon_weather));
        assertNotNull(((ImageView) phone.widget().findViewById(R.id.temp)).getDrawable());
        assertEquals("19°/12°", text(R.id.max_min));
        ViewGroup days = phone.widget().findViewById(R.id.linearLayout);
        assertEquals(4, days.getChildCount());
        View sunday = days.getChildAt(0);
        assertEquals("Sun", text(sunday, R.id.item_week));
        assertEquals("20°/13°", text(sunday, R.id.item_temp));
        assertEquals(R.mipmap.fewclouds, iconRes(sunday, R.id.item_weather));

        // Only the unit in the provider changes. After a fresh weather request the same data must
        // show in Fahrenheit, so the unit has to be read again for each redraw.
        phone.mainApp.temperatureUnit = 1;
        WeatherClientService.startAction(phone.app, WeatherClientService.REQUEST_WEATHER_DAT);
        phone.settle();
        assertEquals("66°/53°", text(R.id.max_min));
        days = phone.widget().findViewById(R.id.linearLayout);
        // 20 °C and 13 °C become 68 °F and 55.4 °F, shown as 68°/55°.
        assertEquals("68°/55°", text(days.getChildAt(0), R.id.item_temp));
    }

    @Test
    public void withoutTheMainAppLoadingErrorStays() {
        // Without the provider the widget never gets data, so the error view stays and the weather
        // body stays hidden.
        phone.addWidget();
        assertEquals(View.VISIBLE, visibility(R.id.loading_error));
        assertEquals(View.GONE, visibility(R.id.relativeLayout));
    }

    @Test
    public void updateBroadcastRedraws() {
        widgetWithMainApp();
        // Gson fills WeatherSetModel and its parts straight from the JSON field names, giving a
        // model without any provider call.
        WeatherSetModel porto = new Gson().fromJson(weather.replace("Lisbon", "Porto"), WeatherSetModel.class);
        // The broadcast alone must redraw the widget, since the provider still holds Lisbon.
        phone.send(new Intent("com.weather.widget.fox.ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", porto));
        assertEquals("Porto", text(R.id.city));
    }

    @Test
    public void refreshShowsSpinnerFetchesAndComesBackAfterFiveSeconds() throws Exception {
        widgetWithMainApp();
        mainAppHasWeatherOf("Porto");
        // The first tap fetches Porto at once.
        phone.tap(R.id.iv_refresh);
        assertEquals("Porto", text(R.id.city));
        // With no JSON in the provider, the second tap is expected to leave the spinner up and the
        // refresh button hidden.
        phone.mainApp.weatherJson = null;
        phone.tap(R.id.iv_refresh);
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        assertEquals(View.INVISIBLE, visibility(R.id.iv_refresh));
        // After more than five seconds, the widget must restore the button on its own and keep the
        // last city.
        Thread.sleep(5500);
        phone.settle();
        assertEquals(View.GONE, visibility(R.id.progress));
        assertEquals(View.VISIBLE, visibility(R.id.iv_refresh));
        assertEquals("Porto", text(R.id.city));
    }

    @Test
    public void skinButtonCyclesBackgrounds() {
        widgetWithMainApp();
        phone.tap(R.id.iv_skin);
        // A non-zero pixel shows that a skin was drawn, and the second tap must pick a different
        // one.
        int first = backgroundPixel();
        phone.tap(R.id.iv_skin);
        int second = backgroundPixel();
        assertNotEquals(0, first);
        assertNotEquals(first, second);
        assertEquals("Lisbon", text(R.id.city));
        // A weather update must keep the chosen skin rather than resetting the background.
        WeatherClientService.startAction(phone.app, WeatherClientService.REQUEST_WEATHER_DAT);
        phone.settle();
        assertEquals(second, backgroundPixel());
    }

    @Test
    public void withTheMainAppBodyOpensItAndSettingsOpenTheWidgetList() {
        widgetWithMainApp();
        // With the main app installed, tapping the body opens that app and starts no screen of
        // this one.
        phone.tap(R.id.relativeLayout);
        assertEquals(Phone.MAIN_APP, phone.opened.getComponent().getPackageName());
        assertNull(phone.screen);
        phone.tap(R.id.iv_setting);
        assertEquals(WidgetListActivity.class, phone.screen.getClass());
    }

    @Test
    public void mainAppInstalledThenRemovedRebindsTheWidget() {
        phone.addWidget();
        // An unrelated package must neither open anything nor change the settings icon.
        phone.packageChanged("com.example.other", true);
        assertNull(phone.opened);
        assertEquals(R.mipmap.weather_logo, iconRes(phone.widget(), R.id.iv_setting));

        phone.installMainApp(weather, 0);
        // Installing the main app swaps the settings icon, opens the main app and fills in its
        // weather.
        phone.packageChanged(Phone.MAIN_APP, true);
        assertEquals(R.mipmap.icon_settings, iconRes(phone.widget(), R.id.iv_setting));
        assertEquals(Phone.MAIN_APP, phone.opened.getComponent().getPackageName());
        assertEquals("Lisbon", text(R.id.city));

        // After removal the icon reverts but the last weather stays, and both settings and body
        // now open the widget list.
        phone.packageChanged(Phone.MAIN_APP, false);
        assertEquals(R.mipmap.weather_logo, iconRes(phone.widget(), R.id.iv_setting));
        assertEquals("Lisbon", text(R.id.city));
        phone.tap(R.id.iv_setting);
        assertEquals(WidgetListActivity.class, phone.screen.getClass());
        // Cleared so the next assertion sees only the screen the body tap opens.
        phone.screen = null;
        phone.tap(R.id.relativeLayout);
        assertEquals(WidgetListActivity.class, phone.screen.getClass());
    }

    @Test
    public void periodicAlarmRefreshesOnlyWithANetwork() throws Exception {
        widgetWithMainApp();
        mainAppHasWeatherOf("Porto");
        // Sends the scheduled alarm's PendingIntent, as AlarmManager would when the alarm fires.
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        phone.settle();
        assertEquals("Porto", text(R.id.city));

        // With no active network, the second alarm must not fetch, so Faro never appears.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mainAppHasWeatherOf("Faro");
        shadowOf(alarms()).peekNextScheduledAlarm().operation.send();
        phone.settle();
        assertEquals("Porto", text(R.id.city));
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() {
        widgetWithMainApp();
        mainAppHasWeatherOf("Porto");
        // The first screen-on refreshes, and a second one straight afterwards must be skipped.
        phone.send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Porto", text(R.id.city));
        mainAppHasWeatherOf("Faro");
        phone.send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Porto", text(R.id.city));

        // Removing the main app keeps the refresh from completing, so the spinner it shows stays
        // visible for the assertion.
        phone.packageChanged(Phone.MAIN_APP, false);
        // the last screen-on refresh was ten minutes ago
        PrefsUtil.putLong(phone.app, "screen_on", System.currentTimeMillis() - 10 * 60 * 1000);
        phone.send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(View.VISIBLE, visibility(R.id.progress));
    }

    @Test
    public void removingTheWidgetStopsServiceAndAlarm() {
        widgetWithMainApp();
        // ACTION_APPWIDGET_DISABLED is what the system sends when the last widget of a provider is
        // removed; the alarm must be cancelled and the service stopped.
        phone.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(phone.app, WidgetProvider.class)));
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
        assertEquals(WeatherClientService.class.getName(), phone.stopped.getComponent().getClassName());
    }

    @Test
    public void widgetListShowsTheCatalogue() throws Exception {
        // A local HTTP server answers each request path with the file of that name under
        // src/test/resources/catalogue.
        HttpServer catalogue = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        catalogue.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("src/test/resources/catalogue" + exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        catalogue.start();
        // An installed package makes its catalogue row show the downloaded mark instead of the
        // download button.
        PackageInfo tide = new PackageInfo();
        tide.packageName = "com.brinedor.widget.tide";
        shadowOf(phone.app.getPackageManager()).installPackage(tide);
        ViewGroup list = Robolectric.buildActivity(WidgetListActivity.class).setup().get().findViewById(R.id.recyclerView);
        // Waits up to 50 idle rounds for the header and three rows to be laid out.
        for (int i = 0; i < 50 && list.getChildCount() < 4; i++) {
            phone.idle();
        }
        catalogue.stop(0);
        assertEquals(4, list.getChildCount());
        // Row 0 is the header shown without the main app, so it has no title.
        assertNull(list.getChildAt(0).findViewById(R.id.fragment_widget_title));
        View clock = list.getChildAt(1), moon = list.getChildAt(2), tideRow = list.getChildAt(3);
        assertEquals("Clock widget", text(clock, R.id.fragment_widget_title));
        assertEquals("Tide widget", text(tideRow, R.id.fragment_widget_title));
        assertEquals(R.mipmap.widget_hot, iconRes(clock, R.id.fragment_item_label));
        assertEquals(R.mipmap.widget_new, iconRes(moon, R.id.fragment_item_label));
        assertNotNull(((ImageView) clock.findViewById(R.id.fragment_item_img)).getDrawable());
        assertEquals(View.GONE, tideRow.findViewById(R.id.fragment_item_down).getVisibility());
        assertEquals(View.VISIBLE, tideRow.findViewById(R.id.fragment_item_already_down).getVisibility());

        // The download button opens the entry's URL in another app.
        moon.findViewById(R.id.fragment_item_down).performClick();
        phone.settle();
        assertEquals("https://example.com/moon", phone.opened.getDataString());
        // The header leads to the main app's store page, restricted to the com.android.vending
        // package.
        list.getChildAt(0).performClick();
        phone.settle();
        assertEquals("com.android.vending", phone.opened.getPackage());
        assertEquals("market://details?id=com.brinedor.temperature.weather&referrer=utm_source%3Dfox", phone.opened.getDataString());
    }

    @Test
    public void widgetListHasNoHeaderWithTheMainApp() {
        // With the main app installed the adapter holds items only, so one entry gives one item
        // row.
        WidgetAdapter adapter = new WidgetAdapter(phone.app, true);
        adapter.setListData(Arrays.asList(new WidgetsBean()));
        assertEquals(1, adapter.getItemCount());
        assertEquals(WidgetAdapter.TYPE_HOLDER_ITEM, adapter.getItemViewType(0));
    }

    @Test
    public void weatherAndUnitSurviveTheParcel() {
        Parcel parcel = Parcel.obtain();
        // Both objects are written as Parcelables; the read position then rewinds to 0 and they
        // are read back in the same order.
        parcel.writeParcelable(new Gson().fromJson(weather, WeatherSetModel.class), 0);
        parcel.writeParcelable(new WeatherConfig(1), 0);
        parcel.setDataPosition(0);
        WeatherSetModel model = parcel.readParcelable(getClass().getClassLoader());
        WeatherConfig config = parcel.readParcelable(getClass().getClassLoader());
        assertEquals("Lisbon", model.getWeatherModel().getCity());
        // Index 1 of the daily list keeps its 20 °C maximum after the round trip.
        assertEquals(20, model.getDailyModel().getWeathers().get(1).getTempMax(), 0);
        assertEquals(1, config.getTemperatureUnit());
    }
}
