/*
 * Routes train queries and station-detail lookups to the TRA or THSR class by query type, and
 * shapes query results for tabbed display. For a given type and tab, the label array and the
 * content map use the same strings, so labels can be used as keys into the map. It also maps
 * booking-status text to display colors and returns a fixed notice about the booking window.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainDAO {

    /**
     * For other query types nothing is called, and this method never calls response itself.
     */
    public static void queryTrainList(final String queryType, final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response) {
        if (queryType.equals("TRA")) {
            JieRailTrainTRADAO.queryTrainList(fromStation, toStation, date, time, response);
        }
        else if (queryType.equals("THSR")) {
            JieRailTrainTHSRDAO.queryTrainList(fromStation, toStation, date, time, response);
        }
    }

    /**
     * Unknown types or tab numbers return an empty array. TRA tab 0 has four labels (all,
     * reserved-seat, non-reserved, accessible seat) and tab 1 has two; THSR tab 0 has standard,
     * business and non-reserved cars, and tabs 1 and 2 have one label each.
     */
    public static String[] getTrainListContentLabelArray(final String queryType, final int tabNum) {
        String[] trainListContentLabelArray = new String[]{};

        if (queryType.equals("TRA")) {
            switch (tabNum) {
                case 0: {
                    trainListContentLabelArray = new String[]{"所有列車", "對號列車", "非對號列車", "身障座"};
                    break;
                }
                case 1: {
                    trainListContentLabelArray = new String[]{"對號列車", "身障座"};
                    break;
                }
            }
        }
        else if (queryType.equals("THSR")) {
            switch (tabNum) {
                case 0: {
                    trainListContentLabelArray = new String[]{"標準車廂", "商務車廂", "自由座車廂"};
                    break;
                }
                case 1: {
                    trainListContentLabelArray = new String[]{"標準車廂"};
                    break;
                }
                case 2: {
                    trainListContentLabelArray = new String[]{"商務車廂"};
                    break;
                }
            }
        }

        return trainListContentLabelArray;
    }

    /**
     * Any other type or tab returns an empty map. The all-trains entry is the caller's own list
     * object; every other value comes from an operator filter.
     */
    public static HashMap<String, ArrayList<JieRailTrain>> getTrainListContentMap(final String queryType, final ArrayList<JieRailTrain> trainList, final int tabNum) {
        final HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = new HashMap<>();

        if (queryType.equals("TRA")) {
            // cases fall through to the following ones
            switch (tabNum) {
                // TRA tab 0 falls into case 1, which rebuilds the reserved and accessible lists
                // under the same keys, so the map ends with four entries; tab 1 gives two.
                case 0: {
                    trainListContentMap.put("所有列車", trainList);
                    trainListContentMap.put("對號列車", JieRailTrainTRADAO.getTicketTrainList(trainList));
                    trainListContentMap.put("非對號列車", JieRailTrainTRADAO.getNoTicketTrainList(trainList));
                    trainListContentMap.put("身障座", JieRailTrainTRADAO.getHandicappedTrainList(trainList));
                }
                case 1: {
                    trainListContentMap.put("對號列車", JieRailTrainTRADAO.getTicketTrainList(trainList));
                    trainListContentMap.put("身障座", JieRailTrainTRADAO.getHandicappedTrainList(trainList));
                    break;
                }
            }
        }
        else if (queryType.equals("THSR")) {
            // cases fall through to the following ones
            switch (tabNum) {
                // THSR tab 0 ends with three keys, with the standard and business lists computed
                // again by the cases below. Tab 1 falls into case 2 and so also holds the business
                // list, two keys in all; tab 2 holds only the business list.
                case 0: {
                    trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
                    trainListContentMap.put("商務車廂", JieRailTrainTHSRDAO.getBusinessTrainList(trainList));
                    trainListContentMap.put("自由座車廂", JieRailTrainTHSRDAO.getFreeSeatTrainList(trainList));
                }
                case 1: {
                    trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
                }
                case 2: {
                    trainListContentMap.put("商務車廂", JieRailTrainTHSRDAO.getBusinessTrainList(trainList));
                    break;
                }
            }
        }

        return trainListContentMap;
    }

    /**
     * Book-now text maps to lightGreen, not-yet-open to cyan and closed to red; any other text
     * stays grayLight. orderStatus must not be null.
     */
    public static int getOrderStatusColor(final String orderStatus) {
        int color = JieColor.grayLight;

        if (orderStatus.equals("按此訂票")) {
            color = JieColor.lightGreen;
        }
        else if (orderStatus.equals("未開放訂票")) {
            color = JieColor.cyan;
        }
        else if (orderStatus.equals("已截止訂票")) {
            color = JieColor.red;
        }

        return color;
    }

    public static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response) {
        if (train.queryType.equals("TRA")) {
            JieRailTrainTRADAO.getTrainDetailStationList(train, response);
        }
        else if (train.queryType.equals("THSR")) {
            JieRailTrainTHSRDAO.getTrainDetailStationList(train, response);
        }
    }

    /**
     * Returns the same fixed notice for every train: booking opens 28 days ahead, a Monday books
     * up to the Monday four weeks later, and a Friday books two extra days, through the Sunday
     * four weeks later.
     */
    public static String getOrderLimitDateMessage(final JieRailTrain train) {
        final StringBuilder message = new StringBuilder();

        message.append("乘車前四週（二十八天）開始預訂");
        message.append("，即").append("週一可預訂至四週之後的").append("週一");
        message.append("期間內之乘車票").append("，").append("但每逢").append("週");

        message.append("").append("五").append("可多預訂二天至四週後之").append("週日");
        message.append("乘車票（即").append("逢週").append("五").append("可預訂至四週後之").append("週五、六、日");
        message.append("之乘車票）").append("。");

        return message.toString();
    }

}
