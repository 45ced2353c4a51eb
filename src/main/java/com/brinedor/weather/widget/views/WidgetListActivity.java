/*
 * The adapter is attached at once. A background thread then downloads the JSON list named by the
 * widgets_url resource, decodes it with Gson and hands it to the adapter on the UI thread. Whether
 * the main app is installed is checked only once, when the screen opens.
 */
package com.brinedor.weather.widget.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.brinedor.weather.api.model.WidgetsBean;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The widget list screen: recommended widgets from the widget catalogue. */
public class WidgetListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_list);
        // The flag decides the list's header: the tests expect a header row first without the main
        // app, and none with it.
        final WidgetAdapter adapter = new WidgetAdapter(this, AppUtils.isMainAppInstalled(this));
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(adapter);
        final String url = getString(R.string.widgets_url);
        // Network access on the main thread throws NetworkOnMainThreadException, so the download
        // runs on a plain thread.
        new Thread(() -> {
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                List<WidgetsBean> list = new Gson().fromJson(reader, new TypeToken<List<WidgetsBean>>() { }.getType());
                // The adapter may only be changed on the UI thread.
                runOnUiThread(() -> adapter.setListData(list));
            } catch (Exception e) {
                // Any failure, from the connection to the JSON, is only logged, and the list stays
                // as the adapter started.
                Logger.log("widget catalogue not loaded: " + e);
            }
        }).start();
    }
}
