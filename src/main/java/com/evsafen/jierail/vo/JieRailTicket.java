/*
 * Ticket record built from an order plus a query type, code and tips. It copies the order's JSON
 * strings and person ID unchanged, stores the total count across all categories and stamps the
 * order time. The getters parse the JSON strings on demand.
 */
package com.evsafen.jierail.vo;

import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieObjectTools;

public class JieRailTicket {
    public String queryType = "";
    public String code = "";
    public String tips = "";
    public String formStationData = "";
    public String toStationData = "";
    public String goTrainData = "";
    public String backTrainData = "";
    public String personId = "";
    public int ticketCount = 0;
    public String orderTime = "";

    /**
     * Leaves every field empty or zero for code that fills them in afterwards.
     */
    public JieRailTicket(){}

    /**
     * The order's phone number is not kept. ticketCount holds all categories, not just the order's
     * own ticketCount.
     */
    public JieRailTicket(String queryType, String code, String tips, JieRailOrder order){
        this.queryType = queryType;
        this.code = code;
        this.tips = tips;
        this.formStationData = order.fromStationData;
        this.toStationData = order.toStationData;
        this.goTrainData = order.goTrainData;
        this.backTrainData = order.backTrainData;
        this.personId = order.personId;
        this.ticketCount = order.getAllTicketCount();
        // Appending an empty string turns getTime's result into the stored string.
        this.orderTime = JieDateTools.getTime() + "";
    }

    public JieRailStation getFromStation(){
        return JieObjectTools.JSONToObject(this.formStationData, JieRailStation.class);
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
