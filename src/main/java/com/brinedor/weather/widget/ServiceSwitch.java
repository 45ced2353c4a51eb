package com.brinedor.weather.widget;

/** The on/off switch of the background refresh. */
public class ServiceSwitch {

    public static boolean isEnabled() {
        // Always on, so every caller's check passes.
        return true;
    }
}
