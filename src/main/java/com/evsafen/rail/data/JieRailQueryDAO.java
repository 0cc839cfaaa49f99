/*
 * Manages recent station queries and the date and time choices offered when searching for trains.
 * Recent queries of all types share one JieLocalData store and are filtered by queryType when
 * read. insertQuery drops a repeated query before storing it again and trims that type's list. The
 * date list spans a fixed window for each type, and THSR can stretch its window up to a special
 * ticket date. The time helpers produce the slots and the current slot in matching HH:mm formats.
 */
package com.evsafen.rail.data;

import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.vo.JieRailQuery;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieRailQueryDAO {
    private static final JieLocalData queryLocalData = new JieLocalData("query.data");

    public static void insertQuery(String queryType, JieRailStation fromStation, JieRailStation toStation) {
        JieRailQuery query = new JieRailQuery(queryType, fromStation, toStation);
        // Removing an equal query before inserting keeps a single copy of each route for each
        // type.
        if (queryLocalData.contains(query)) {
            queryLocalData.remove(query);
        }
        queryLocalData.insert(query);

        // Only the type just written is trimmed: once it holds more than ten entries its last
        // element is removed, so one insert removes at most one entry.
        ArrayList<JieRailQuery> queryList = getQueryList(queryType);
        if (queryList.size() > 10)
            queryLocalData.remove(queryList.get(queryList.size() - 1));
    }

    public static ArrayList<JieRailQuery> getQueryList(String queryType) {
        return JieArrayListTools.getObjectArrayListByKey("queryType", queryType,
                queryLocalData.getDataList(JieRailQuery.class));
    }

    public static ArrayList<String> getQueryDateList(String queryType) {
        ArrayList<String> dateList = new ArrayList<>();
        // Windows count today as day 0, so TRA covers 93 dates and THSR covers 29.
        int days = 93;
        if (queryType.equals(JieRailQueryTypeDAO.THSR))
            days = 29;
        for (int i = 0; i < days; i++) {
            dateList.add(JieDateTools.getDateFromToday(i, "yyyy/MM/dd"));
        }

        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            // An empty special date leaves the normal window in place.
            if (!JieRailTrainTHSRDAO.spicalTicketDate.equals("")) {
                String lastDate = dateList.get(dateList.size() - 1);
                int compare = JieDateTools.compareDate(JieRailTrainTHSRDAO.spicalTicketDate, lastDate, "yyyy/MM/dd");
                // When compareDate returns a positive value for the special date against the last
                // listed date, the list is rebuilt from today until that date is reached. Because
                // i stops at 98, at most 99 dates are produced even if the date never matches.
                if (compare > 0) {
                    dateList = new ArrayList<>();
                    for (int i = 0; i <= 98; i++) {
                        String date = JieDateTools.getDateFromToday(i, "yyyy/MM/dd");
                        dateList.add(date);
                        if (date.equals(JieRailTrainTHSRDAO.spicalTicketDate)) {
                            break;
                        }
                    }
                }
            }
        }

        return dateList;
    }

    public static ArrayList<String> getQueryDateListFromStartDate(String queryType, String startDate) {
        // Returns the tail of the window from startDate onward; a start date outside the window
        // gives an empty list.
        ArrayList<String> dateList = getQueryDateList(queryType);
        ArrayList<String> startDateList = new ArrayList<>();
        boolean flag = false;
        for (String date : dateList) {
            if (date.equals(startDate))
                flag = true;
            if (flag) {
                startDateList.add(date);
            }
        }
        return startDateList;
    }

    public static ArrayList<String> getQueryTimeList(String queryType) {
        ArrayList<String> timeList = new ArrayList<>();
        // THSR slots run every half hour from 05:00 to 23:30, which gives 38 entries. Other types
        // get 24 hourly slots from 00:00 to 23:00.
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            for (int i = 5; i < 24; i++) {
                if (i < 10) {
                    timeList.add("0" + i + ":00");
                    timeList.add("0" + i + ":30");
                } else {
                    timeList.add(i + ":00");
                    timeList.add(i + ":30");
                }
            }
        } else {
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    timeList.add("0" + i + ":00");
                } else {
                    timeList.add(i + ":00");
                }
            }
        }

        return timeList;
    }

    public static String getCurrentQueryTime(String queryType) {
        String currentHour = JieDateTools.getTodayString("HH");
        String currentTime;
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            int currentHourInt = Integer.parseInt(JieDateTools.getTodayString("HH"));
            // From 00:00 through 05:59, THSR snaps to its first slot, 05:00. Later hours round
            // down to the half hour, so 14:47 becomes 14:30, while other types round down to the
            // hour and give 14:00.
            if (currentHourInt >= 0 && currentHourInt <= 5) {
                currentTime = "05:00";
            } else {
                int currentMinute = Integer.parseInt(JieDateTools.getTodayString("mm"));
                if (currentMinute >= 30) {
                    currentTime = currentHour + ":30";
                } else {
                    currentTime = currentHour + ":00";
                }
            }
        } else {
            currentTime = currentHour + ":00";
        }
        return currentTime;
    }

    public static void clear() {
        queryLocalData.clear();
    }
}
