/*
 * Keeps booked tickets in one local data store per query type, each opened on first use and held
 * in a static map, and passes payment, cancellation, status and web-ticket steps to the TRA or
 * THSR ticket DAO chosen by the ticket's queryType. getTicketList tidies the stored records before
 * reading them: records that have a code but no order time are replaced by stamped copies, and
 * records with no person id are deleted. The list-content methods build one labelled section per
 * type, chosen by JieRailQueryTypeDAO.defaultQueryType. updateTicketList refills those sections by
 * position, so it needs a list built by getTicketListContentList under the same default type.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.content.JieRailTicketDetailListContent;
import com.evsafen.jierail.content.JieRailTicketListContent;
import com.evsafen.jierail.data.THSR.JieRailTicketTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTicketTRADAO;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTicketDAO {

    /**
     * One store per query type, keyed by type; "TRA" maps to the file "TRATicket.data".
     */
    private static HashMap<String, JieLocalData> ticketDataMap = new HashMap();

    /**
     * Creates the store for a type the first time it is asked for, so later calls share the same
     * JieLocalData instance.
     */
    private static JieLocalData getTicketData(String queryType) {

        if (!ticketDataMap.containsKey(queryType)) {
            ticketDataMap.put(queryType, new JieLocalData(queryType + "Ticket.data"));
        }

        return ticketDataMap.get(queryType);

    }

    public static ArrayList<JieRailTicket> getTicketList(String queryType) {

        try {

            // Removals and inserts are collected first and applied after the loop, so the store is
            // not changed while its data list is being iterated.
            ArrayList<String> removeTicketList = new ArrayList();
            ArrayList<JieRailTicket> insertTicketArrayList = new ArrayList();
            ArrayList<String> dataList = getTicketData(queryType).getDataList();

            for (String ticketJSON : dataList) {

                JieRailTicket ticket = JieObjectTools.JSONToObject(ticketJSON, JieRailTicket.class);

                // A record with a code but an empty orderTime is replaced by a copy that has every
                // field listed here and orderTime set to the current JieDateTools.getTime() value
                // turned into a string.
                if (!ticket.code.equals("") && ticket.orderTime.equals("")) {

                    JieRailTicket insertTicket = new JieRailTicket();
                    insertTicket.queryType = ticket.queryType;
                    insertTicket.code = ticket.code;
                    insertTicket.tips = ticket.tips;
                    insertTicket.formStationData = ticket.formStationData;
                    insertTicket.toStationData = ticket.toStationData;
                    insertTicket.goTrainData = ticket.goTrainData;
                    insertTicket.backTrainData = ticket.backTrainData;
                    insertTicket.personId = ticket.personId;
                    insertTicket.ticketCount = ticket.ticketCount;
                    insertTicket.orderTime = "" + JieDateTools.getTime();

                    insertTicketArrayList.add(insertTicket);
                    removeTicketList.add(ticketJSON);

                }

                // A record that matches both checks is queued for removal twice. Its converted
                // copy keeps the empty personId, so this check deletes that copy on a later call.
                if (ticket.personId.equals("")) {
                    removeTicketList.add(ticketJSON);
                    JiePrint.print("刪除查詢剩餘車票造成的錯誤訂票紀錄");
                }

            }

            for (String removeTicket : removeTicketList) {
                getTicketData(queryType).remove(removeTicket);
            }

            for (JieRailTicket insertTicket : insertTicketArrayList) {
                JiePrint.print("轉換訂票紀錄：" + insertTicket.code);
                insertTicket(insertTicket);
            }

        } catch (Exception ex) {
            JiePrint.print(ex);
        }

        // Re-reads the store so the result reflects the removals and inserts made above.
        return getTicketData(queryType).getDataList(JieRailTicket.class);

    }

    /**
     * Each of these four methods works on the store chosen by its query type.
     */
    public static boolean containsTicket(JieRailTicket ticket) {
        return getTicketData(ticket.queryType).contains(ticket);
    }

    public static void insertTicket(JieRailTicket ticket) {
        getTicketData(ticket.queryType).insert(ticket);
    }

    public static void removeTicket(JieRailTicket ticket) {
        getTicketData(ticket.queryType).remove(ticket);
    }

    public static void swap(String queryType, int fromPosition, int toPosition) {
        getTicketData(queryType).swap(fromPosition, toPosition);
    }

    public static ArrayList<JieRailTicketListContent> getTicketListContentList() {

        ArrayList<JieRailTicketListContent> ticketListContentArrayList = new ArrayList<>();

        // Order of sections: for "ALL", TRA then THSR; a defaultQueryType matching none of the
        // three cases yields an empty list.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            ticketListContentArrayList.add(JieRailTicketDAO.getTicketListContent("TRA"));
            ticketListContentArrayList.add(JieRailTicketDAO.getTicketListContent("THSR"));
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("THSR")) {
            ticketListContentArrayList.add(JieRailTicketDAO.getTicketListContent("THSR"));
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("TRA")) {
            ticketListContentArrayList.add(JieRailTicketDAO.getTicketListContent("TRA"));
        }

        return ticketListContentArrayList;

    }

    private static JieRailTicketListContent getTicketListContent(String queryType) {

        JieRailTicketListContent content = new JieRailTicketListContent();
        // Label is the type's display name followed by "訂票紀錄".
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "訂票紀錄";
        content.ticketList = JieRailTicketDAO.getTicketList(queryType);
        return content;

    }

    public static ArrayList<JieRailTicketListContent> updateTicketList(ArrayList<JieRailTicketListContent> ticketListContentArrayList) {

        // Indexes must match getTicketListContentList: under "ALL" the TRA section is at 0 and
        // THSR at 1, otherwise the single section is at 0.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            ticketListContentArrayList.get(0).ticketList = JieRailTicketDAO.getTicketList("TRA");
            ticketListContentArrayList.get(1).ticketList = JieRailTicketDAO.getTicketList("THSR");
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("THSR")) {
            ticketListContentArrayList.get(0).ticketList = JieRailTicketDAO.getTicketList("THSR");
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("TRA")) {
            ticketListContentArrayList.get(0).ticketList = JieRailTicketDAO.getTicketList("TRA");
        }

        return ticketListContentArrayList;

    }

    /**
     * This and the dispatchers below do nothing for a ticket whose queryType is neither "TRA" nor
     * "THSR".
     */
    public static void openPayTicket(JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.openPayTicket(ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.openPayTicket(ticket);
        }

    }

    public static void openCancelPayTicket(JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.openCancelPayTicket(ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.openCancelPayTicket(ticket);
        }

    }

    public static String getCancelTicketUrl(JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            return JieRailTicketTRADAO.getCancelTicketUrl();
        } else if (ticket.queryType.equals("THSR")) {
            return JieRailTicketTHSRDAO.getCancelTicketUrl();
        }
        // Empty string for any other query type.
        return "";

    }

    /**
     * The three setUpCancelTicketData methods pass the page-started, progress-complete and
     * page-finished stages of the cancel page to the type-specific DAO with the same content, url
     * and ticket.
     */
    public static void setUpCancelTicketDataOnPageStarted(JieUIWebContent ticketContent, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnPageStarted(ticketContent, url, ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnPageStarted(ticketContent, url, ticket);
        }

    }

    public static void setUpCancelTicketDataOnProgressComplete(JieUIWebContent ticketContent, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnProgressComplete(ticketContent, url, ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnProgressComplete(ticketContent, url, ticket);
        }

    }

    public static void setUpCancelTicketDataOnPageFinished(JieUIWebContent ticketContent, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnPageFinished(ticketContent, url, ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnPageFinished(ticketContent, url, ticket);
        }

    }

    /**
     * Results come back through listener, which is handed as-is to the type-specific status check.
     */
    public static void checkCancelTicketStatus(JieUIWebContent ticketContent, JieHTML html, JieRailTicket ticket, JieResponse listener) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.checkCancelTicketStatus(ticketContent, html, ticket, listener);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.checkCancelTicketStatus(ticketContent, html, ticket, listener);
        }

    }

    public static void checkTicketStatus(JieRailTicketDetailListContent ticketContent, JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.checkTicketStatus(ticketContent, ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.checkTicketStatus(ticketContent, ticket);
        }

    }

    /**
     * Reads the go train's date and departure time, except for a THSR ticket with a back train,
     * which uses the back train instead. TRA tickets always use the go train.
     */
    public static boolean checkExpired(JieRailTicket ticket) {

        String date = ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime;

        if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            date = ticket.getBackTrain().date + " " + ticket.getBackTrain().departureTime;
        }

        // Both strings use the "yyyy/MM/dd HH:mm" format; the ticket counts as expired only when
        // compareDate returns -1.
        if (JieDateTools.compareDate(date, JieDateTools.getTodayString("yyyy/MM/dd HH:mm"), "yyyy/MM/dd HH:mm") == -1) {
            JiePrint.print("訂票紀錄已過期");
            return true;
        }

        return false;

    }

    public static void setUpWebTicketOnProgressComplete(JieUIWebContent ticketContent, String url, JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpWebTicketOnProgressComplete(ticketContent, url, ticket);
        } else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpWebTicketOnProgressComplete(ticketContent, url, ticket);
        }

    }

    /**
     * Only TRA tickets are checked; the THSR branch is empty, so THSR tickets have no effect here.
     */
    public static void checkWebTicketLoginStatus(JieUIWebContent ticketContent, JieHTML html, JieRailTicket ticket) {

        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.checkWebTicketLoginStatus(ticketContent, html, ticket);
        } else if (ticket.queryType.equals("THSR")) {
        }

    }

}
