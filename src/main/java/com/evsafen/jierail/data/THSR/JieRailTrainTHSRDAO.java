/*
 * Posts a timetable search form to the high-speed rail website and turns the JSON reply into
 * JieRailTrain objects, keeping the newest list in the static currentTrainList so getTrainByCode
 * can look trains up by number. parseTrainList packs each train's fares into priceData and its
 * shown stops into stationData. The standard, business and free-seat methods clone the list and
 * unpack one fare class each, and getTrainDetailStationList unpacks stationData into per-station
 * live status. The special holiday dates only take effect after the two static date arrays are set
 * and updateSpicalTicketDate has run before parsing. All queries share one static 405-retry
 * counter.
 */
package com.evsafen.jierail.data.THSR;

import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 高鐵車次資料存取物件
 */
public class JieRailTrainTHSRDAO {

    /**
     * Replaced as a whole on each successful parse, never merged, so lookups only see trains from
     * the most recent search.
     */
    public static ArrayList<JieRailTrain> currentTrainList = new ArrayList<>();

    /**
     * Counts consecutive HTTP 405 retries; it is static, so overlapping queries share and reset
     * the same budget.
     */
    private static int retryCount = 0;
    public static int enableQueryTrainTHSR = 1;
    public static int enableSpecialQueryTrainTHSR = 1;
    /**
     * Parallel arrays in yyyy/MM/dd: open date i pairs with last date i, so the last-dates array
     * must be at least as long as the open-dates array.
     */
    public static String[] spicalTicketOpenDatesTHSRArray = null;
    public static String[] spicalTicketLastDatesTHSRArray = null;
    /**
     * An empty value means no special booking window is active, and checkSpicalTicketDate then
     * returns false for every date.
     */
    public static String spicalTicketDate = "";
    
    /**
     * Every pair is checked and each one whose open date today has reached overwrites the result,
     * so with ascending open dates the latest opened window wins; if none is reached, the previous
     * value is kept.
     */
    public static void updateSpicalTicketDate(){
        if (JieRailTrainTHSRDAO.spicalTicketOpenDatesTHSRArray == null || JieRailTrainTHSRDAO.spicalTicketLastDatesTHSRArray == null) {
            return;
        }
        for (int i = 0; i < spicalTicketOpenDatesTHSRArray.length; i++) {
            String openDate = spicalTicketOpenDatesTHSRArray[i];
            if (JieDateTools.compareDate(JieDateTools.getTodayString(), openDate, "yyyy/MM/dd") >= 0){
                spicalTicketDate = spicalTicketLastDatesTHSRArray[i];
            }
        }
        JiePrint.print("目前高鐵特殊節日最後訂票日期：" + spicalTicketDate);
    }

