/*
 * Routes every step of placing an order through a web page to the TRA or THSR implementation,
 * chosen by the query type of the order's go train. The content, current url and order are passed
 * on unchanged, so each carrier class drives the same JieUIWebContent across its page callbacks.
 * An order whose go train has neither type is ignored by every method, and getOrderUrl then
 * returns an empty string.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailOrderTHSRDAO;
import com.evsafen.rail.data.tra.JieRailOrderTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.vo.JieHTML;

public class JieRailOrderDAO {
    public static boolean isDebugMode = false;

    public static String getOrderUrl(JieRailOrder order) {
        String orderUrl = "";
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            orderUrl = JieRailOrderTRADAO.getOrderUrl(order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            orderUrl = JieRailOrderTHSRDAO.getOrderUrl(order);
        }
        return orderUrl;
    }

    public static void setUpOrderDataOnLoadResource(final JieUIWebContent content, String url, JieRailOrder order) {
        // Only TRA reacts while resources load; THSR orders pass through with nothing done.
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnLoadResource(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            // nothing to set up for THSR here
        }
    }

    public static void setUpOrderDataOnPageStarted(final JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnPageStarted(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.setUpOrderDataOnPageStarted(content, url, order);
        }
    }

    /**
     * As with resource loading, only the TRA flow reacts when progress completes.
     */
    public static void setUpOrderDataOnProgressComplete(final JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnProgressComplete(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            // nothing to set up for THSR here
        }
    }

    public static void setUpOrderDataOnPageFinished(final JieUIWebContent content, String url, JieRailOrder order) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.setUpOrderDataOnPageFinished(content, url, order);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.setUpOrderDataOnPageFinished(content, url, order);
        }
    }

    public static void sendOrder(final JieUIWebContent content, JieRailOrder order, String url) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            // The carrier send methods receive only the content and the url, not the order.
            JieRailOrderTRADAO.sendOrder(content, url);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.sendOrder(content, url);
        }
    }

    /**
     * The ticket check callback is passed on unchanged; the carrier class that runs decides when
     * it is invoked.
     */
    public static void loadHTMLComplete(final JieUIWebContent content, JieRailOrder order, JieHTML html, JieCallback ticketCheckCallback) {
        if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.TRA)) {
            JieRailOrderTRADAO.loadHTMLComplete(content, order, html, ticketCheckCallback);
        } else if (order.getGoTrain().queryType.equals(JieRailQueryTypeDAO.THSR)) {
            JieRailOrderTHSRDAO.loadHTMLComplete(content, order, html, ticketCheckCallback);
        }
    }
}
