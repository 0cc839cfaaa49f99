/*
 * Fetches high-speed-rail timetables from the public transport data API and turns the JSON into
 * JieRailTrain and JieRailStation lists. Each query first gets an access token through
 * JieTDXTools.getToken, stores it in token and sends the request with it. An HTTP 401 triggers one
 * retry with updateToken true unless JieTDXTools already refreshed, and every other failure or
 * parse exception reaches the caller as a fixed message. Train parsing adds booking status from
 * JieRailFastTHSRDAO rules and a fare string from a bundled JSON asset cached on first use. Stop
 * parsing marks each station's status against the current time.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieIOTools;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTDXTools;

import java.util.ArrayList;
import java.util.Date;

/**
 * 高鐵列車資料
 */

public class JieRailTrainBackupTHSRDAO {

    //票價資料表
    private static String[] ticketPriceSourceDataArray;

    /**
     * Last token received; both queries overwrite it on each successful getToken.
     */
    private static String token = "";

    /**
     * 高鐵列車查詢
     *
     * @param fromStation
     * @param toStation
     * @param date
     * @param time
     * @param response
     */
    public static void queryTrainList(JieRailStation fromStation, JieRailStation toStation, String date, String time, JieResponse response) {
        // Public entry: the first attempt does not ask for a refreshed token.
        queryTrainList(fromStation, toStation, date, time, response, false);
    }

