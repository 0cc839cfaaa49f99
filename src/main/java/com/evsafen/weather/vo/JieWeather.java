package com.evsafen.weather.vo;

/**
 * One city's forecast for the first period of a weather feed.
 */
public class JieWeather {
    public String city = "";
    public String weatherDesc = "";
    public String maxTemperature = "";
    public String minTemperature = "";
    public String temperatureDesc = "";
    public String rainProbability = "";
}
