/*
 * Records a search as a query type and two station names rather than station objects. The getters
 * look each station up again through the station DAO by type and name, so they return current
 * station data.
 */
package com.evsafen.jierail.vo;

import com.evsafen.jierail.data.JieRailStationDAO;

public class JieRailQuery {
    public String queryType = "";
    public String fromStationName = "";
    public String toStationName = "";

    public JieRailQuery(String queryType, JieRailStation fromStation, JieRailStation toStation){
        this.queryType = queryType;
        this.fromStationName = fromStation.name;
        this.toStationName = toStation.name;
    }

    public JieRailStation getFromStation(){
        return JieRailStationDAO.getStationByName(this.queryType, this.fromStationName);
    }

    public JieRailStation getToStation(){
        return JieRailStationDAO.getStationByName(this.queryType, this.toStationName);
    }
}
