/*
 * Drives the widget from the command line and prints what it shows. System properties choose the
 * main app's weather file, its unit and a comma-separated list of taps. After the widget is added,
 * and after each tap, it prints the visible texts and named views of the widget and of any new
 * screen, saves them as PNG pictures under target/, and reports any intent opened for another app.
 */
package com.brinedor.weather.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: see the README. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Launcher.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        // Without a weather file, the main app stays uninstalled.
        String weather = System.getProperty("weather", "");
        if (!weather.isEmpty()) {
            phone.installMainApp(Phone.read(weather), Integer.getInteger("unit", 0));
        }
        phone.addWidget();
        show(phone, "added");
        // Taps are view id names, for example taps=iv_refresh,wait,iv_skin; "wait" sleeps past the
        // refresh's five-second period.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            } else if (tap.equals("wait")) {
                Thread.sleep(5500);
            } else {
                phone.tap(phone.app.getResources().getIdentifier(tap, "id", phone.app.getPackageName()));
            }
            // A screen that opened gets up to 20 idle rounds, about 2 s of sleep, to load, for
            // example the catalogue.
            for (int i = 0; phone.screen != null && i < 20; i++) {
                phone.idle();
            }
            show(phone, tap);
        }
    }

    private static void show(Phone phone, String step) throws Exception {
        System.out.println("== " + step + "\nwidget:" + shown(phone.widget(), phone) + picture(phone.widget(), step + "-widget"));
        if (phone.screen != null) {
            View screen = phone.screen.getWindow().getDecorView();
            System.out.println("screen " + phone.screen.getLocalClassName() + ":" + shown(screen, phone) + picture(screen, step + "-screen"));
        }
        if (phone.opened != null) {
            System.out.println("opened: " + phone.opened);
        }
        // Both are cleared so that the next step reports only what it opened itself.
        phone.screen = null;
        phone.opened = null;
    }

    /** The visible texts and named views. */
    private static String shown(View view, Phone phone) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Only ids whose top byte is 0x7f, the app's own resource ids, get a resource name;
        // framework ids and generated ids are skipped.
        String out = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " [" + phone.app.getResources().getResourceEntryName(view.getId()) + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out += shown(((ViewGroup) view).getChildAt(i), phone);
        }
        return out;
    }

    private static String picture(View view, String name) throws Exception {
        // The width is fixed at 720 px and the height left unspecified, so the view takes its
        // natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap rejects a zero height, so an empty view still gets a picture one pixel
        // high.
        Bitmap bitmap = Bitmap.createBitmap(720, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = "target/" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "\n  picture: " + file;
    }
}
