/*
 * Builds the list of rail city entries from a bundled asset. Three static fields cache the raw
 * asset text and two extracted JSON fragments, one for cities and one for lines. Both fragments
 * are cleaned into parseable JSON arrays, and entries from both go into one list.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.vo.JieRailCity;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

/**
 * 提供處理台鐵縣市資料的代理人
 */
public class JieRailCityTRADAO {

    /**
     * Read from the asset only while null; because it is public, text placed here beforehand is
     * used instead.
     */
    public static String cityAndStationSourceData;

    private static String citySourceData, lineSourceData;

    /**
     * 取得內建的台鐵縣市列表
     *
     * @return 取得縣市物件陣列
     */
    public static ArrayList<JieRailCity> getCityList() {
        if (cityAndStationSourceData == null) {
            cityAndStationSourceData = JieIOTools.readAssets("TRA_CITY_AND_STATION.json");
        }
        // Fragments are cut once from "var cityList = " and "var lineList = " up to the next ";",
        // with line breaks and spaces removed.
        if (citySourceData == null || lineSourceData == null) {
            citySourceData = JieStringTools.substringAfterFromTo(
                    cityAndStationSourceData, "var cityList = ", ";");
            citySourceData = JieStringTools.removeAllNextLineAndSpaces(citySourceData);
            // A trailing comma before a closing brace is removed so the fragment parses as JSON.
            citySourceData = citySourceData.replace(",}", "}");
            lineSourceData = JieStringTools.substringAfterFromTo(
                    cityAndStationSourceData, "var lineList = ", ";");
            lineSourceData = JieStringTools.removeAllNextLineAndSpaces(lineSourceData);
            lineSourceData = lineSourceData.replace(",}", "}");
        }
        ArrayList<JieRailCity> cityList = new ArrayList<JieRailCity>();
        for (JieJSONObject json : new JieJSONObject(citySourceData).getJSONArrayList()) {
            JieRailCity city = new JieRailCity();
            city.code = json.getString("code");
            city.name = json.getString("name");
            cityList.add(city);
        }
        // Line entries use the same type and come after all cities, and each call returns a new
        // list.
        for (JieJSONObject json : new JieJSONObject(lineSourceData).getJSONArrayList()) {
            JieRailCity city = new JieRailCity();
            city.code = json.getString("code");
            city.name = json.getString("name");
            cityList.add(city);
        }
        return cityList;
    }

}
