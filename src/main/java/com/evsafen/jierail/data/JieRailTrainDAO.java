/*
 * Sends train searches and train-detail lookups to the TRA or THSR train DAO, which return results
 * through a JieResponse listener, and builds the tabbed train lists. getTrainListContentLabelArray
 * gives the tab labels for a type and goBackMode, and getTrainListContentMap fills a map keyed by
 * those same label strings with filtered train lists. The two methods must stay in step, because
 * the labels are used as map keys.
 */
package com.evsafen.jierail.data;

import com.evsafen.jierail.data.THSR.JieRailTrainTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainDAO {

    public static void queryTrainList(String queryType, JieRailStation fromStation, JieRailStation toStation, String date, String time, JieResponse listener) {

        if (queryType.equals("TRA")) {
            JieRailTrainTRADAO.queryTrainList(fromStation, toStation, date, time, listener);
        } else if (queryType.equals("THSR")) {
            JieRailTrainTHSRDAO.queryTrainList(fromStation, toStation, date, time, listener);
        }

    }

    /**
     * Returns null for any type other than "TRA" or "THSR", or for a mode that has no case, such
     * as TRA mode 2.
     */
    public static String[] getTrainListContentLabelArray(String queryType, int goBackMode) {

        if (queryType.equals("TRA")) {

            switch (goBackMode) {

                case 0:
                    return new String[]{"所有列車", "對號列車", "非對號列車", "身障座"};
                case 1:
                    return new String[]{"對號列車", "身障座"};

            }

        } else if (queryType.equals("THSR")) {

            switch (goBackMode) {

                case 0:
                    return new String[]{"標準車廂", "商務車廂", "自由座車廂"};
                case 1:
                    return new String[]{"標準車廂"};
                case 2:
                    return new String[]{"商務車廂"};

            }

        }

        return null;

    }

    /**
     * Keys must equal the label strings above. For an unmatched type or mode, an empty map is
     * returned.
     */
    public static HashMap<String, ArrayList<JieRailTrain>> getTrainListContentMap(String queryType, ArrayList<JieRailTrain> trainList, int goBackMode) {

        HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = new HashMap<>();

        if (queryType.equals("TRA")) {

            switch (goBackMode) {

                // TRA mode 0 falls into case 1, which puts "對號列車" and "身障座" again with values from
                // the same filters, so the map ends with the four keys of the mode 0 labels.
                case 0:
                    trainListContentMap.put("所有列車", trainList);
                    trainListContentMap.put("對號列車", JieRailTrainTRADAO.getTicketTrainList(trainList));
                    trainListContentMap.put("非對號列車", JieRailTrainTRADAO.getNoTicketTrainList(trainList));
                    trainListContentMap.put("身障座", JieRailTrainTRADAO.getHandicappedTrainList(trainList));
                    // falls through
                case 1:
                    trainListContentMap.put("對號列車", JieRailTrainTRADAO.getTicketTrainList(trainList));
                    trainListContentMap.put("身障座", JieRailTrainTRADAO.getHandicappedTrainList(trainList));
                    break;
            }

        } else if (queryType.equals("THSR")) {

            switch (goBackMode) {

                // THSR mode 0 falls through cases 1 and 2, re-putting "標準車廂" and "商務車廂", and ends
                // with three keys. Mode 1 falls into case 2, so its map holds both "標準車廂" and
                // "商務車廂".
                case 0:
                    trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
                    trainListContentMap.put("商務車廂", JieRailTrainTHSRDAO.getBusinessTrainList(trainList));
                    trainListContentMap.put("自由座車廂", JieRailTrainTHSRDAO.getFreeSeatTrainList(trainList));
                    // falls through
                case 1:
                    trainListContentMap.put("標準車廂", JieRailTrainTHSRDAO.getStandardTrainList(trainList));
                    // falls through
                case 2:
                    trainListContentMap.put("商務車廂", JieRailTrainTHSRDAO.getBusinessTrainList(trainList));
                    break;
            }

        }

        return trainListContentMap;

    }

    public static void getTrainDetailStationList(JieRailTrain train, JieResponse listener) {

        if (train.queryType.equals("TRA")) {
            JieRailTrainTRADAO.getTrainDetailStationList(train, listener);
        } else if (train.queryType.equals("THSR")) {
            JieRailTrainTHSRDAO.getTrainDetailStationList(train, listener);
        }

    }

}
