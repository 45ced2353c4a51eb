/*
 * Holds the current conditions sent inside WeatherSetModel, and derives the Fahrenheit temperature
 * from the stored Celsius value.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/** The current weather; temperatures in °C. */
public class WeatherModel implements Serializable {

    private String city;
    private String weatherDesc;
    private int weatherIconID;
    private double currentTemp;

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        // Uses the same conversion as the daily values, for example 15 °C → 15 * 9 / 5 + 32 = 59
        // °F.
        return currentTemp * 9 / 5 + 32;
    }
}
