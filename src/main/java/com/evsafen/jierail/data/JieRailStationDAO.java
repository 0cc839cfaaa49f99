/*
 * Serves the station lists for the "TRA" and "THSR" query types and picks stations from them:
 * nearest to the user, default origin and destination, by name, by city code, or the first "big"
 * station in a list. Every lookup goes through getStationList, which loads a type's list from its
 * type-specific DAO on first use and keeps it in a static map. Default stations come from the
 * first saved query in JieRailQueryDAO. With no saved query, the origin is the nearest station and
 * the destination is a fixed station name.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.data.THSR.JieRailStationTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailStationTRADAO;
import com.evsafen.jierail.vo.JieRailQuery;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailStationDAO {

    /**
     * Per-type cache shared by every method here; callers get the cached list itself, so the dis
     * values set in getNearestFromStation stay on the cached station objects.
     */
    private static HashMap<String, ArrayList<JieRailStation>> stationMap = new HashMap<>();

    public static ArrayList<JieRailStation> getStationList(String queryType) {

        ArrayList<JieRailStation> stationArrayList = stationMap.get(queryType);

        // For a type other than "TRA" or "THSR" neither branch runs, so null is stored and
        // returned, and the load is tried again on every call.
        if (stationArrayList == null) {

            if (queryType.equals("TRA")) {
                stationArrayList = JieRailStationTRADAO.getStationList();
            } else if (queryType.equals("THSR")) {
                stationArrayList = JieRailStationTHSRDAO.getStationList();
            }

            stationMap.put(queryType, stationArrayList);

        }

        return stationArrayList;

    }

    public static JieRailStation getNearestFromStation(String queryType) {

        ArrayList<JieRailStation> stationArrayList = JieRailStationDAO.getStationList(queryType);

        for (JieRailStation station : stationArrayList) {
            // Distances are recomputed on each call because the user's position may have moved
            // since the last one.
            station.dis = JieLocationTools.getDistanceFromUser(station.lat, station.lng);
        }
        // Takes the first element of the list ordered by the "dis" key; an empty station list
        // makes get(0) throw IndexOutOfBoundsException.
        return JieArrayListTools.orderByKeyList("dis", stationArrayList).get(0);

    }

    public static JieRailStation getDefaultFromStation(String queryType) {

        ArrayList<JieRailQuery> queryArrayList = JieRailQueryDAO.getQueryList(queryType);
        return queryArrayList.size() == 0 ? JieRailStationDAO.getNearestFromStation(queryType) : queryArrayList.get(0).getFromStation();

    }

    public static JieRailStation getDefaultToStation(String queryType, JieRailStation fromStation) {

        ArrayList<JieRailQuery> queryArrayList = JieRailQueryDAO.getQueryList(queryType);
        // With no saved query, a from station named "臺北" gets "桃園" as its destination and any
        // other gets "臺北". With saved queries, the first query's destination is used and
        // fromStation is ignored.
        return queryArrayList.size() == 0 ? (fromStation.name.equals("臺北") ? JieRailStationDAO.getStationByName(queryType, "桃園") : JieRailStationDAO.getStationByName(queryType, "臺北")) : queryArrayList.get(0).getToStation();

    }

    public static JieRailStation getStationByName(String queryType, String name) {

        ArrayList<JieRailStation> stationArrayList = JieRailStationDAO.getStationList(queryType);
        return JieArrayListTools.getObjectByKey("name", name, stationArrayList);

    }

    public static ArrayList<JieRailStation> getStationListByCityCode(String queryType, String cityCode) {

        ArrayList<JieRailStation> stationArrayList = JieRailStationDAO.getStationList(queryType);
        return JieArrayListTools.getObjectArrayListByKey("cityCode", cityCode, stationArrayList);

    }

    /**
     * Returns the index of the first station whose name is in the big-station array, or -1 when
     * none matches, including for an empty list.
     */
    public static int getBigStationIndex(ArrayList<JieRailStation> stationArrayList) {

        for (int i = 0; i < stationArrayList.size(); i++) {

            if (JieRailStationDAO.isBigStation(stationArrayList.get(i).name)) {
                return i;
            }

        }

        return -1;

    }

    public static boolean isBigStation(String stationName) {

        // Always checks against the TRA big-station array, whatever the query type, and rebuilds
        // the list on each call.
        ArrayList bigStationArrayList = JieArrayListTools.arrayToList(JieRailStationTRADAO.bigStationArray);
        return bigStationArrayList.contains(stationName);

    }

    public static JieLocation getStationLocation(String queryType, String stationName) {

        JieRailStation station = getStationByName(queryType, stationName);
        JieLocation stationLocation = new JieLocation(station.name, station.lat, station.lng);

        // For a station named "臺北", THSR gives "高鐵臺北站" and any other type gives "臺北車站".
        if (queryType.equals("THSR")) {
            stationLocation.name = "高鐵" + stationLocation.name + "站";
        } else {
            stationLocation.name += "車站";
        }

        return stationLocation;

    }

}
