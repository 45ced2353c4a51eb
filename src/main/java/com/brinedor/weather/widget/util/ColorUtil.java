package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class ColorUtil {

    /** The current temperature's typeface, a system font. */
    public static Typeface getTypeface() {
        // Built by family name on every call; not cached.
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
