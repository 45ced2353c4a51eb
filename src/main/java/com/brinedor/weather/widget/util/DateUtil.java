package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Short weekday name of dt, in Unix seconds as the weather data gives it. */
    public static String getWeekDay(long dt) {
        // Seconds ×1000 to ms; ENGLISH gives "Sun" in any device language.
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date(dt * 1000));
    }
}
