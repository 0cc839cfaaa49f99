/*
 * Builds the list of twelve stations by pairing the name and id arrays by index, and adds address
 * and coordinates read from a bundled JSON asset.
 */
package com.evsafen.jierail.data.THSR;

import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;

import java.util.ArrayList;

public class JieRailStationTHSRDAO {
    /**
     * Parallel to stationCodeArray: same length and order. ticketCode is the 1-based position, e.g.
     * 南港 is "1" and 左營 is "12", so reordering changes the codes sent to the booking form.
     */
    private final static String[] stationNameArray = new String[]{"南港", "臺北", "板橋", "桃園", "新竹", "苗栗", "臺中", "彰化", "雲林", "嘉義", "臺南", "左營"};
    /**
     * Each entry becomes the id of the station at the same index.
     */
    private final static String[] stationCodeArray = new String[]{"NanGang", "TaiPei", "BanQiao", "TaoYuan", "XinZhu", "MiaoLi", "TaiZhong", "ZhangHua", "YunLin", "JiaYi", "TaiNan", "ZuoYing"};

    /**
     * For each name, takes the first JSON entry whose StationName.Zh_tw matches once 台 is
     * rewritten as 臺, so a JSON 台北 matches 臺北. Stations with no matching entry are still added,
     * with address and coordinates left unset.
     */
    public static ArrayList<JieRailStation> getStationList() {
        String data = JieIOTools.readAssets("PTX_THSR_STATION.json");
        ArrayList<JieJSONObject> jsonList = new JieJSONObject(data).getJSONArrayList();

        ArrayList<JieRailStation> stationList = new ArrayList<>();
        for (int i = 0; i < stationNameArray.length; i++) {
            JieRailStation station = new JieRailStation();
            station.name = stationNameArray[i];
            station.id = stationCodeArray[i];
            station.ticketCode = "" + (i + 1);
            for (JieJSONObject obj : jsonList) {
                if (station.name.equals(obj.getObject("StationName").getString("Zh_tw").replace("台", "臺"))) {
                    station.address = obj.getString("StationAddress");
                    station.lat = obj.getObject("StationPosition").getDouble("PositionLat");
                    station.lng = obj.getObject("StationPosition").getDouble("PositionLon");
                    break;
                }
            }
            stationList.add(station);
        }
        return stationList;

    }
}
