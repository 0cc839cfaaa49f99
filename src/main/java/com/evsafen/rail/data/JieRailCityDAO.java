/*
 * Resolves the city list for a query type: it checks cityMap first and otherwise asks the TRA city
 * source.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.tra.JieRailCityTRADAO;
import com.evsafen.rail.vo.JieRailCity;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailCityDAO {
    private static final HashMap<String, ArrayList<JieRailCity>> cityMap = new HashMap<>();

    public static ArrayList<JieRailCity> getCityList(String queryType) {
        ArrayList<JieRailCity> cityList = cityMap.get(queryType);
        // Only TRA has a source here, so THSR or an unknown type gets null when the map holds no
        // entry for it.
        if (cityList == null) {
            if (queryType.equals(JieRailQueryTypeDAO.TRA)) {
                cityList = JieRailCityTRADAO.getCityList();
            } else if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
                // no city list for THSR
            }
        }

        return cityList;
    }
}
