/*
 * Captures a chosen trip (order mode, both stations, outbound and return trains) as JSON strings,
 * so the record itself holds only strings. Each getter parses its stored string back into an
 * object, so editing a returned object does not change what this record stores.
 */
package com.evsafen.jierail.vo;

import com.evsafen.ui.util.JieObjectTools;

public class JieRailFast {
    public String queryType = "";
    public String orderMode = "";
    public String fromStationData = "";
    public String toStationData = "";
    public String goTrainData = "";
    public String backTrainData = "";

    /**
     * The query type is read from goTrain, so goTrain must be non-null. Stations and trains are
     * serialized here, once, so later edits to the passed objects are not reflected.
     */
    public JieRailFast(String orderMode, JieRailStation fromStation, JieRailStation toStation, JieRailTrain goTrain, JieRailTrain backTrain){
        this.queryType = goTrain.queryType;
        this.orderMode = orderMode;
        this.fromStationData = JieObjectTools.objectToJSON(fromStation);
        this.toStationData = JieObjectTools.objectToJSON(toStation);
        this.goTrainData = JieObjectTools.objectToJSON(goTrain);
        this.backTrainData = JieObjectTools.objectToJSON(backTrain);
    }

    public JieRailStation getFromStation(){
        return JieObjectTools.JSONToObject(this.fromStationData, JieRailStation.class);
    }

    public JieRailStation getToStation(){
        return JieObjectTools.JSONToObject(this.toStationData, JieRailStation.class);
    }

    public JieRailTrain getGoTrain(){
        return JieObjectTools.JSONToObject(this.goTrainData, JieRailTrain.class);
    }

    public JieRailTrain getBackTrain(){
        return JieObjectTools.JSONToObject(this.backTrainData, JieRailTrain.class);
    }
}
