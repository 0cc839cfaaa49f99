/*
 * Fetches TRA train timetables and fares from the TDX rail API for a station pair and date, plus
 * one train's stop list, and returns results through JieResponse callbacks. Each query gets a
 * token from JieTDXTools.getToken, stores it in the shared static token and then sends an HTTP
 * GET. A failure whose message contains "401" is retried with reloadToken true while
 * JieTDXTools.alreadyUpdatedToken is false. A timetable query calls onSuccess twice: first with
 * the filtered, sorted trains, then with the same trains after the fare request has filled in
 * their prices.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.data.thsr.JieRailTrainTHSRDAO;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTDXTools;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainBackupTRADAO {
    /**
     * Empty until the first token callback succeeds; each query overwrites it, and getTicketPrice
     * reads whatever value the preceding timetable query stored.
     */
    private static String token = "";

    /**
     * Public entry point, which starts without asking for a token reload.
     */
    public static void queryTrainList(JieRailStation fromStation, JieRailStation toStation, String date, String time, JieResponse response) {
        queryTrainList(fromStation, toStation, date, time, response, false);
    }

    /**
     * reloadToken is passed straight to JieTDXTools.getToken; the 401 branch below re-enters this
     * method with true, and JieTDXTools.alreadyUpdatedToken decides whether that retry is still
     * allowed.
     */
    private static void queryTrainList(JieRailStation fromStation, JieRailStation toStation, String date, String time, JieResponse response, boolean reloadToken) {
        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                token = o.toString();
                // The API path takes dashes, so a date such as 2024/05/01 becomes 2024-05-01; the
                // slash form is kept in date for parsing and for the failure message.
                String dateString = date.replace("/", "-");
                String url = "https://tdx.transportdata.tw/api/basic/v3/Rail/TRA/DailyTrainTimetable/OD/" + fromStation.ticketCode + "/to/" + toStation.ticketCode + "/" + dateString + "?%24top=999&%24format=JSON";
                JiePrint.print(url);
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object o, JiePassObject passObject) {
                        try {
                            ArrayList<JieRailTrain> trainList = parseTrainList(date, time, o.toString());
                            // The unpriced list goes to the caller first; the same objects are
                            // then given prices and sent again, so a caller must accept a second
                            // onSuccess.
                            response.onSuccess(trainList);
                            getTicketPrice(fromStation, toStation, trainList, response);
                        } catch (Exception e) {
                            queryTrainListFailure(e.getLocalizedMessage(), date, response);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, JiePassObject passObject) {
                        // Only a message containing "401" can trigger a retry; every other HTTP
                        // error fails at once.
                        if (errorMsg.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                queryTrainList(fromStation, toStation, date, time, response, true);
                            } else {
                                queryTrainListFailure(errorMsg, date, response);
                            }
                        } else {
                            queryTrainListFailure(errorMsg, date, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject passObject) {
                queryTrainListFailure(errorMsg, date, response);
            }
        }, reloadToken);
    }

    private static ArrayList<JieRailTrain> parseTrainList(String date, String time, String responseJson) throws Exception {
        ArrayList<JieRailTrain> trainList = new ArrayList<>();
        JieJSONObject responseObject = new JieJSONObject(responseJson);
        // Each TrainTimetables entry becomes one JieRailTrain, but it is kept only if it passes
        // the departure-time filter at the end of the loop.
        for (JieJSONObject trainObject : responseObject.getJSONArrayList("TrainTimetables")) {
            JieRailTrain train = new JieRailTrain();
            train.queryType = "TRA";
            JieJSONObject trainInfoObject = trainObject.getObject("TrainInfo");
            train.code = trainInfoObject.getString("TrainNo");
            train.type = trainInfoObject.getObject("TrainTypeName").getString("Zh_tw");
            if (train.type.contains("(")) { // XXXXX(...) 取XXXXX
                train.type = JieStringTools.substringToLast(train.type, "(");
            }
            // The bare type name is mapped to its full name before the colour lookup and the
            // ticket-type check, so both of those see the full name.
            train.type = JieRailTrainTRADAO.getTrainTypeFullName(train.type);
            train.color = JieRailTrainTRADAO.getTrainColor(train.type);
            ArrayList<JieJSONObject> stopTimesList = trainObject.getJSONArrayList("StopTimes");
            // The OD response is read as origin at index 0 and destination at index 1; the travel
            // time is derived from these two times.
            train.departureTime = stopTimesList.get(0).getString("DepartureTime");
            train.arrivalTime = stopTimesList.get(1).getString("ArrivalTime");
            train.time = JieRailTrainTHSRDAO.calculateTime(train.departureTime, train.arrivalTime);
            int tripLine = trainInfoObject.getInt("TripLine");
            // Any TripLine value other than 1 or 2 leaves path unset.
            if (tripLine == 1) {
                train.path = "(經由山線)";  // 山線
            } else if (tripLine == 2) {
                train.path = "(經由海線)";  // 海線
            }
            train.date = date;
            train.tips = trainInfoObject.getString("Note");
            // price temporarily holds a lookup key, Direction and TrainTypeCode joined by "&", for
            // example "0&6"; parseTrainPriceList later replaces it with the fare or an empty
            // string.
            train.price = trainInfoObject.getInt("Direction") + "&" + trainInfoObject.getInt("TrainTypeCode");
            // Only types listed in trainTicketTypeArray get a booking status; all others get the
            // free-seating label.
            if (JieArrayListTools.arrayToList(JieRailTrainTRADAO.trainTicketTypeArray).contains(train.type)) {
                int timeInterval = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm"));
                // A train stays bookable only when the minute interval to its departure is 30 or
                // more; a smaller value gives the closed label.
                if (timeInterval >= 30) {
                    train.orderStatus = "按此訂票";
                    String openTicketDate;
                    // The booking-open horizon depends on the weekday name, matched in both
                    // Chinese and English: today plus 30 days on Friday, plus 29 on Saturday, plus
                    // 28 on any other day.
                    if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
                        openTicketDate = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
                    } else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
                        openTicketDate = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
                    } else {
                        openTicketDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
                    }
                    int compareTime = JieDateTools.compareDate(train.date, openTicketDate, "yyyy/MM/dd");
                    // A compare result of 1 marks the date as not yet open, unless
                    // spicalTicketDate is non-empty and checkSpicalTicketDate accepts the train's
                    // date.
                    if (compareTime == 1) {
                        train.orderStatus = "未開放訂票";
                        if (!JieRailTrainTRADAO.spicalTicketDate.equals("")) {
                            if (JieRailTrainTRADAO.checkSpicalTicketDate(train.date)) {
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
            train.tipsIcons = getTipsIcons(trainInfoObject); // 列車備註的圖示
            // Departures are compared against the queried date joined with the requested time. A
            // train is kept when the result is 0 or more.
            int timeIntervalSinceNow = JieDateTools.compareDate(train.date + " " + train.departureTime, date + " " + time, "yyyy/MM/dd HH:mm");
            if (timeIntervalSinceNow >= 0) {
                trainList.add(train);
            }
        }
        // The kept trains are ordered by their departureTime field before being returned.
        return JieArrayListTools.orderByKeyList("departureTime", trainList);
    }

    // 列車備註的圖示
    public static String getTipsIcons(JieJSONObject trainInfoObject) {
        String tipsIcons = "";
        if (trainInfoObject.getInt("BreastFeedFlag") == 1) {
            tipsIcons += "ic_breastfeeding,";
        }
        if (trainInfoObject.getInt("WheelChairFlag") == 1) {
            tipsIcons += "ic_handicapped,";
        }
        if (trainInfoObject.contains("OverNightStationID") && !trainInfoObject.getString("OverNightStationID").equals("")) {
            tipsIcons += "ic_acrossnight,";
        }
        if (trainInfoObject.getInt("ExtraTrainFlag") == 1) {
            tipsIcons += "ic_train,";
        }
        if (trainInfoObject.getInt("BikeFlag") == 1) {
            tipsIcons += "ic_bike,";
        }
        if (trainInfoObject.getInt("DailyFlag") == 1) {
            tipsIcons += "ic_date,";
        }
        return tipsIcons;
    }


    private static void queryTrainListFailure(String errorMsg, String date, JieResponse response) {
        JiePrint.print("查詢列車時刻表失敗 = " + errorMsg);
        // Every failure path for a timetable query reaches this method. If the query date is later
        // than today plus 60 days, the caller gets the 60-day-limit message; otherwise it gets the
        // generic failure text.
        int timeInterval = JieDateTools.compareDate(date, JieDateTools.getDateFromToday(60, "yyyy/MM/dd"), "yyyy/MM/dd");
        if (timeInterval > 0) {
            response.onFailure("目前僅提供60天內查詢");
        } else {
            response.onFailure("查詢列車時刻表失敗");
        }
    }

    // 取得票價
    private static void getTicketPrice(JieRailStation fromStation, JieRailStation toStation, ArrayList<JieRailTrain> trainList, JieResponse response) {
        // Sent without its own token request or 401 retry; it reuses the static token stored by
        // the timetable query that called it.
        String url = "https://tdx.transportdata.tw/api/basic/v3/Rail/TRA/ODFare/" + fromStation.ticketCode + "/to/" + toStation.ticketCode + "?%24top=999&%24format=JSON";
        JiePrint.print(url);
        JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                try {
                    ArrayList<JieRailTrain> pricedTrainList = parseTrainPriceList(o.toString(), trainList);
                    response.onSuccess(pricedTrainList);
                } catch (Exception e) {
                    // Fare errors are only logged, so the caller keeps the unpriced list from the
                    // first onSuccess and receives no onFailure.
                    JiePrint.print("查詢票價失敗 = " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject passObject) {
                JiePrint.print("查詢票價失敗 = " + errorMsg);
            }
        });
    }

    // 解析列車票價
    private static ArrayList<JieRailTrain> parseTrainPriceList(String responseJson, ArrayList<JieRailTrain> trainList) throws Exception {
        HashMap<String, String> priceMap = new HashMap<>();
        JieJSONObject responseObject = new JieJSONObject(responseJson);
        // Builds a map from "direction&trainType" to the first entry of Fares. If a key repeats,
        // the later fare overwrites the earlier one, and an empty Fares array throws.
        for (JieJSONObject fareObject : responseObject.getJSONArrayList("ODFares")) {
            int direction = fareObject.getInt("Direction");
            String trainType = fareObject.getInt("TrainType") + "";
            String price = fareObject.getJSONArrayList("Fares").get(0).getInt("Price") + "";
            priceMap.put(direction + "&" + trainType, price);
        }
        for (JieRailTrain train : trainList) {
            // A train whose key has no fare ends with price set to an empty string, so no lookup
            // key is left in price.
            if (priceMap.containsKey(train.price)) {
                train.price = priceMap.get(train.price);
            } else {
                train.price = "";
            }
        }
        return trainList;
    }


    // 取得列車的行駛站點及停靠資訊
    public static void getTrainDetailStationList(JieRailTrain train, JieResponse response) {
        // Public entry point, which starts without asking for a token reload.
        getTrainDetailStationList(train, response, false);
    }

    private static void getTrainDetailStationList(JieRailTrain train, JieResponse response, boolean reloadToken) {
        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object o, JiePassObject passObject) {
                token = o.toString();
                // Selects the train by number through an OData $filter, URL-encoded, on the
                // train's date with slashes turned into dashes.
                String url = "https://tdx.transportdata.tw/api/basic/v3/Rail/TRA/DailyTrainTimetable/TrainDate/" + train.date.replace("/", "-") + "?%24filter=TrainInfo%2FTrainNo%20eq%20%27" + train.code + "%27&%24top=999&%24format=JSON";
                JiePrint.print(url);
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object o, JiePassObject passObject) {
                        try {
                            ArrayList<JieRailStation> stationList = parseTrainDetailStationList(o.toString());
                            response.onSuccess(stationList);
                        } catch (Exception e) {
                            getTrainDetailStationListFailure(e.getLocalizedMessage(), response);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, JiePassObject passObject) {
                        // Uses the same 401 retry rule as the timetable query, re-entering with
                        // reloadToken set to true.
                        if (errorMsg.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                getTrainDetailStationList(train, response, true);
                            } else {
                                getTrainDetailStationListFailure(errorMsg, response);
                            }
                        } else {
                            getTrainDetailStationListFailure(errorMsg, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, JiePassObject passObject) {
                getTrainDetailStationListFailure(errorMsg, response);
            }
        }, reloadToken);
    }

    // 解析列車的行駛站點及停靠資訊
    private static ArrayList<JieRailStation> parseTrainDetailStationList(String responseJson) throws Exception {
        ArrayList<JieRailStation> stationList = new ArrayList<>();
        JieJSONObject responseObject = new JieJSONObject(responseJson);
        ArrayList<JieJSONObject> timetablesList = responseObject.getJSONArrayList("TrainTimetables");
        // Only the first matching timetable is used. An empty result gives an empty station list
        // through onSuccess rather than a failure.
        if (timetablesList.size() > 0) {
            JieJSONObject trainObject = timetablesList.get(0);
            for (JieJSONObject stopObject : trainObject.getJSONArrayList("StopTimes")) {
                JieRailStation station = new JieRailStation();
                JieJSONObject stationObject = stopObject.getObject("StationName");
                station.name = stationObject.getString("Zh_tw");
                station.arrivalTime = stopObject.getString("ArrivalTime");
                station.departureTime = stopObject.getString("DepartureTime");
                // Joins the arrival and departure times into a two-line text, each time followed
                // by its arrival or departure label.
                station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";
                // Every station gets the same fixed status label, since these are scheduled times.
                station.status = "預估時間";
                stationList.add(station);
            }
        }
        return stationList;
    }

    /**
     * The detailed error is logged, and the caller always receives the same fixed message.
     */
    private static void getTrainDetailStationListFailure(String errorMsg, JieResponse response) {
        JiePrint.print("無法取得列車動態 = " + errorMsg);
        response.onFailure("無法取得列車動態");
    }

}
