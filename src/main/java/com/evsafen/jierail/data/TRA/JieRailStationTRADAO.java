/*
 * Builds the station list from two bundled assets. The location JSON is read on every call, while
 * the city-and-station text is cached on JieRailCityTRADAO. Two JavaScript object literals,
 * stationMap and lineStationMap, are sliced out of that text, compacted and cached in static
 * fields after the first call. Each literal is parsed as a JSON object mapping group codes to
 * arrays of code/name entries, and each entry becomes a JieRailStation matched by name to the
 * location data. Stations listed in both maps appear twice in the result.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;
import java.util.Iterator;

//台鐵車站
public class JieRailStationTRADAO
{
    /**
     * Both slices are cached together; if either is null, both are cut again from the source text.
     */
    private static String stationSourceData;
    private static String lineStationSourceData;

    public static final String[] bigStationArray = {"基隆", "七堵", "板橋", "樹林", "瑞芳", "南港", "松山", "臺北", "萬華", "桃園",
                                                    "中壢", "新竹", "竹南", "苗栗", "豐原", "臺中", "彰化", "員林", "斗六", "民雄",
                                                    "嘉義", "新營", "臺南", "岡山", "新左營", "高雄", "屏東", "潮州", "臺東", "玉里",
                                                    "花蓮", "蘇澳新", "宜蘭", "成功", "集集", "六家", "內灣", "平溪", "沙崙"};

    public static ArrayList<JieRailStation> getStationList()
    {
        ArrayList<JieRailStation> stationList = new ArrayList<>();

        // Unlike the station text, the location asset is read and parsed again on every call.
        String stationLocationSourceData = JieIOTools.readAssets("PTX_TRA_STATION.json");
        JieJSONObject locationObject = new JieJSONObject(stationLocationSourceData);
        ArrayList<JieJSONObject> stationLocationObjectList = locationObject.getJSONArrayList();

        //取得縣市與車站資料
        if(JieRailCityTRADAO.cityAndStationSourceData == null)
        {
            JieRailCityTRADAO.cityAndStationSourceData = JieIOTools.readAssets("TRA_CITY_AND_STATION.json");
        }

        //範例：var stationMap = {"LT": [{code: "0900", name: "基隆"},{code: "0910", name: "三坑"},{code: "0920", name: "八堵"}],
        if(stationSourceData == null || lineStationSourceData == null)
        {
            //取得所有車站名稱與代碼
            stationSourceData = JieStringTools.substringAfterFromTo(JieRailCityTRADAO.cityAndStationSourceData, "var stationMap = " , ";");
            // Newlines and spaces are removed so the literal reaches JieJSONObject in compact
            // form.
            stationSourceData = JieStringTools.removeAllNextLineAndSpaces(stationSourceData);

            //取得所有路線代碼與路線名稱 , 路線-車站名稱與代碼
            lineStationSourceData = JieStringTools.substringAfterFromTo(JieRailCityTRADAO.cityAndStationSourceData, "var lineStationMap = " , "</script>");
            lineStationSourceData = JieStringTools.removeAllNextLineAndSpaces(lineStationSourceData);
            // Drops a trailing comma before a closing brace, for example "x",} becomes "x"}, which
            // JSON does not allow but JavaScript does.
            lineStationSourceData = lineStationSourceData.replace("\",}" , "\"}");
        }

        stationList.addAll(parseStationList(stationSourceData, stationLocationObjectList));
        stationList.addAll(parseStationList(lineStationSourceData, stationLocationObjectList));

        return stationList;
    }

    private static ArrayList<JieRailStation> parseStationList(String sourceData , ArrayList<JieJSONObject> stationLocationObjectList)
    {
        ArrayList<JieRailStation> stationList = new ArrayList<>();

        JieJSONObject object = new JieJSONObject(sourceData);
        // Keys are group codes such as "LT", and each maps to an array of stations.
        Iterator<String> cityCodeIterator = object.getJsonObject().keys();
        while (cityCodeIterator.hasNext())
        {
            String cityCode = cityCodeIterator.next();//LT
            ArrayList<JieJSONObject> objectList= object.getJSONArrayList(cityCode);
            for(JieJSONObject stationObject : objectList)
            {
                JieRailStation station = new JieRailStation();
                station.id = stationObject.getString("code");
                station.name = stationObject.getString("name");
                station.cityCode = cityCode;
                // The ticket code is the same as the station code.
                station.ticketCode = station.id;

                //尋找經緯度
                for(JieJSONObject locationObject : stationLocationObjectList)
                {
                    //車站對得起來
                    if(station.name.equals(locationObject.getObject("StationName").getString("Zh_tw")))
                    {
                        // The first location whose Zh_tw name equals the station name supplies the
                        // address and coordinates. A station with no match keeps its default
                        // fields, and the scan is linear for every station.
                        station.address = locationObject.getString("StationAddress");
                        station.lat = locationObject.getObject("StationPosition").getDouble("PositionLat");
                        station.lng = locationObject.getObject("StationPosition").getDouble("PositionLon");
                        break;
                    }
                }

                stationList.add(station);
            }
        }
        return stationList;
    }
}
