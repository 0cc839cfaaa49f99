/*
 * Downloads a fixed forecast XML feed into a list of JieWeather entries, maps a weather
 * description to a drawable, and downloads a text tip for a named city. getWeatherList and
 * parseWeatherList follow the same request-then-parse path as JieWeatherGlobalDAO, but they read
 * parameter and parameterName and fill five fields. getWeatherIconResource looks only at the
 * weatherDesc string that parseWeatherList fills from Wx. getWeatherTips picks a dataset id from
 * the city name and returns the text between parameterValue tags.
 */
package com.evsafen.weather.data;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieXMLParser;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;
import java.util.HashMap;

public class JieWeatherTaiwanDAO {

    /**
     * Exists only so the static callback can call the private instance parser; the class has no
     * other fields for it to share.
     */
    private static JieWeatherTaiwanDAO sharedInstance = new JieWeatherTaiwanDAO();

    /**
     * This method is asynchronous: nothing is returned, and the caller learns the outcome through
     * response.onSuccess with an ArrayList<JieWeather> or through response.onFailure with a
     * message.
     */
    public static void getWeatherList(final JieResponse response) {
        JieHttpClient.get("https://opendata.cwb.gov.tw/opendata/MFC/F-C0032-001.xml", new JieResponse() {

            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieWeather> weatherList = sharedInstance.parseWeatherList(JieStringTools.removeAllNextLineAndSpaces(object.toString()));
                // parseWeatherList returns null for every parse error, so the caller sees this
                // fixed message while the exception itself only goes to JiePrint.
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
     * Any exception stops the loop and the result is null, so the caller gets a failure instead of
     * the locations already added.
     */
    private ArrayList<JieWeather> parseWeatherList(String xml) {
        ArrayList<JieWeather> weatherList = new ArrayList<>();
        try {
            HashMap<String, Object> weatherModel = JieXMLParser.parse(xml);
            String dataset = weatherModel.get("dataset").toString();
            HashMap<String, Object> datasetModel = JieXMLParser.parse(dataset);

            // Every level is parsed by feeding the previous value's text back to JieXMLParser;
            // repeated tags are cast to ArrayList<String> unchecked, so a non-string entry fails
            // only when the loop reads it, still inside the try.
            ArrayList<String> locationList = (ArrayList<String>) datasetModel.get("location");
            for(String locationXML : locationList) {
                HashMap<String, Object> locationModel = JieXMLParser.parse(locationXML);
                JieWeather eachWeather = new JieWeather();
                eachWeather.city = locationModel.get("locationName").toString();

                // parse elements from xml view
                ArrayList<String> weatherElementList = (ArrayList<String>) locationModel.get("weatherElement");
                // Elements other than the five named ones are ignored, a repeated name overwrites
                // the earlier value, and a missing one leaves that field as new JieWeather() set
                // it.
                for(String weatherElement : weatherElementList) {
                    HashMap<String, Object> weatherElementModel = JieXMLParser.parse(weatherElement);
                    String elementName = weatherElementModel.get("elementName").toString();
                    if(elementName.equals("Wx")) { // 天氣狀況預報
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        // Each branch keeps only index 0 of the time list, the first period in
                        // feed order, and an empty time list throws and makes the whole result
                        // null; unlike JieWeatherGlobalDAO, the value sits under parameter and
                        // parameterName instead of elementValue and value.
                        String firstWx = timeList.get(0);
                        HashMap<String, Object> firstWxModel = JieXMLParser.parse(firstWx);
                        String parameter = firstWxModel.get("parameter").toString();
                        HashMap<String, Object> parameterModel = JieXMLParser.parse(parameter);
                        eachWeather.weatherDesc = parameterModel.get("parameterName").toString();
                    } else if(elementName.equals("MaxT")) { // 最高溫度
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        String firstMaxT = timeList.get(0);
                        HashMap<String, Object> firstMaxTModel = JieXMLParser.parse(firstMaxT);
                        String parameter = firstMaxTModel.get("parameter").toString();
                        HashMap<String, Object> parameterModel = JieXMLParser.parse(parameter);
                        eachWeather.maxTemperature = parameterModel.get("parameterName").toString();
                    } else if(elementName.equals("MinT")) { // 最低溫度
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        String firstMinT = timeList.get(0);
                        HashMap<String, Object> firstMinTModel = JieXMLParser.parse(firstMinT);
                        String parameter = firstMinTModel.get("parameter").toString();
                        HashMap<String, Object> parameterModel = JieXMLParser.parse(parameter);
                        eachWeather.minTemperature = parameterModel.get("parameterName").toString();
                    } else if(elementName.equals("CI")) { // 舒適度指數
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        String firstCI = timeList.get(0);
                        HashMap<String, Object> firstCIModel = JieXMLParser.parse(firstCI);
                        String parameter = firstCIModel.get("parameter").toString();
                        HashMap<String, Object> parameterModel = JieXMLParser.parse(parameter);
                        eachWeather.temperatureDesc = parameterModel.get("parameterName").toString();
                    } else if(elementName.equals("PoP")) { // 降雨機率
                        ArrayList<String> timeList = (ArrayList<String>) weatherElementModel.get("time");
                        String firstPoP = timeList.get(0);
                        HashMap<String, Object> firstPoPModel = JieXMLParser.parse(firstPoP);
                        String parameter = firstPoPModel.get("parameter").toString();
                        HashMap<String, Object> parameterModel = JieXMLParser.parse(parameter);
                        eachWeather.rainProbability = parameterModel.get("parameterName").toString();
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

    /**
     * Chooses a drawable by substring tests on weatherDesc, which must therefore be non-null;
     * branches are tried top to bottom, the first hit wins, and ic_weather_cloud_sun is the result
     * when nothing matches.
     */
    public static int getWeatherIconResource(JieWeather weather) {
        int iconResource = R.drawable.ic_weather_cloud_sun;
        // Every test for 雨 comes before the sky words, so any text with 雨 gets a rain icon. For
        // example, 短暫雨 has 雨 and 短暫 but no 晴, so it passes the first two tests and gets
        // ic_weather_rain, while 雨 alone falls through to rain_umbrella.
        if(weather.weatherDesc.contains("雨") && weather.weatherDesc.contains("晴")) {
            iconResource = R.drawable.ic_weather_rain_sun;
        } else if(weather.weatherDesc.contains("雨") && weather.weatherDesc.contains("短暫") && weather.weatherDesc.contains("晴")) {
            iconResource = R.drawable.ic_weather_rain_sun;
        } else if(weather.weatherDesc.contains("雨") && weather.weatherDesc.contains("短暫")) {
            iconResource = R.drawable.ic_weather_rain;
        } else if(weather.weatherDesc.contains("雨")) {
            iconResource = R.drawable.ic_weather_rain_umbrella;
        } else if(weather.weatherDesc.contains("多雲時晴")) {
            iconResource = R.drawable.ic_weather_cloudy_sun;
        } else if(weather.weatherDesc.contains("晴時多雲")) {
            iconResource = R.drawable.ic_weather_cloud_sun;
        } else if(weather.weatherDesc.contains("陰")) {
            iconResource = R.drawable.ic_weather_cloudy;
        } else if(weather.weatherDesc.contains("多雲")) {
            iconResource = R.drawable.ic_weather_cloudy;
        } else if(weather.weatherDesc.contains("晴")) {
            iconResource = R.drawable.ic_weather_sunny;
        }
        return iconResource;
    }

    /**
     * The id is chosen by exact String.equals on city, so the name must use the same characters as
     * these literals (for example 臺, not 台), and city must be non-null.
     */
    public static void getWeatherTips(String city, final JieResponse response) {
        // an unknown city leaves the placeholder in the URL unchanged
        String id = "[id]";
        if(city.equals("臺北市")) {
            id = "F-C0032-009";
        } else if(city.equals("新北市")) {
            id = "F-C0032-010";
        } else if(city.equals("基隆市")) {
            id = "F-C0032-011";
        } else if(city.equals("花蓮縣")) {
            id = "F-C0032-012";
        } else if(city.equals("宜蘭縣")) {
            id = "F-C0032-013";
        } else if(city.equals("金門縣")) {
            id = "F-C0032-014";
        } else if(city.equals("澎湖縣")) {
            id = "F-C0032-015";
        } else if(city.equals("臺南市")) {
            id = "F-C0032-016";
        } else if(city.equals("高雄市")) {
            id = "F-C0032-017";
        } else if(city.equals("嘉義縣")) {
            id = "F-C0032-018";
        } else if(city.equals("嘉義市")) {
            id = "F-C0032-019";
        } else if(city.equals("苗栗縣")) {
            id = "F-C0032-020";
        } else if(city.equals("臺中市")) {
            id = "F-C0032-021";
        } else if(city.equals("桃園市")) {
            id = "F-C0032-022";
        } else if(city.equals("新竹縣")) {
            id = "F-C0032-023";
        } else if(city.equals("新竹市")) {
            id = "F-C0032-024";
        } else if(city.equals("屏東縣")) {
            id = "F-C0032-025";
        } else if(city.equals("南投縣")) {
            id = "F-C0032-026";
        } else if(city.equals("臺東縣")) {
            id = "F-C0032-027";
        } else if(city.equals("彰化縣")) {
            id = "F-C0032-028";
        } else if(city.equals("雲林縣")) {
            id = "F-C0032-029";
        } else if(city.equals("連江縣")) {
            id = "F-C0032-030";
        }
        JieHttpClient.get("https://opendata.cwb.gov.tw/opendata/MFC/[id].xml".replace("[id]", id), new JieResponse() {

            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                String xml = JieStringTools.removeAllNextLineAndSpaces(object.toString());
                // Only the text that substringAfterFromTo returns between the parameterValue tags
                // is passed on, as a String; the rest of the feed is not parsed, and success is
                // reported whatever that call yields.
                String tips = JieStringTools.substringAfterFromTo(xml, "<parameterValue>", "</parameterValue>");
                response.onSuccess(tips);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                JiePrint.print(error);
                response.onFailure(error);
            }
        });
    }
}