    /**
     * True only when a special last date is set and trainDate compares below 1 against it, meaning
     * on or before that date.
     */
    public static boolean checkSpicalTicketDate(String trainDate) {
        if (!spicalTicketDate.equals("")) {
            if (JieDateTools.compareDate(trainDate, spicalTicketDate, "yyyy/MM/dd") < 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * 查詢車次列表
     *
     * @param fromStation 搭乘起站
     * @param toStation 搭乘迄站
     * @param date 搭乘日期
     * @param time 搭乘時刻
     * @param response 執行結果
     */
    public static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response) {
        // The return-trip fields repeat the outward date and time because only a one-way search is
        // parsed.
        HashMap<String, String> formData = new HashMap<>();
        formData.put("SearchType", "S");
        formData.put("Lang", "TW");
        formData.put("StartStation", fromStation.id);
        formData.put("EndStation", toStation.id);
        formData.put("OutWardSearchDate", date);
        formData.put("OutWardSearchTime", time);
        formData.put("ReturnSearchDate", date);
        formData.put("ReturnSearchTime", time);
        formData.put("DiscountType", "");
        JieHttpClient.post("https://www.thsrc.com.tw/TimeTable/Search", formData, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                try {
                    // A success gives later 405 errors a fresh retry budget.
                    retryCount = 0;
                    ArrayList<JieRailTrain> trainList = parseTrainList(fromStation, toStation, date, time, object.toString());
                    // currentTrainList is replaced before the caller's onSuccess, so getTrainByCode
                    // inside that callback sees the new list.
                    currentTrainList = trainList;
                    response.onSuccess(trainList);
                } catch (Exception e) {
                    // Parse errors go through the same generic failure path as network errors.
                    queryTrainListFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                // Only messages containing "405" are retried. Trace: the first 405 raises the
                // count 0→1 and retries, the second raises it 1→2 and retries, and the third finds
                // 2, resets, and fails, so there are three attempts in all.
                if (errorMessage.contains("405")) {
                    if (retryCount == 2) {
                        retryCount = 0;
                        queryTrainListFailure(errorMessage, response);
                    } else {
                        retryCount++;
                        JiePrint.print("遇到405重試中..." + retryCount);
                        // Re-posts with the same arguments and the same caller response, so the
                        // caller gets exactly one final callback.
                        queryTrainList(fromStation, toStation, date, time, response);
                    }
                } else {
                    queryTrainListFailure(errorMessage, response);
                }
            }
        });
    }

    /**
     * Throws if the PriceTable or DepartureTable structure is missing or a fare array has fewer
     * than three entries, because org.json's JSONArray.get rejects an out-of-range index.
     */
    private static ArrayList<JieRailTrain> parseTrainList(JieRailStation fromStation, JieRailStation toStation, String date, String time, String content) throws Exception {
        ArrayList<JieRailTrain> trainList = new ArrayList<>();
        JieJSONObject data = new JieJSONObject(content).getObject("data").getObject("PriceTable");
        JSONArray coach = data.getJsonObject().getJSONArray("Coach");
        JSONArray business = data.getJsonObject().getJSONArray("Business");
        JSONArray freeSeat = data.getJsonObject().getJSONArray("Unreserved");
        String coachData = coach.get(0) + "," + coach.get(1) + "," + coach.get(2);
        String businessData = business.get(0) + "," + business.get(1) + "," + business.get(2);
        String freeData = freeSeat.get(0) + "," + freeSeat.get(1) + "," + freeSeat.get(2);
        // priceData looks like "c0,c1,c2&b0,b1,b2&f0,f1,f2" with dollar signs removed; the
        // fare-class methods take group 0, 1 or 2 and its first value.
        String priceData = coachData + "&" + businessData + "&" + freeData;
        priceData = priceData.replace("$", "");
        data = new JieJSONObject(content).getObject("data").getObject("DepartureTable");
        ArrayList<JieJSONObject> jsonArray = data.getJSONArrayList("TrainItem");
        for (JieJSONObject jTrain : jsonArray) {
            JieRailTrain train = new JieRailTrain();
            train.queryType = "THSR";
            train.code = jTrain.getString("TrainNumber");
            train.departureTime = jTrain.getString("DepartureTime");
            train.arrivalTime = jTrain.getString("DestinationTime");
            train.time = calculateTime(train.departureTime, train.arrivalTime);
            train.tips = "自由座車廂：" + jTrain.getString("NonReservedCar") + "車廂";
            train.date = date;
            train.type = "標準座";
            train.color = JieColor.orangeDark;
            ArrayList<JieJSONObject> discountList = jTrain.getJSONArrayList("Discount");
            // Only the first discount whose name contains 早鳥 becomes the status; other discounts
            // are ignored.
            if (discountList.size() > 0) {
                for (int j = 0; j < discountList.size(); j++) {
                    String value = discountList.get(j).getString("Name");
                    if (value.contains("早鳥")) {
                        train.status = value + discountList.get(j).getString("Value");
                        break;
                    }
                }
            }
            Date dateTime = JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm");
            int timeInterval = JieDateTools.timeIntervalSinceNowMinute(dateTime);
            // A train becomes bookable only at least 60 minutes before departure; anything sooner
            // is marked closed.
            if (timeInterval >= 60) {
                train.orderStatus = "按此訂票";
                String lastDate;
                // The booking window is 28 days ahead, 29 on Saturday and 30 on Friday. Chinese
                // and English weekday names are both checked so either locale works.
                if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
                    lastDate = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
                } else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
                    lastDate = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
                } else {
                    lastDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
                }
                int result = JieDateTools.compareDate(train.date, lastDate, "yyyy/MM/dd");
                // A result of 1 means the train date falls after the window's last date.
                if (result == 1) {
                    train.orderStatus = "未開放訂票";
                }
            } else {
                train.orderStatus = "已截止訂票";
            }
            // The holiday override can only reopen trains beyond the normal window; trains closed
            // for being too close to departure stay closed.
            if (train.orderStatus.equals("未開放訂票")) {
                if (checkSpicalTicketDate(train.date)) {
                    train.orderStatus = "按此訂票";
                }
            }
            train.priceData = priceData;
            // Each shown stop appends "name,time&". 台 becomes 臺 and 站 is removed so the names
            // match station names that use 臺.
            ArrayList<JieJSONObject> stationPassInfoList = jTrain.getJSONArrayList("StationInfo");
            for (JieJSONObject stationPassInfo : stationPassInfoList) {
                boolean show = stationPassInfo.getBoolean("Show");
                if (show) {
                    String stationName = stationPassInfo.getString("StationName").replace("台", "臺").replace("站", "");
                    String departureTime = stationPassInfo.getString("DepartureTime");
                    train.stationData += stationName + "," + departureTime + "&";
                }
            }
            int startSpace = 0;
            // The trailing & is trimmed here, and a train with no shown stop never reaches the add
            // below, so it is dropped from the result.
            if (train.stationData.length() > 0 && train.stationData.contains("&")) {
                train.stationData = train.stationData.substring(0, train.stationData.length() - 1);
                String[] stationArray = train.stationData.split("&");
                // Matching uses contains. Example: the start station at index 2 and the
                // destination at index 5 give 停靠4站. If the destination matches before any start
                // station, startSpace stays 0.
                for (int j = 0; j < stationArray.length; j++) {
                    if (stationArray[j].contains(fromStation.name)) {
                        startSpace = j;
                    } else if (stationArray[j].contains(toStation.name)) {
                        train.path = "停靠" + (j - startSpace + 1) + "站";
                        break;
                    }
                }
                // Only HH:mm is compared, so trains leaving before the requested time of day are
                // dropped, with no handling for crossing midnight.
                int result = JieDateTools.compareDate(train.departureTime, time, "HH:mm");
                if (result >= 0) {
                    trainList.add(train);
                }
            }
        }
        return trainList;
    }

    /**
     * The detailed error is only printed; the caller always receives the same generic message.
     */
    private static void queryTrainListFailure(String errorMessage, JieResponse response) {
        JiePrint.print("查詢列車時刻表失敗 = " + errorMessage);
        response.onFailure("查詢列車時刻表失敗");
    }

    public static ArrayList<JieRailTrain> getStandardTrainList(ArrayList<JieRailTrain> allTrainList) {
        // Works on clones so each fare-class view can set type, price and colors without changing
        // the objects held in currentTrainList.
        ArrayList<JieRailTrain> trainList = getCopyTrainList(allTrainList);
        for (JieRailTrain train : trainList) {
            train.type = "標準座";
            if (train.status.contains("早鳥")) {
                train.tips = "提醒您：愈早訂位者，愈有機會訂得愈高折扣優惠車票。";
            } else {
                train.tips = "";
            }
            train.price = train.priceData.split("&")[0].split(",")[0];
            train.color = JieColor.orangeDark;
        }
        return trainList;
    }

    public static ArrayList<JieRailTrain> getBusinessTrainList(ArrayList<JieRailTrain> allTrainList) {
        ArrayList<JieRailTrain> trainList = getCopyTrainList(allTrainList);
        for (JieRailTrain train : trainList) {
            train.type = "商務座";
            // Business uses price group 1. Its status is cleared so early-bird discount text from
            // the standard fare is not shown.
            train.price = train.priceData.split("&")[1].split(",")[0];
            train.tips = "";
            train.color = JieColor.red;
            train.status = "";
        }
        return trainList;
    }

    public static ArrayList<JieRailTrain> getFreeSeatTrainList(ArrayList<JieRailTrain> allTrainList) {
        ArrayList<JieRailTrain> trainList = getCopyTrainList(allTrainList);
        for (JieRailTrain train : trainList) {
            train.type = "自由座";
            // Free seats use price group 2, and their order status is fixed because these seats
            // are not booked in advance.
            train.price = train.priceData.split("&")[2].split(",")[0];
            train.orderStatus = "自由座位";
            train.color = JieColor.yellowDark;
            train.status = "";
        }
        return trainList;
    }

    /**
     * A train that fails to clone is printed and left out, so the copy can be shorter than the
     * source.
     */
    private static ArrayList<JieRailTrain> getCopyTrainList(ArrayList<JieRailTrain> fromTrainList) {
        ArrayList<JieRailTrain> trainList = new ArrayList<>();
        for (JieRailTrain train : fromTrainList) {
            try {
                JieRailTrain newTrain = train.clone();
                trainList.add(newTrain);
            } catch (CloneNotSupportedException e) {
                JiePrint.print(e);
            }
        }
        return trainList;
    }

    /**
     * Arrival is taken as departure minus the dwell time. Once arrival has passed, a station still
     * inside its dwell is 已抵達, otherwise 已過站. For a later station, the first one with no arrived
     * station before it is 預計抵達, and the rest are 預計抵達 if the train is underway, otherwise 未發車.
     */
    public static void getTrainDetailStationList(JieRailTrain train, JieResponse response) {
        ArrayList<JieRailStation> stationList = new ArrayList<>();
        try {
            int stationPassIndex = -1;
            boolean underway = false;// 判斷列車是否行進中
            String[] array = train.stationData.split("&");
            for (int j = 0; j < array.length; j++) {
                String[] stationInfo = array[j].split(",");
                JieRailStation station = new JieRailStation();
                station.name = stationInfo[0];
                station.departureTime = stationInfo[1];
                Date dateTime = JieDateTools.getDateFromString(train.date + " " + station.departureTime, "yyyy/MM/dd HH:mm");
                String arrivalTime = getArrivalTime(station.name, dateTime);
                station.timeDesc = getArrivalTime(station.name, dateTime) + "到站\n" + station.departureTime + "發車";
                int timeInterval = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(train.date + " " + arrivalTime, "yyyy/MM/dd HH:mm"));
                // A non-positive interval means the arrival time has been reached.
                if (timeInterval <= 0) {
                    int start = -2;
                    if (station.name.contains("臺北") || station.name.contains("臺中") || station.name.contains("左營")) {
                        start = -3;
                    }
                    // Example: a normal stop arriving at 10:00 gives -1 at 10:01, which is above
                    // -2, so 已抵達; at 10:02 it gives -2, which is not above -2, so 已過站.
                    if (timeInterval > start) {
                        station.status = "已抵達";
                        stationPassIndex = j;
                    } else {
                        station.status = "已過站";
                    }
                    underway = true;
                } else {
                    // The index is only set by an arrived station or by the first upcoming one, so
                    // before departure only the first station reads 預計抵達.
                    if (stationPassIndex == -1) {
                        stationPassIndex = j;
                    }
                    if (stationPassIndex == j) {
                        station.status = "預計抵達";
                    } else if (underway) {
                        station.status = "預計抵達";
                    } else {
                        station.status = "未發車";
                    }
                }
                stationList.add(station);
            }
        } catch (Exception e) {
            JiePrint.print("計算列車動態失敗 = " + e.getLocalizedMessage());
        }
        response.onSuccess(stationList);
    }

    private static String getArrivalTime(String stationName, Date dateTime) {
        // Dwell is 2 minutes, or 3 minutes at stations whose names contain 臺北, 臺中 or 左營.
        long millis = 1000 * 60 * 2;
        if (stationName.contains("臺北") || stationName.contains("臺中") || stationName.contains("左營")) {
            millis = 1000 * 60 * 3;
        }
        long time = dateTime.getTime() - millis;
        return JieDateTools.getDateStringFromTime(time, "HH:mm");
    }

    //車次(String)
    public static JieRailTrain getTrainByCode(String code){
        JieRailTrain train = null;
        for(JieRailTrain jieTrain : JieRailTrainTHSRDAO.currentTrainList){
            // Codes are compared as integers, so "0123" matches "123". A non-numeric code throws
            // NumberFormatException, and no match returns null.
            if(Integer.parseInt(jieTrain.code)==Integer.parseInt(code)){
                train = jieTrain;
                break;
            }
        }
        return train;
    }

    /**
     * Works only on HH:mm strings and assumes a trip shorter than a day. Example: 23:50 to 01:10
     * gives hours 1-23+24=2 and minutes 10-50=-40, which borrows to 1 hour 20 minutes, "1小時20分".
     */
    public static String calculateTime(String departureTime, String destinationTime) {
        // Split departure time and destination time into hours and minutes
        String[] departureParts = departureTime.split(":");
        String[] destinationParts = destinationTime.split(":");

        // Extract hours and minutes as integers
        int departureHour = Integer.parseInt(departureParts[0]);
        int departureMinute = Integer.parseInt(departureParts[1]);
        int destinationHour = Integer.parseInt(destinationParts[0]);
        int destinationMinute = Integer.parseInt(destinationParts[1]);

        // Calculate the difference in hours, handling cross-day times
        int hours = destinationHour - departureHour;
        if (hours < 0) {
            hours += 24;
        }

        // Calculate the difference in minutes, borrowing an hour when negative
        int minutes = destinationMinute - departureMinute;
        if (minutes < 0) {
            hours--;
            minutes += 60;
        }

        // Format the time difference as a string
        String formattedTime;
        // The hour part is omitted when zero, so 10:05 to 10:50 gives "45分" and equal times give
        // "0分".
        if (hours > 0) {
            formattedTime = hours + "小時" + minutes + "分";
        } else {
            formattedTime = minutes + "分";
        }

        return formattedTime;
    }
}
