/*
 * Holds the forecast list that travels inside WeatherSetModel by Java serialization, with one
 * WeatherDailyInfo per day; Fahrenheit values are computed on demand from the stored Celsius
 * values.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/** The forecast day by day, today first; temperatures in °C. */
public class WeatherDailyModel implements Serializable {

    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * Being static, the nested class holds no reference to an outer WeatherDailyModel, so each day
     * serializes on its own together with the list.
     */
    public static class WeatherDailyInfo implements Serializable {

        /** The day, in Unix seconds. */
        private long dt;
        private double tempMax;
        private double tempMin;
        private int weatherIconID;

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            // Evaluation runs left to right, so tempMax * 9 is already a double before the
            // division. For 20 °C this gives 180 / 5 + 32 = 68 °F; putting 9 / 5 first would be
            // integer division and yield 1.
            return tempMax * 9 / 5 + 32;
        }

        public double getTempMinFah() {
            return tempMin * 9 / 5 + 32;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
