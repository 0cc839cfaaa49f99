/*
 * Loads station lists for each query type, caches them, and picks default stations for a search.
 * getStationList fetches from the TRA or THSR source on first use and stores the result in
 * stationMap, and every lookup here goes through it. The default stations come from the first
 * recent query in JieRailQueryDAO when there is one. Without one, they come from the user's
 * distance to each station or from fixed station names.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailStationTHSRDAO;
import com.evsafen.rail.data.tra.JieRailStationTRADAO;
import com.evsafen.rail.vo.JieRailQuery;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLoader;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailStationDAO {
    private static final HashMap<String, ArrayList<JieRailStation>> stationMap = new HashMap<>();

    /**
     * When the list is not cached yet it is loaded inside a JieLoader, and callback runs in the
     * loader's complete step; a cached list calls back at once.
     */
    public static void checkLoadStationList(final String queryType, final JieCallback callback) {
        ArrayList<JieRailStation> stationList = stationMap.get(queryType);
        if (stationList == null) {
            new JieLoader() {
                @Override
                public void load() {
                    getStationList(queryType);
                }

                @Override
                public void complete() {
                    callback.onComplete();
                }
            };
        } else {
            callback.onComplete();
        }
    }

    public static ArrayList<JieRailStation> getStationList(String queryType) {
        ArrayList<JieRailStation> stationList = stationMap.get(queryType);
        if (stationList == null) {
            if (queryType.equals(JieRailQueryTypeDAO.TRA)) {
                stationList = JieRailStationTRADAO.getStationList();
            } else if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
                stationList = JieRailStationTHSRDAO.getStationList();
            }
            // The result is stored even when it is null for an unknown type, so that type is
            // fetched again on every call.
            stationMap.put(queryType, stationList);
        }

        return stationList;
    }

    public static JieRailStation getNearestFromStation(String queryType) {
        ArrayList<JieRailStation> list = getStationList(queryType);
        for (JieRailStation station : list) {
            // Distances are written onto the cached station objects themselves, so dis changes for
            // every holder of this list.
            station.dis = JieLocationTools.getDistanceFromUser(station.lat, station.lng);
        }
        list = JieArrayListTools.orderByKeyList("dis", list);
        // The list must contain at least one station, since the first one after sorting by
        // distance is returned.
        return list.get(0);
    }

    public static JieRailStation getDefaultFromStation(String queryType) {
        ArrayList<JieRailQuery> recentQueryList = JieRailQueryDAO.getQueryList(queryType);
        if (recentQueryList.size() == 0) {
            return getNearestFromStation(queryType);
        } else {
            return recentQueryList.get(0).getFromStation();
        }
    }

    public static JieRailStation getDefaultToStation(String queryType, JieRailStation station) {
        ArrayList<JieRailQuery> recentQueryList = JieRailQueryDAO.getQueryList(queryType);
        if (recentQueryList.size() == 0) {
            // Without any history the destination differs from the origin: 臺北 leads to 桃園, and any
            // other station leads to 臺北.
            if (station.name.equals("臺北")) {
                return getStationByName(queryType, "桃園");
            } else {
                return getStationByName(queryType, "臺北");
            }
        } else {
            return recentQueryList.get(0).getToStation();
        }
    }

    public static JieRailStation getStationByName(String queryType, String name) {
        return JieArrayListTools.getObjectByKey("name", name, getStationList(queryType));
    }

    public static ArrayList<JieRailStation> getStationListByCityCode(String queryType, String cityCode) {
        return JieArrayListTools.getObjectArrayListByKey("cityCode", cityCode, getStationList(queryType));
    }

    public static int getBigStationIndex(ArrayList<JieRailStation> list) {
        // Returns the index of the first big station, or -1 when none is found or the list is
        // empty.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            JieRailStation station = list.get(i);
            if (isBigStation(station.name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static boolean isBigStation(String stationName) {
        // Big stations are checked against the TRA array whatever the query type.
        return JieArrayListTools.arrayToList(JieRailStationTRADAO.bigStationArray).contains(stationName);
    }

    public static JieLocation getStationLocation(String queryType, String name) {
        // The name must match a cached station, because the station's fields are read directly.
        JieRailStation station = getStationByName(queryType, name);
        JieLocation location = new JieLocation(station.name, station.lat, station.lng);
        // THSR names are wrapped as 高鐵 plus the name plus 站, while other types get 車站 appended, so
        // 臺北 becomes 臺北車站.
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            location.name = "高鐵" + location.name + "站";
        } else {
            location.name = location.name + "車站";
        }
        return location;
    }
}
