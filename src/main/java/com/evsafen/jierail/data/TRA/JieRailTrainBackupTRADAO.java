/*
 * Turns a timetable results page into a list of JieRailTrain objects by slicing the HTML between
 * fixed markers. The page is cut down to the results section and split into rows. Each row with a
 * ts_1 block becomes one train, and most fields come from finding a label and then reading the
 * next bk_3bg2 cell. A booking status is worked out from the train type, the time left before
 * departure and the latest bookable date.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieStringTools;

import java.util.ArrayList;

public class JieRailTrainBackupTRADAO {

    public static ArrayList<JieRailTrain> parseTrainList(final String date, final String data) throws Exception {
        ArrayList<JieRailTrain> trainList = new ArrayList<>();
        // Only text between the results marker and the next column marker is parsed. Pieces of the
        // split that lack ts_1, such as the text before the first row, are skipped below.
        String strData = JieStringTools.substringAfterFromTo(data, "<div class=\"bk_3\">", "<div class=\"column col-6 col-xs-12 p_left m40\"");
        String[] trainArray = strData.split("<div class=\"bk_3_list columns\">");
        for (String rawTrain : trainArray) {
            if (rawTrain.contains("<div class=\"ts_1\">")) {
                JieRailTrain train = new JieRailTrain();
                train.queryType = "TRA";
                train.code = JieStringTools.substringAfterFromTo(rawTrain, "trainNo=", "\"");
                train.type = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(rawTrain, "_blank\">", "</a>"));
                // The link text includes the train number, which is removed before the full-name
                // lookup. For example, 自強123 with code 123 becomes 自強.
                train.type = JieRailTrainTRADAO.getTrainTypeFullName(train.type.replace(train.code, ""));
                train.color = JieRailTrainTRADAO.getTrainColor(train.type);
                train.departureTime = JieStringTools.substringAfterFrom(rawTrain, "出發時間");
                train.departureTime = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(train.departureTime, "bk_3bg2\">", "</div>"));
                train.arrivalTime = JieStringTools.substringAfterFrom(rawTrain, "抵達時間");
                train.arrivalTime = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(train.arrivalTime, "bk_3bg2\">", "</div>"));
                train.time = JieStringTools.substringAfterFrom(rawTrain, "行駛時間");
                train.time = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(train.time, "bk_3bg2\">", "</div>"));
                train.path = JieStringTools.substringAfterFrom(rawTrain, "經由");
                train.path = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(train.path, "bk_3bg2\">", "</div>"));
                // A hyphen means no route is given and yields an empty string; any other value is
                // wrapped as (經由…).
                train.path = train.path.equals("-") ? "" : "(經由" + train.path + ")";
                train.date = date;
                train.price = JieStringTools.substringAfterFrom(rawTrain, "全票");
                train.price = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(train.price, "bk_3bg2\">", "</div>"));
                // For example, $1,234&nbsp; becomes 1234.
                train.price = train.price.replace("&nbsp;", "").replace("$", "").replace(",", "");
                // If span markup is still left in the price, only the text inside it is kept, and
                // the train is marked as having a discounted fare.
                if (train.price.contains(";\">") && train.price.contains("</span>")) {
                    train.price = JieStringTools.substringAfterFromTo(train.price, ";\">", "</span>");
                    train.status = "優惠票價";
                }
                train.tips = JieStringTools.substringAfterFrom(rawTrain, "m100_x65 columns");
                train.tips = JieStringTools.removeAllSpaces(JieStringTools.substringAfterFromTo(train.tips, "</span>  <span class=\"pl-1\">", "</span>"));
                train.tips = train.tips.replace("&nbsp;", "");
                // Only types listed in trainTicketTypeArray go through the booking checks; every
                // other type is marked as free seating.
                if (JieArrayListTools.arrayToList(JieRailTrainTRADAO.trainTicketTypeArray).contains(train.type)) {
                    // The train is bookable only if the value from timeIntervalSinceNowMinute, for
                    // the date and time parsed as yyyy/MM/dd HH:mm, is at least 60; otherwise
                    // booking is closed.
                    if (JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm")) >= 60) {
                        if (rawTrain.contains("title=\"訂票\"")) {
                            train.orderStatus = "按此訂票";
                        } else {
                            train.orderStatus = "按此訂票";
                            // Latest date open for booking depends on today's weekday
                            final String nextFriday = JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday") ? JieDateTools.getDateFromToday(30, "yyyy/MM/dd") : (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday") ? JieDateTools.getDateFromToday(29, "yyyy/MM/dd") : JieDateTools.getDateFromToday(28, "yyyy/MM/dd"));
                            // A result of 1 against the limit marks the train as not yet open. The
                            // limit is today plus 30 days on Friday, 29 on Saturday and 28 on
                            // other days. A special booking date that is configured and matches
                            // this train reopens it.
                            if (JieDateTools.compareDate(train.date, nextFriday, "yyyy/MM/dd") == 1) {
                                train.orderStatus = "未開放訂票";
                                if (!JieRailTrainTRADAO.spicalTicketDate.equals("") && JieRailTrainTRADAO.checkSpicalTicketDate(train.date)) {
                                    train.orderStatus = "按此訂票";
                                }
                            }
                        }
                    } else {
                        train.orderStatus = "已截止訂票";
                    }
                } else {
                    train.orderStatus = "自由座位";
                }
                // Icons are read from the same tips section that gave train.tips.
                train.tipsIcons = JieRailTrainTRADAO.getTipsIcons(JieStringTools.substringAfterFrom(rawTrain, "m100_x65 columns"));
                trainList.add(train);
            }
        }
        return trainList;
    }

}