    /**
     * 高鐵列車查詢，Token重試
     *
     * @param fromStation 起站
     * @param toStation   終站
     * @param date        日期
     * @param time        時間
     * @param response    Response
     */
    private static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response, boolean updateToken) {
        // updateToken is passed to getToken; it is true only on the retry after a 401.
        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object returnValue, JiePassObject passObject) {
                token = returnValue.toString();

                // The API takes dates as yyyy-MM-dd while the app keeps yyyy/MM/dd; $top=99 caps
                // the number of trains returned.
                String now = date.replace("/", "-");
                String url = "https://tdx.transportdata.tw/api/basic/v2/Rail/THSR/DailyTimetable/OD/" + fromStation.cityCode + "/to/" + toStation.cityCode + "/" + now + "?%24top=99&%24format=JSON";
                JiePrint.print(url);
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object returnValue, JiePassObject passObject) {
                        try {
                            // A parse exception is reported like a network failure, with its
                            // message only printed.
                            ArrayList<JieRailTrain> trainArrayList = parseTrainList(fromStation, toStation, date, time, returnValue.toString());

                            response.onSuccess(trainArrayList);
                        } catch (Exception e) {
                            queryTrainListFailure(e.getLocalizedMessage(), response);
                        }
                    }

                    @Override
                    public void onFailure(String message, JiePassObject passObject) {
                        // A 401 retries once through the updateToken overload. Once JieTDXTools
                        // reports the token already refreshed, the next 401 ends in failure.
                        if (message.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                queryTrainList(fromStation, toStation, date, time, response, true);
                            } else {
                                queryTrainListFailure(message, response);
                            }
                        } else {
                            queryTrainListFailure(message, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                queryTrainListFailure(message, response);
            }
        }, updateToken);
    }

    /**
     * 解析列車資料
     *
     * @param fromStation
     * @param toStation
     * @param date
     * @param time
     * @param data
     * @return
     * @throws Exception
     */
    private static ArrayList<JieRailTrain> parseTrainList(JieRailStation fromStation, JieRailStation toStation, String date, String time, String data) throws Exception {
        ArrayList<JieRailTrain> trainArrayList = new ArrayList<>();
        // The body is expected to be a JSON array of daily trains. The fare string depends only on
        // the two stations, so it is looked up once and shared by every train.
        JieJSONObject jo = new JieJSONObject(data);
        ArrayList<JieJSONObject> trainJOArrayList = jo.getJSONArrayList();
        //查詢票價
        String priceData = getTicketPriceData(fromStation, toStation);
        for (JieJSONObject trainJO : trainJOArrayList) {
            JieRailTrain train = new JieRailTrain();
            train.queryType = "THSR";
            train.code = trainJO.getObject("DailyTrainInfo").getString("TrainNo");
            String departureTime = trainJO.getObject("OriginStopTime").getString("DepartureTime");
            train.departureTime = departureTime;
            String arrivalTime = trainJO.getObject("DestinationStopTime").getString("ArrivalTime");
            train.arrivalTime = arrivalTime;
            train.time = JieRailTrainTHSRDAO.calculateTime(train.departureTime, train.arrivalTime);
            train.tips = "";
            train.date = date;
            train.type = "標準座";
            train.color = JieColor.orangeDark;


            //早鳥票
            if (JieDateTools.compareDate(date, JieDateTools.getDateFromToday(4, "yyyy/MM/dd"), "yyyy/MM/dd") >= 0) {
                train.isEarlyBirdTicket = true;
            }

            //訂票狀態
            //出發時間在disableOrderMinute分鐘後才可訂票，否則為已截止訂票，格式是yyyy/MM/dd
            Date trainDate = JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm");
            int minute = JieDateTools.timeIntervalSinceNowMinute(trainDate);
            if (minute >= JieRailFastTHSRDAO.disableOrderMinute) {
                train.orderStatus = "按此訂票";
                if (JieDateTools.compareDate(train.date, JieRailFastTHSRDAO.getEnableOrderDate(), "yyyy/MM/dd") == 1) {
                    train.orderStatus = "未開放訂票";
                }
            } else {
                train.orderStatus = "已截止訂票";
            }
            // A special ticket date reopens only trains marked not yet open; trains past the
            // cutoff stay closed. This mirrors JieRailFastTHSRDAO.getOrderStatus, with the
            // departure cutoff added.
            if (train.orderStatus.equals("未開放訂票")) {
                if (JieRailTrainTHSRDAO.checkSpicalTicketDate(train.date)) {
                    train.orderStatus = "按此訂票";
                }
            }

            train.priceData = priceData;
            // Only trains leaving at or after the requested time are kept, comparing HH:mm
            // strings; with time 08:00, a 07:50 departure is dropped.
            if (JieDateTools.compareDate(train.departureTime, time, "HH:mm") >= 0) {
                trainArrayList.add(train);
            }
        }
        return trainArrayList;
    }

    /**
     * 取得列車票價資料
     *
     * @param fromStation
     * @param toStation
     * @return
     * @throws Exception
     */
    private static String getTicketPriceData(JieRailStation fromStation, JieRailStation toStation) throws Exception {

        // Builds a fare string of three &-separated groups, such as "p1,p4,p7&p2,p5,p8&p3,p6,-",
        // where pN is the price after the N-th CabinClass marker of the matching record. It stays
        // empty when no record matches the two station codes.
        String totalPrice = "";

        // The asset is read once and cached in the static array for later queries; splitting on
        // VersionID yields one chunk per fare record.
        if (ticketPriceSourceDataArray == null) {
            String ticketPriceSourceData = JieIOTools.readAssets("TDX_THSR_TICKET_PRICE.json");
            ticketPriceSourceDataArray = ticketPriceSourceData.split("VersionID");
        }

        for (String ticketPriceSourceData : ticketPriceSourceDataArray) {
            if (ticketPriceSourceData.contains("\"OriginStationID\":\"" + fromStation.cityCode + "\"") && ticketPriceSourceData.contains("\"DestinationStationID\":\"" + toStation.cityCode + "\"")) {
                // Requires at least nine chunks per record; each price is the text after "Price":
                // up to the next closing brace.
                String[] typeList = ticketPriceSourceData.split("CabinClass");
                //全票：標準座、自由座、商務座
                String priceScript = JieStringTools.substringAfterFromTo(typeList[1], "\"Price\":", "}");
                totalPrice += priceScript + ",";
                priceScript = JieStringTools.substringAfterFromTo(typeList[4], "\"Price\":", "}");
                totalPrice += priceScript + ",";
                priceScript = JieStringTools.substringAfterFromTo(typeList[7], "\"Price\":", "}");
                totalPrice += priceScript + "&";

                priceScript = JieStringTools.substringAfterFromTo(typeList[2], "\"Price\":", "}");
                totalPrice += priceScript + ",";
                priceScript = JieStringTools.substringAfterFromTo(typeList[5], "\"Price\":", "}");
                totalPrice += priceScript + ",";
                priceScript = JieStringTools.substringAfterFromTo(typeList[8], "\"Price\":", "}");
                totalPrice += priceScript + "&";

                priceScript = JieStringTools.substringAfterFromTo(typeList[3], "\"Price\":", "}");
                totalPrice += priceScript + ",";
                priceScript = JieStringTools.substringAfterFromTo(typeList[6], "\"Price\":", "}");
                // The third group has two prices and ends with - in place of a third.
                totalPrice += priceScript + "," + "-";
                // The first record whose origin and destination match wins.
                break;
            }

        }

        return totalPrice;
    }


    /**
     * Prints the raw reason and hands the caller a fixed message, the same for token, HTTP and
     * parse failures.
     */
    private static void queryTrainListFailure(String data, JieResponse response) {
        JiePrint.print("查詢列車時刻表失敗 = " + data);
        response.onFailure("查詢列車時刻表失敗");
    }

    /**
     * 查詢明細停靠站
     *
     * @param train
     * @param response
     */

    public static void getTrainDetailStationList(JieRailTrain train, JieResponse response) {
        // Public entry: the first attempt does not force a token refresh, and the overload below
        // follows the same retry rule as queryTrainList.
        getTrainDetailStationList(train, response, false);
    }

    /**
     * 查詢明細停靠站，重試Token
     *
     * @param train       列車
     * @param response    Response
     * @param updateToken 是否更新Token
     */
    private static void getTrainDetailStationList(final JieRailTrain train, final JieResponse response, boolean updateToken) {

        JieTDXTools.getToken(new JieResponse() {
            @Override
            public void onSuccess(Object returnValue, JiePassObject passObject) {
                token = returnValue.toString();
                String now = train.date.replace("/", "-");
                // Asks for the stop timetable of one train number on the train's date, converted
                // to yyyy-MM-dd.
                String url = "https://tdx.transportdata.tw/api/basic/v2/Rail/THSR/DailyTimetable/TrainNo/" + train.code + "/TrainDate/" + now + "?%24top=999&%24format=JSON";
                JiePrint.print(url);
                JieHttpClient.get(url, JieTDXTools.getHeadersMap(token), new JieResponse() {
                    @Override
                    public void onSuccess(Object returnValue, JiePassObject passObject) {
                        try {
                            ArrayList<JieRailStation> stationArrayList = parseTrainDetailStationList(train, returnValue.toString());
                            response.onSuccess(stationArrayList);
                        } catch (Exception e) {
                            getTrainDetailStationListFailure(e.getLocalizedMessage(), response);
                        }
                    }

                    @Override
                    public void onFailure(String message, JiePassObject passObject) {
                        if (message.contains("401")) {
                            if (!JieTDXTools.alreadyUpdatedToken) {
                                getTrainDetailStationList(train, response, true);
                            } else {
                                getTrainDetailStationListFailure(message, response);
                            }
                        } else {
                            getTrainDetailStationListFailure(message, response);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                getTrainDetailStationListFailure(message, response);
            }
        }, updateToken);
    }

    /**
     * 解析列車明細停靠站資料
     *
     * @param train
     * @param data
     * @return
     * @throws Exception
     */
    private static ArrayList<JieRailStation> parseTrainDetailStationList(JieRailTrain train, String data) throws Exception {
        ArrayList<JieRailStation> stationArrayList = new ArrayList<>();
        JieJSONObject jo = new JieJSONObject(data);
        ArrayList<JieJSONObject> trainJOArrayList = jo.getJSONArrayList();
        // headStopIndex points at the station last marked as arrived, or at the first upcoming one
        // when none has been reached.
        int headStopIndex = -1;
        if (trainJOArrayList.size() > 0) {
            // Only the first record's StopTimes are used; an empty response gives an empty list.
            ArrayList<JieJSONObject> stopTimeJOArrayList = trainJOArrayList.get(0).getJSONArrayList("StopTimes");
            boolean hasGoodStop = false;
            for (int i = 0; i < stopTimeJOArrayList.size(); i++) {
                JieJSONObject stopTimeJO = stopTimeJOArrayList.get(i);
                JieRailStation station = new JieRailStation();
                // 台 is normalised to 臺 so that the station checks below match either spelling.
                station.name = stopTimeJO.getObject("StationName").getString("Zh_tw").replace("台", "臺");
                station.arrivalTime = stopTimeJO.getString("ArrivalTime");
                station.departureTime = stopTimeJO.getString("DepartureTime");
                station.timeDesc = station.arrivalTime + "到站\n" + station.departureTime + "發車";

                Date departureTimeDate = JieDateTools.getDateFromString(train.date + " " + station.departureTime, "yyyy/MM/dd HH:mm");
                // getArrivalTime gives an HH:mm time for this station and departure. passedMinute
                // is the number of minutes from now until that time, so zero or less means the
                // station has been reached.
                String escapeBus = JieRailTrainTHSRDAO.getArrivalTime(station.name, departureTimeDate);

                int passedMinute = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + escapeBus, "yyyy/MM/dd HH:mm"));
                if (passedMinute <= 0) {
                    //將台北，台中，左營設置為到站3分鐘內顯示抵達，其他都是2
                    int departureMinute = -2;
                    if (station.name.contains("臺北") || station.name.contains("臺中") || station.name.contains("左營")) {
                        departureMinute = -3;
                    }
                    if (passedMinute > departureMinute) {
                        station.status = "已抵達";
                        headStopIndex = i;
                    } else {
                        station.status = "已過站";
                    }
                    // Once any station is reached, later upcoming stations read 預計抵達 instead of
                    // 未發車.
                    hasGoodStop = true;
                } else {
                    // Before departure, the first station becomes the head and reads 預計抵達, while
                    // every later one reads 未發車.
                    if (headStopIndex == -1) {
                        headStopIndex = i;
                    }
                    if (headStopIndex == i) {
                        station.status = "預計抵達";
                    } else {
                        if (hasGoodStop) {
                            station.status = "預計抵達";
                        } else {
                            station.status = "未發車";
                        }
                    }
                }
                stationArrayList.add(station);
            }
        }
        return stationArrayList;
    }

    /**
     * Prints the raw reason; the caller always gets the same fixed message.
     */
    private static void getTrainDetailStationListFailure(String data, JieResponse response) {
        JiePrint.print("無法取得列車動態 = " + data);
        response.onFailure("無法取得列車動態");
    }
}
