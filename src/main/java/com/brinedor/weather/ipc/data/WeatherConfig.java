/*
 * Carries the main app's temperature unit between processes as a Parcelable holding a single int.
 * WeatherDataManager reads it from the provider's Bundle, and CREATOR rebuilds it from the int
 * that writeToParcel wrote.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherConfig implements Parcelable {

    /** 0: °C, 1: °F. */
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(temperatureUnit);
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel source) {
            // A Parcel holds values by position only, so any added field must be read here in the
            // order writeToParcel writes it.
            return new WeatherConfig(source.readInt());
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
