/*
 * Fills the home screen's header with weather from two feeds. The header content, when built,
 * shows a loading message and starts both loads; the Taiwan result picks the city shown first,
 * while the world result only fills the list for later picking. Tapping the header merges both
 * lists into one dialog, and a Taiwan pick also fetches a tips line that re-renders the header.
 */
package com.evsafen.weather.activity;

import android.view.View;

import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.weather.data.JieWeatherGlobalDAO;
import com.evsafen.weather.data.JieWeatherTaiwanDAO;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;

/**
 * Home screen with the weather in the header. It shows 臺北市 (or the first city of the feed);
 * tapping it picks another Taiwan or world city. The body is left to the subclass.
 */
public class JieWeatherMainActivity extends JieUIActivity {

    private static final String DEFAULT_CITY = "臺北市";

    /**
     * Cities of the Taiwan feed; selectCity puts them first, so an index below this list's size
     * means a Taiwan city.
     */
    private final ArrayList<JieWeather> taiwanWeatherList = new ArrayList<>();
    /**
     * Cities of the world feed, appended after the Taiwan ones in the picker.
     */
    private final ArrayList<JieWeather> globalWeatherList = new ArrayList<>();
    private WeatherHeaderContent weatherHeaderContent;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Height passed to the header; the weather text takes up to three lines.
        setHeaderContentHeight(130);
        // The field is set before the header is added, so it is already in place when the header's
        // initView starts loading and the callbacks use it.
        weatherHeaderContent = new WeatherHeaderContent();
        addHeaderContent(weatherHeaderContent);
    }

    private void loadWeather() {
        JieWeatherTaiwanDAO.getWeatherList(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                // The result is cast to a list of JieWeather without checks and appended to the
                // existing list.
                taiwanWeatherList.addAll((ArrayList<JieWeather>) data);
                if (taiwanWeatherList.isEmpty()) {
                    weatherHeaderContent.showMessage("查無天氣資訊", "請稍後再試");
                    return;
                }
                JieWeather weather = taiwanWeatherList.get(0);
                // The loop does not stop at a match, so the last city named as the default wins;
                // with no match the first city stays.
                for (JieWeather eachWeather : taiwanWeatherList) {
                    if (eachWeather.city.equals(DEFAULT_CITY)) weather = eachWeather;
                }
                showWeather(weather, true);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                weatherHeaderContent.showMessage("天氣資訊載入失敗", String.valueOf(error));
            }
        });
        // World failures are ignored: the header keeps the Taiwan weather and the picker shows
        // only Taiwan cities.
        JieWeatherGlobalDAO.getWeatherList(new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                globalWeatherList.addAll((ArrayList<JieWeather>) data);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
            }
        });
    }

    /**
     * Shows the city; a Taiwan city also gets the forecast text of its own feed.
     */
    private void showWeather(final JieWeather weather, boolean isTaiwan) {
        // The city shows at once with no tips, so the header does not wait for the tips request.
        weatherHeaderContent.showWeather(weather, "");
        if (!isTaiwan) return;
        // When the tips request succeeds the city is drawn again with the text; on failure the
        // tipless view stays.
        JieWeatherTaiwanDAO.getWeatherTips(weather.city, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                weatherHeaderContent.showWeather(weather, data.toString());
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
            }
        });
    }

    /**
     * Lists the Taiwan cities, then the world cities, and shows the one picked.
     */
    private void selectCity() {
        // The merged list is a snapshot, so the index passed to the callback refers to this list
        // even if the fields grow while the dialog is open.
        final ArrayList<JieWeather> weatherList = new ArrayList<>(taiwanWeatherList);
        weatherList.addAll(globalWeatherList);
        // Before any feed has loaded there is nothing to pick and no dialog opens.
        if (weatherList.isEmpty()) return;
        String[] cities = new String[weatherList.size()];
        for (int i = 0; i < cities.length; i++) cities[i] = weatherList.get(i).city;
        JieAlert.showItems("請選擇城市", cities, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                int index = getInt(data);
                // A negative index skips the change; the index is compared to the Taiwan list size
                // to decide whether tips are fetched.
                if (index >= 0) showWeather(weatherList.get(index), index < taiwanWeatherList.size());
            }
        });
    }

    /**
     * The weather header: icon, city and description, then temperatures, comfort and rain.
     */
    private class WeatherHeaderContent extends JieUIHeaderContent {

        @Override
        protected void initView(View view) {
            super.initView(view);
            setHeaderBackgroundColor(JieColor.primary);
            showMessage("天氣資訊載入中", "請稍候");
            view.setOnClickListener(clickedView -> selectCity());
            // The first load is started here, after the header views exist, so the loading message
            // is already on screen.
            loadWeather();
        }

        void showMessage(String title, String desc) {
            // Messages use a fixed cloud icon, replacing any weather icon shown before.
            headerIconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_weather_cloud_sun);
            headerTitleTextView.setText(title);
            headerDescTextView.setText(desc);
        }

        void showWeather(JieWeather weather, String tips) {
            headerIconImageView.setImageResource(JieWeatherTaiwanDAO.getWeatherIconResource(weather));
            headerTitleTextView.setText(weather.city + "  " + weather.weatherDesc);
            // For min 18 and max 25, comfort text "mild" and rain "20", the line reads "18 - 25°C
            // mild  降雨機率 20%"; empty parts are left out.
            String desc = weather.minTemperature + " - " + weather.maxTemperature + "°C";
            if (!weather.temperatureDesc.isEmpty()) desc += "  " + weather.temperatureDesc;
            if (!weather.rainProbability.isEmpty()) desc += "  降雨機率 " + weather.rainProbability + "%";
            // Tips, when present, go on their own line under the temperatures.
            if (!tips.isEmpty()) desc += "\n" + tips;
            headerDescTextView.setText(desc);
        }
    }
}
