/*
 * Keeps saved rail tickets in one JieLocalData store per query type and routes every ticket action
 * to the TRA or THSR helper class picked by the ticket's queryType string. Stores are created
 * lazily, the first time a type is used, and reused after that. The list-content builders read
 * JieRailQueryTypeDAO.defaultQueryType to decide which operators get a section, and
 * updateTicketList expects the sections in that same order. Opening a payment page goes through a
 * confirmation dialog whose callback either opens the operator's page or shows an interstitial ad.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailTicketDetailListContent;
import com.evsafen.rail.content.JieRailTicketListContent;
import com.evsafen.rail.data.thsr.JieRailTicketTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTicketTRADAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTicketDAO {

    /**
     * Keyed by the query type string, such as "TRA" or "THSR"; entries are never removed, so each
     * type keeps one store for as long as the class is loaded.
     */
    private static final HashMap<String, JieLocalData> ticketDataMap = new HashMap<>();

    /**
     * Creates the store on first request, named by appending "Ticket.data" to the query type, so
     * "THSR" gives "THSRTicket.data"; later calls return the same instance.
     */
    private static JieLocalData getTicketData(final String queryType) {
        if (ticketDataMap.containsKey(queryType) == false) {
            ticketDataMap.put(queryType, new JieLocalData(queryType + "Ticket.data"));
        }

        return ticketDataMap.get(queryType);
    }

    public static ArrayList<JieRailTicket> getTicketList(final String queryType) {
        // Raw cast: element types are not checked, so the list relies on getDataList having been
        // asked for JieRailTicket entries.
        return (ArrayList) getTicketData(queryType).getDataList(JieRailTicket.class);
    }

    /**
     * These three methods pick the store by ticket.queryType, so queryType must be set before a
     * ticket is checked, inserted or removed, or the ticket lands in another type's store.
     */
    public static boolean containsTicket(final JieRailTicket ticket) {
        return getTicketData(ticket.queryType).contains(ticket);
    }

    public static void insertTicket(final JieRailTicket ticket) {
        getTicketData(ticket.queryType).insert(ticket);
    }

    public static void removeTicket(final JieRailTicket ticket) {
        getTicketData(ticket.queryType).remove(ticket);
    }

    /**
     * i and j are positions in the list that getTicketList returns for the same queryType.
     */
    public static void swap(final String queryType, final int i, final int j) {
        getTicketData(queryType).swap(i, j);
    }

    public static ArrayList<JieRailTicketListContent> getTicketListContentList() {
        final ArrayList<JieRailTicketListContent> ticketListContentList = new ArrayList<>();
        // "ALL" gives two sections, TRA first and then THSR; any other value leaves the list
        // empty.
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "ALL": {
                ticketListContentList.add(getTicketListContent("TRA"));
                ticketListContentList.add(getTicketListContent("THSR"));
                break;
            }
            case "TRA": {
                ticketListContentList.add(getTicketListContent("TRA"));
                break;
            }
            case "THSR": {
                ticketListContentList.add(getTicketListContent("THSR"));
                break;
            }
        }
        return ticketListContentList;
    }

    private static JieRailTicketListContent getTicketListContent(final String queryType) {
        final JieRailTicketListContent ticketListContent = new JieRailTicketListContent();

        // The section label is the operator's display name followed by a fixed "booking records"
        // suffix.
        ticketListContent.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "訂票紀錄";
        ticketListContent.ticketList = getTicketList(queryType);

        return ticketListContent;
    }

    /**
     * Refreshes each section's ticketList by position, so contentList must come from
     * getTicketListContentList under the same defaultQueryType; with "ALL" it reads index 1 and
     * throws on a shorter list. The returned list is a new ArrayList that holds the same section
     * objects, so the caller's sections change as well.
     */
    public static ArrayList<JieRailTicketListContent> updateTicketList(final ArrayList<JieRailTicketListContent> contentList) {
        final ArrayList<JieRailTicketListContent> newContentList = new ArrayList<>(contentList);
        switch (JieRailQueryTypeDAO.defaultQueryType) {
            case "ALL": {
                newContentList.get(0).ticketList = getTicketList("TRA");
                newContentList.get(1).ticketList = getTicketList("THSR");
                break;
            }
            case "TRA": {
                newContentList.get(0).ticketList = getTicketList("TRA");
                break;
            }
            case "THSR": {
                newContentList.get(0).ticketList = getTicketList("THSR");
                break;
            }
        }
        return newContentList;
    }

    public static void openWebTicket(final JieUIActivity activity, final JieRailTicket ticket) {
        // For TRA, the ticket returned by JieObjectTools.copy has its code replaced by a fixed
        // label before entering the shared confirm flow; THSR tickets enter it as they are, and
        // other types do nothing.
        if (ticket.queryType.equals("TRA")) {
            final JieRailTicket lineTicket = (JieRailTicket) JieObjectTools.copy(ticket, JieRailTicket.class);
            lineTicket.code = "線上訂票紀錄";
            openPayTicket(activity, lineTicket);
        }
        else if (ticket.queryType.equals("THSR")) {
            openPayTicket(activity, ticket);
        }
    }

    public static void openPayTicket(final JieUIActivity activity, final JieRailTicket ticket) {
        final StringBuilder message = new StringBuilder();
        // Builds a multi-paragraph warning: the app takes no part in payments, refunds must be
        // made on the operator's site or at a station, deleting in the app gives no refund, and
        // confirming means agreement. The operator name comes from the ticket's queryType.
        message.append("為避免不必要的糾紛，請先特別注意：這將會前往").append(JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType)).append("線上訂票紀錄網站，本App不負責任何金流相關業務與法律責任，任何線上付款交易都與本App無關。").append("");
        message.append("\n").append("\n");
        message.append("如果您付款之後需要退款，一樣必須在").append(JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType)).append("線上訂票網站上或自行至實體車站辦理退款。").append("");
        message.append("\n").append("\n");
        message.append("※在App中取消/刪除訂票無法幫您自動退款喔！").append("");
        message.append("\n").append("\n");
        message.append("確定要開啟線上訂票紀錄嗎？").append("");
        message.append("\n");
        message.append("(確定表示您已完全理解並同意)").append("");

        JieAlert.showConfirm("開啟線上訂票紀錄", message.toString(), new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                // The operator page opens only when activity.getInt on the result's string is 1;
                // any other value shows an interstitial ad instead, whatever the ticket type.
                if (activity.getInt(result.toString()) == 1) {
                    if (ticket.queryType.equals("TRA")) {
                        JieRailTicketTRADAO.openPayTicket(ticket);
                    }
                    else if (ticket.queryType.equals("THSR")) {
                        JieRailTicketTHSRDAO.openPayTicket(ticket);
                    }
                }
                else {
                    activity.showInterstitialAd();
                }
            }
        });
    }

    public static boolean openTRAModifyMode = false;

    public static void openCancelPayTicket(final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.openCancelPayTicket(ticket);
        }
        else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.openCancelPayTicket(ticket);
        }
    }

    /**
     * Returns the starting empty string when queryType is neither TRA nor THSR.
     */
    public static String getCancelTicketUrl(final JieRailTicket ticket) {
        String url = "";
        if (ticket.queryType.equals("TRA")) {
            url = JieRailTicketTRADAO.getCancelTicketUrl();
        }
        else if (ticket.queryType.equals("THSR")) {
            url = JieRailTicketTHSRDAO.getCancelTicketUrl();
        }
        return url;
    }

    /**
     * The three setUpCancelTicketData methods forward the page-started, progress-complete and
     * page-finished stages with the same webContent, url and ticket to the operator class.
     */
    public static void setUpCancelTicketDataOnPageStarted(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnPageStarted(webContent, url, ticket);
        }
        else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnPageStarted(webContent, url, ticket);
        }
    }

    public static void setUpCancelTicketDataOnProgressComplete(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnProgressComplete(webContent, url, ticket);
        }
        else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnProgressComplete(webContent, url, ticket);
        }
    }

    public static void setUpCancelTicketDataOnPageFinished(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpCancelTicketDataOnPageFinished(webContent, url, ticket);
        }
        else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpCancelTicketDataOnPageFinished(webContent, url, ticket);
        }
    }

    /**
     * Passes the parsed page and the response callback on unchanged; how the status is judged and
     * when response fires are decided by the operator class.
     */
    public static void checkCancelTicketStatus(final JieUIWebContent webContent, final JieHTML html, final JieRailTicket ticket, final JieResponse response) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.checkCancelTicketStatus(webContent, html, ticket, response);
        }
        else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.checkCancelTicketStatus(webContent, html, ticket, response);
        }
    }

    /**
     * Only TRA tickets are checked; a THSR ticket leaves ticketDetailListContent untouched.
     */
    public static void checkTicketStatus(final JieRailTicketDetailListContent ticketDetailListContent, final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.checkTicketStatus(ticketDetailListContent, ticket);
        }
        else if (ticket.queryType.equals("THSR")) {

        }
    }

    public static boolean checkExpired(final JieRailTicket ticket) {
        boolean expired = false;
        // Joins the outbound train's date and departureTime with a space to fit the "yyyy/MM/dd
        // HH:mm" pattern used below; getGoTrain() must not return null.
        String validDate = ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime;
        // A THSR ticket with a return train is judged by the return departure, while a TRA round
        // trip still expires at its outbound departure.
        if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            validDate = ticket.getBackTrain().date + " " + ticket.getBackTrain().departureTime;
        }

        // A compareDate result of -1 is read as the ticket time lying before the current minute;
        // any other result leaves the ticket valid.
        if (JieDateTools.compareDate(validDate, JieDateTools.getTodayString("yyyy/MM/dd HH:mm"), "yyyy/MM/dd HH:mm") == -1) {
            expired = true;
            JiePrint.print("訂票紀錄已過期");
        }

        return expired;
    }

    public static void setUpWebTicketOnProgressComplete(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.setUpWebTicketOnProgressComplete(webContent, url, ticket);
        }
        else if (ticket.queryType.equals("THSR")) {
            JieRailTicketTHSRDAO.setUpWebTicketOnProgressComplete(webContent, url, ticket);
        }
    }

    /**
     * Only TRA tickets have their login state checked; a THSR ticket returns without action.
     */
    public static void checkWebTicketLoginStatus(final JieUIWebContent webContent, final JieHTML html, final JieRailTicket ticket) {
        if (ticket.queryType.equals("TRA")) {
            JieRailTicketTRADAO.checkWebTicketLoginStatus(webContent, html, ticket);
        }
        else if (ticket.queryType.equals("THSR")) {

        }
    }

}
