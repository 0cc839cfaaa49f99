/*
 * Gathers what a booking needs: the trip as JSON strings, the person ID and phone, the seat
 * preference and the ticket counts per discount category. The constructor fills only the trip,
 * passenger, count and seat fields. Discount counts, person-ID maps, priceInfo, orderGoBack and
 * the result fields statusCode and message keep their defaults until callers set them. A ticket
 * record built from an order copies the total from getAllTicketCount.
 */
package com.evsafen.jierail.vo;

import com.evsafen.ui.util.JieObjectTools;

import java.util.HashMap;

public class JieRailOrder {
    /**
     * Result codes for statusCode, ranging from -1 to 4. Their names pair failure or success with
     * asking for a report, a retry or a return, or returning automatically.
     */
    public final static int STATUS_CODE_FAIL_ASK_REPORT = -1;
    public final static int STATUS_CODE_FAIL_ASK_RETRY = 0;
    public final static int STATUS_CODE_FAIL_ASK_RETURN = 1;
    public final static int STATUS_CODE_FAIL_AUTO_RETURN = 2;
    public final static int STATUS_CODE_SUCCESS = 3;
    public final static int STATUS_CODE_SUCCESS_ASK_RETRY = 4;

    public String orderMode = "";
    public String fromStationData = "";
    public String toStationData = "";
    public String goTrainData = "";
    public String backTrainData = "";
    public String personId = "";
    public String phoneNumber = "";
    public int ticketCount = 0;
    public int prefSeat = 0;
    public String priceInfo = "";
    public int orderGoBack = 0;
    public int discountTicketCountChild = 0;
    public int discountTicketCountLove = 0;
    public int discountTicketCountOld = 0;
    public int discountTicketCountStudent = 0;
    /**
     * ID strings for Love and Old discount tickets, keyed by Integer. getAllTicketCount does not
     * read them.
     */
    public HashMap<Integer, String> discountTicketPersonIdLoveMap = new HashMap<>();
    public HashMap<Integer, String> discountTicketPersonIdOldMap = new HashMap<>();
    /**
     * Defaults to 0, which equals STATUS_CODE_FAIL_ASK_RETRY until a result is stored.
     */
    public int statusCode = 0;
    public String message = "";

    public JieRailOrder(String orderMode, JieRailStation fromStation, JieRailStation toStation, JieRailTrain goTrain, JieRailTrain backTrain, String personId, String phoneNumber, int ticketCount, int prefSeat){
        this.orderMode = orderMode;
        this.fromStationData = JieObjectTools.objectToJSON(fromStation);
        this.toStationData = JieObjectTools.objectToJSON(toStation);
        this.goTrainData = JieObjectTools.objectToJSON(goTrain);
        this.backTrainData = JieObjectTools.objectToJSON(backTrain);
        this.personId = personId;
        this.phoneNumber = phoneNumber;
        this.ticketCount = ticketCount;
        this.prefSeat = prefSeat;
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

    /**
     * Adds ticketCount to the four discount counts. For example, 2 plus 1 Child and 1 Old gives 4.
     */
    public int getAllTicketCount(){
        return this.ticketCount + this.discountTicketCountChild + this.discountTicketCountLove + this.discountTicketCountOld + this.discountTicketCountStudent;
    }
}
