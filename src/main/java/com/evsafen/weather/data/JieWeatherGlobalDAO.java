/*
 * Downloads one fixed forecast XML feed over HTTP and turns it into a list of JieWeather entries,
 * one per location element. getWeatherList starts the request, and its success callback passes the
 * flattened body to parseWeatherList on the shared instance. It then reports either the list or a
 * format-error message to the caller's JieResponse. Parsing walks the nested tags by parsing each
 * value's text again with JieXMLParser and reads only the first time entry of the Wx, Tmax and
 * Tmin elements.
 */
package com.evsafen.weather.data;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieXMLParser;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;
import java.util.HashMap;

public class JieWeatherGlobalDAO {

    /**
     * Created when the class loads and used only so the static callback can reach the private
     * instance parser; the class has no other fields for it to share.
     */
    private static JieWeatherGlobalDAO sharedInstance = new JieWeatherGlobalDAO();

    /**
     * Nothing is returned; the outcome arrives later through response, as onSuccess with an
     * ArrayList<JieWeather> or onFailure with a message.
     */
    public static void getWeatherList(final JieResponse response) {
        JieHttpClient.get("https://opendata.cwb.gov.tw/opendata/MFC/F-C0032-007.xml", new JieResponse() {

            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieWeather> weatherList = sharedInstance.parseWeatherList(JieStringTools.removeAllNextLineAndSpaces(object.toString()));
                // A null list is the parser's only failure signal, so every parse exception
                // becomes this fixed message, and the exception itself goes only to JiePrint.
                if (weatherList == null) {
                    response.onFailure("天氣資料格式錯誤");
                } else {
                    response.onSuccess(weatherList);
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure(error);
            }
        });
    }

    /**
     * Any exception here ends parsing at that point, such as a missing key, an unexpected type or
     * an empty list. The result is then null, and the caller gets a failure instead of the
     * locations completed before it.
     */
    private ArrayList<JieWeather> parseWeatherList(String xml) {
        ArrayList<JieWeather> weatherList = new ArrayList<>();
        try {
            HashMap<String, Object> weatherModel = JieXMLParser.parse(xml);
            // Each level is reached by taking a value's text and parsing it again: the root gives
            // dataset, dataset gives the location entries, and each location gives its
            // weatherElement entries.
            String dataset = weatherModel.get("dataset").toString();
            HashMap<String, Object> datasetModel = JieXMLParser.parse(dataset);

            // Repeated tags are expected as an ArrayList<String> of raw inner XML; the generic
            // cast is unchecked, so a non-string entry fails only when the loop reads it, still
            // inside the try.
            ArrayList<String> locationList = (ArrayList<String>) datasetModel.get("location");
            for(String locationXML : locationList) {
                HashMap<String, Object> locationModel = JieXMLParser.parse(locationXML);
                JieWeather eachWeather = new JieWeather();
                eachWeather.city = locationModel.get("locationName").toString();

                // parse elements from xml view
                ArrayList<String> weatherElementList = (ArrayList<String>) locationModel.get("weatherElement");
                // Elements with other names are skipped, and a repeated name overwrites the
                // earlier value; a field whose element is absent keeps what new JieWeather() gave
                // it.
                for(String weatherElement : weatherElementList) {
                    HashMap<String, Object> weatherElementModel = JieXMLParser.parse(weatherElement);
                    String elementName = weatherElementModel.get("elementName").toString();
                    if(elementName.equals("Wx")) { // 天氣狀況預報
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        // Only the first time entry is used, so each field holds the first period
                        // listed in the feed.
                        String firstWx = timeList.get(0);

                        HashMap<String, Object> firstWxModel = JieXMLParser.parse(firstWx);

                        // Here elementValue is cast to a list and its first entry is taken,
                        // whereas the Tmax and Tmin branches read it with toString as a single
                        // value.
                        ArrayList<String> elementValueList = (ArrayList<String>) firstWxModel.get("elementValue");

                        String elementValue = elementValueList.get(0);
                        HashMap<String, Object> elementValueModel = JieXMLParser.parse(elementValue);

                        eachWeather.weatherDesc = elementValueModel.get("value").toString();
                    } else if(elementName.equals("Tmax")) { // 最高溫度
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        String firstTmax = timeList.get(0);

                        HashMap<String, Object> firstTmaxModel = JieXMLParser.parse(firstTmax);

                        String maxTemperatureXML = firstTmaxModel.get("elementValue").toString();
                        HashMap<String, Object> maxTemperatureXMLModel = JieXMLParser.parse(maxTemperatureXML);
                        eachWeather.maxTemperature = maxTemperatureXMLModel.get("value").toString();
                    } else if(elementName.equals("Tmin")) { // 最低溫度
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        String firstTmin = timeList.get(0);
                        HashMap<String, Object> firstTminModel = JieXMLParser.parse(firstTmin);
                        String minTemperatureXML = firstTminModel.get("elementValue").toString();
                        HashMap<String, Object> minTemperatureXMLModel = JieXMLParser.parse(minTemperatureXML);
                        eachWeather.minTemperature = minTemperatureXMLModel.get("value").toString();
                    }
                }

                weatherList.add(eachWeather);
            }
        } catch (Exception e) {
            JiePrint.print(e);
            weatherList = null;
        }
        return weatherList;
    }
}
