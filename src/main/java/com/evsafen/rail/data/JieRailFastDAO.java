/*
 * Keeps the saved fast-booking entries for each query type and works out whether each one can
 * still be booked. Each store is a JieLocalData opened lazily under a file name built from the
 * query type, so TRA and THSR entries are kept apart. contains, insert and remove are routed by
 * the entry's own queryType. The list-content methods build one section for each type that
 * JieRailQueryTypeDAO.defaultQueryType allows, and updateFastList expects a list built by
 * getFastListContentList under the same default type.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.content.JieRailFastListContent;
import com.evsafen.rail.data.thsr.JieRailFastTHSRDAO;
import com.evsafen.rail.data.tra.JieRailFastTRADAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JieRailFastDAO {
    /**
     * Cache of opened stores keyed by query type; an entry is created on first use and is not
     * removed anywhere in this class.
     */
    private static final HashMap<String, JieLocalData> fastDataMap = new HashMap<>();

    private static JieLocalData getFastData(String queryType) {
        if (!fastDataMap.containsKey(queryType)) {
            // For queryType TRA, for example, the store is opened under the name TRAFast.data.
            fastDataMap.put(queryType, new JieLocalData(queryType + "Fast.data"));
        }
        return fastDataMap.get(queryType);
    }

    public static ArrayList<JieRailFast> getFastList(String queryType) {
        return getFastData(queryType).getDataList(JieRailFast.class);
    }

    public static boolean contains(JieRailFast fast) {
        return getFastData(fast.queryType).contains(fast);
    }

    public static void insert(JieRailFast fast) {
        getFastData(fast.queryType).insert(fast);
    }

    public static void remove(JieRailFast fast) {
        getFastData(fast.queryType).remove(fast);
    }

    public static void swap(String queryType, int from, int to) {
        getFastData(queryType).swap(from, to);
    }

    public static ArrayList<JieRailFastListContent> getFastListContentList() {
        ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<>();
        String queryType = JieRailQueryTypeDAO.defaultQueryType;
        // For ALL the sections come in the order TRA then THSR, and updateFastList relies on index
        // 0 and index 1 in that order. Any other value leaves the list empty.
        switch (queryType) {
            case JieRailQueryTypeDAO.ALL:
                fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.TRA));
                fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.THSR));
                break;
            case JieRailQueryTypeDAO.TRA:
                fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.TRA));
                break;
            case JieRailQueryTypeDAO.THSR:
                fastListContentList.add(getFastListContent(JieRailQueryTypeDAO.THSR));
                break;
        }

        return fastListContentList;
    }

    private static JieRailFastListContent getFastListContent(String queryType) {
        JieRailFastListContent content = new JieRailFastListContent();
        content.label = JieRailQueryTypeDAO.getQueryTypeName(queryType) + "搶票快手";
        content.fastList = getFastList(queryType);
        return content;
    }

    public static ArrayList<JieRailFastListContent> updateFastList(ArrayList<JieRailFastListContent> list) {
        // Only the outer list is copied, and the content objects are shared, so the caller's
        // elements also get their fastList replaced.
        ArrayList<JieRailFastListContent> fastListContentList = new ArrayList<>(list);
        String queryType = JieRailQueryTypeDAO.defaultQueryType;
        switch (queryType) {
            // Index 0 and index 1 must both exist here, which holds for a list built by
            // getFastListContentList under the same default type.
            case JieRailQueryTypeDAO.ALL:
                fastListContentList.get(0).fastList = getFastList(JieRailQueryTypeDAO.TRA);
                fastListContentList.get(1).fastList = getFastList(JieRailQueryTypeDAO.THSR);
                break;
            case JieRailQueryTypeDAO.TRA:
                fastListContentList.get(0).fastList = getFastList(JieRailQueryTypeDAO.TRA);
                break;
            case JieRailQueryTypeDAO.THSR:
                fastListContentList.get(0).fastList = getFastList(JieRailQueryTypeDAO.THSR);
                break;
        }
        return fastListContentList;
    }

    public static String getDisableOrderMinuteMessage(String queryType) {
        // An unknown type matches neither branch and gets the empty message.
        String disableOrderMinuteMessage = "";
        if (queryType.equals(JieRailQueryTypeDAO.TRA)) {
            disableOrderMinuteMessage = JieRailFastTRADAO.disableOrderMinuteMessage;
        } else if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            disableOrderMinuteMessage = JieRailFastTHSRDAO.disableOrderMinuteMessage;
        }
        return disableOrderMinuteMessage;
    }

    public static String getOrderStatus(JieRailFast fast) {
        String orderStatus = "";
        JieRailTrain train = fast.getGoTrain();

        // The go train's date and departure time are joined with a space and parsed with the
        // single pattern yyyy/MM/dd HH:mm before the minute gap from now is measured.
        Date departureDate = JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm");
        long minutes = JieDateTools.timeIntervalSinceNowMinute(departureDate);

        int disableOrderMinute = 0;
        if (fast.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            disableOrderMinute = JieRailFastTRADAO.disableOrderMinute;
        } else if (fast.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            disableOrderMinute = JieRailFastTHSRDAO.disableOrderMinute;
        }

        // Inside the cutoff window the entry is marked 已截止訂票 without asking the carrier class;
        // with minutes at 20 and a cutoff of 30 the entry is closed. An unknown type keeps a
        // cutoff of 0 and, past that test, gets an empty status.
        if (minutes < disableOrderMinute) {
            orderStatus = "已截止訂票";
        } else if (fast.queryType.equals(JieRailQueryTypeDAO.TRA)) {
            orderStatus = JieRailFastTRADAO.getOrderStatus(fast);
        } else if (fast.queryType.equals(JieRailQueryTypeDAO.THSR)) {
            orderStatus = JieRailFastTHSRDAO.getOrderStatus(fast);
        }

        return orderStatus;
    }
}
