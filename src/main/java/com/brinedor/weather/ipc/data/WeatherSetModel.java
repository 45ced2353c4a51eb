/*
 * Bundles the current weather and the daily forecast into one Parcelable, so that a single
 * provider call or broadcast extra carries both. Both parts are Serializable objects written into
 * the parcel. With no setters, instances come from CREATOR or, as in the tests, from
 * reflection-based binding such as Gson.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

public class WeatherSetModel implements Parcelable {

    private WeatherModel weatherModel;
    private WeatherDailyModel dailyModel;

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both parts are written as Java-serialized blobs, current weather first; createFromParcel
        // must read them back in this same order, or each cast meets the wrong class.
        dest.writeSerializable(weatherModel);
        dest.writeSerializable(dailyModel);
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel source) {
            // The fields are assigned directly, because the class offers no constructor that takes
            // them.
            WeatherSetModel model = new WeatherSetModel();
            model.weatherModel = (WeatherModel) source.readSerializable();
            model.dailyModel = (WeatherDailyModel) source.readSerializable();
            return model;
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
