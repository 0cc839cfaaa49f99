/*
 * Fetches a station-to-station timetable by POSTing search fields, parses the JSON reply into
 * JieRailTrain objects carrying fares, booking status and stop data, and passes the list to the
 * caller's JieResponse. Parse errors and failed requests go to JieRailTrainBackupTHSRDAO with the
 * same arguments, except a maintenance reply, which shows an alert and closes the current
 * activity, and an error text containing 405, which is retried first. The standard, business and
 * unreserved views are cloned from a parsed list and take their price from one segment of the
 * shared priceData string. updateSpicalTicketDate must run after both holiday date arrays are
 * filled, or checkSpicalTicketDate never reopens a "not yet open" train. getTrainDetailStationList
 * later turns a train's stationData into per-stop progress using the current clock.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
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

public class JieRailTrainTHSRDAO {

    public static int enableQueryTrainTHSR = 1;
    /**
     * Shared by every query in the process. It is reset to 0 on a parsed reply and when the
     * retries give up.
     */
    private static int retryCount = 0;

    //高鐵特殊節日開放訂票日期
    public static String[] spicalTicketOpenDatesTHSRArray; //開放訂票日期
    /**
     * Parallel to the open-date array: index i here is read with index i there, so this array must
     * be at least as long.
     */
    public static String[] spicalTicketLastDatesTHSRArray; //各開放日期對應的最後訂票日期

    /**
     * Empty means no holiday booking window, and checkSpicalTicketDate then always returns false.
     */
    public static String spicalTicketDate = ""; //目前特殊節日最後訂票日期


    /**
     * Every open date that today has reached overwrites spicalTicketDate, so the last such entry
     * in array order wins. For example, if entries 0 and 2 have both been reached, lastDates[2] is
     * kept. If none has been reached, the previous value stays. If either array is null, nothing
     * changes.
     */
    public static void updateSpicalTicketDate(){

        if(spicalTicketOpenDatesTHSRArray == null || spicalTicketLastDatesTHSRArray == null){
            return;
        }

        for(int i = 0; i < spicalTicketOpenDatesTHSRArray.length; i++){
            String openDate = spicalTicketOpenDatesTHSRArray[i];

            if(JieDateTools.compareDate(JieDateTools.getTodayString(), openDate, "yyyy/MM/dd") >= 0){
                spicalTicketDate = spicalTicketLastDatesTHSRArray[i];
            }
        }

        JiePrint.print("目前高鐵特殊節日最後訂票日期：" + spicalTicketDate);
    }

    /**
     * Returns true only when a holiday last date is set and compareDate puts the given date on or
     * before it.
     */
    public static boolean checkSpicalTicketDate(String date){

        if(!spicalTicketDate.equals("")){
            if(JieDateTools.compareDate(date, spicalTicketDate,"yyyy/MM/dd") <= 0){
                return true;
            }
        }

        return false;
    }

    public static void queryTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, final JieResponse response){

        //查詢高鐵列車時刻表
        //https://www.thsrc.com.tw/TimeTable/Search
        //方式：POST

        String url = "https://www.thsrc.com.tw/TimeTable/Search";
        JiePrint.print(url);

        // The outward and return fields both get the same date and time. Only the outward
        // DepartureTable is read from the reply.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("SearchType", "S");
        parameters.put("Lang", "TW");
        parameters.put("StartStation", fromStation.id);
        parameters.put("EndStation", toStation.id);
        parameters.put("OutWardSearchDate", date);
        parameters.put("OutWardSearchTime", time);
        parameters.put("ReturnSearchDate", date);
        parameters.put("ReturnSearchTime", time);
        parameters.put("DiscountType", "");

        JieHttpClient.post(url, parameters, new JieResponse() {
            @Override
            public void onSuccess(Object result, JiePassObject passObject) {

                try{

                    // Cleared before parsing so that the next query's 405 retries count from zero.
                    retryCount = 0;

                    //解析票價 + 列車清單
                    ArrayList<JieRailTrain> trainList = parseTrainList(fromStation, toStation, date, time, result.toString());
                    response.onSuccess(trainList);

                }catch (Exception error){

                    // Any parse exception lands here. A reply holding both maintenance phrases
                    // gets an alert whose button finishes the current activity, and response is
                    // never called on that path. Every other parse failure goes to the backup.
                    if(result.toString().contains("維護作業") && result.toString().contains("無法提供服務")){

                        JieAlert.show("系統維護中", "高鐵系統維護中，請稍後再試。\n不便之處，敬請見諒！", "", "返回", new JieCallback() {
                            @Override
                            public void onComplete(Object result, JiePassObject passObject) {
                                JieActivity.currentActivity.finish();
                            }
                        });

                    }else{
                        queryTrainListFailure(error.getLocalizedMessage(), fromStation, toStation, date, time, response);
                    }
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {

                // The counter goes 0→1→2 across two re-sent requests. The third 405 failure finds
                // it at 2, resets it and falls back, so at most three requests are sent before the
                // backup is used.
                if(error.contains("405")){

                    if(retryCount == 2){
                        retryCount = 0;
                        queryTrainListFailure(error, fromStation, toStation, date, time, response);
                    }else{
                        retryCount += 1;
                        JiePrint.print("遇到405重試中..." + retryCount);
                        // Re-sends the identical query with a new anonymous handler, so a later
                        // success still reaches the same response.
                        queryTrainList(fromStation, toStation, date, time, response);
                    }

                }else{
                    queryTrainListFailure(error, fromStation, toStation, date, time, response);
                }
            }
        });
    }

    /**
     * Throws when any expected key is missing or a price array holds fewer than three values.
     * queryTrainList treats that as a failed reply.
     */
    private static ArrayList<JieRailTrain> parseTrainList(final JieRailStation fromStation, final JieRailStation toStation, final String date, final String time, String result) throws Exception {

        ArrayList<JieRailTrain> list = new ArrayList<JieRailTrain>();

        //取出票價資料，格式："標準座&商務座&自由座"，各段以逗號分隔
        JieJSONObject priceTableObject = new JieJSONObject(result).getObject("data").getObject("PriceTable");

        JSONArray array1 = priceTableObject.getJsonObject().getJSONArray("Coach");
        JSONArray array2 = priceTableObject.getJsonObject().getJSONArray("Business");
        JSONArray array3 = priceTableObject.getJsonObject().getJSONArray("Unreserved");

        // Each seat class keeps its first three values in order. For example, Coach
        // ["$700","$630","$560"] becomes "700,630,560" once the "$" is stripped. The segments are
        // joined with "&" in coach, business, unreserved order, and the seat-class getters index
        // into that order.
        String coachPrice = array1.get(0) + "," + array1.get(1) + "," + array1.get(2);
        String businessPrice = array2.get(0) + "," + array2.get(1) + "," + array2.get(2);
        String unreservedPrice = array3.get(0) + "," + array3.get(1) + "," + array3.get(2);

        String priceData = coachPrice + "&" + businessPrice + "&" + unreservedPrice;
        priceData = priceData.replace("$", "");


        //列車清單
        JieJSONObject resultObject = new JieJSONObject(result).getObject("data").getObject("DepartureTable");
        // The raw reply is parsed a second time here to reach the departure table.
        ArrayList<JieJSONObject> trainItemList = resultObject.getJSONArrayList("TrainItem");

        for(JieJSONObject trainItem : trainItemList){

            JieRailTrain train = new JieRailTrain();
            train.queryType = "THSR";

            //車次
            train.code = trainItem.getString("TrainNumber");

            //出發時間
            train.departureTime = trainItem.getString("DepartureTime");

            //抵達時間
            train.arrivalTime = trainItem.getString("DestinationTime");

            //行車時間
            train.time = calculateTime(train.departureTime, train.arrivalTime);

            //自由座車廂
            String coach = trainItem.getString("NonReservedCar") + "車廂";
            train.tips = "自由座車廂：" + coach;

            //列車日期
            train.date = date;

            //列車狀態(優惠)
            train.type = "標準座";
            train.color = JieColor.orangeDark;

            //Discount內容string
            ArrayList<JieJSONObject> discountList = trainItem.getJSONArrayList("Discount");
            // The first Discount whose Name contains 早鳥 sets status to that name followed by its
            // Value. Later discounts are ignored.
            if(discountList.size() > 0){

                for(int i = 0; i < discountList.size(); i++){

                    String name = discountList.get(i).getString("Name");
                    if(name.contains("早鳥")){
                        train.status = name + discountList.get(i).getString("Value");
                        break;
                    }
                }
            }

            //標記早鳥優惠
            if(train.status.contains("早鳥")){
                train.isEarlyBirdTicket = true;
            }

            //訂票狀態
            Date trainDate = JieDateTools.getDateFromString(
                    train.date + " " + train.departureTime,
                    "yyyy/MM/dd HH:mm"
            );

            // A train departing at least disableOrderMinute minutes from now is bookable, unless
            // its date is after getEnableOrderDate (compareDate == 1), which makes it 未開放訂票. A
            // train departing closer than that is 已截止訂票.
            int timeIntervalSinceNow = JieDateTools.timeIntervalSinceNowMinute(trainDate);
            if(timeIntervalSinceNow >= JieRailFastTHSRDAO.disableOrderMinute) {

                train.orderStatus = "按此訂票";

                if (JieDateTools.compareDate(train.date, JieRailFastTHSRDAO.getEnableOrderDate(), "yyyy/MM/dd") == 1) {
                    train.orderStatus = "未開放訂票";
                }

            }else{
                train.orderStatus = "已截止訂票";
            }

            //特殊節日開放前幾天訂票
            if(train.orderStatus.equals("未開放訂票") && checkSpicalTicketDate(train.date)){
                train.orderStatus = "按此訂票";
            }

            //設置票價資料
            train.priceData = priceData;

            //設置停經資料
            ArrayList<JieJSONObject> stationInfoList = trainItem.getJSONArrayList("StationInfo");
            // Only stops flagged Show are appended, as "name,time&". Names are rewritten from 台 to
            // 臺 and lose 站, which matches the 臺-spelled names that getArrivalTime and
            // getTrainDetailStationList test for.
            for(JieJSONObject stationInfo : stationInfoList){

                boolean show = stationInfo.getBoolean("Show");
                if(show){

                    String stationName = stationInfo.getString("StationName");
                    stationName = stationName.replace("台", "臺");
                    stationName = stationName.replace("站", "");

                    String stationTime = stationInfo.getString("DepartureTime");
                    String stationDetail = stationName + "," + stationTime + "&";

                    train.stationData += stationDetail;
                }
            }

            //建立停經站距離
            if(train.stationData.length() > 0 && train.stationData.contains("&")){

                // Drops the trailing "&" so that split yields no empty last element.
                train.stationData = train.stationData.substring(0, train.stationData.length()-1);

                String[] dataArray = train.stationData.split("&");

                int startIndex = 0;
                int endIndex = 0;

                // startIndex is updated at each stop containing fromStation.name. The first later
                // stop containing toStation.name fixes the inclusive count. For example, from at
                // index 1 and to at index 4 gives 停靠4站. If from never matches, startIndex stays 0.
                // If to never matches, path is not set. A stop matching both names only sets
                // startIndex.
                for(int i = 0; i < dataArray.length; i++){

                    if(dataArray[i].contains(fromStation.name)){
                        startIndex = i;

                    }else if(dataArray[i].contains(toStation.name)){

                        endIndex = i;
                        train.path = "停靠" + ((endIndex - startIndex)+1) + "站";
                        break;
                    }
                }

                // Only trains departing at or after the requested HH:mm are kept. Because the add
                // sits inside the stationData check, a train with no shown stops is dropped.
                if(JieDateTools.compareDate(train.departureTime, time, "HH:mm") >= 0) {
                    list.add(train);
                }
            }
        }

        return list;
    }

    /**
     * Hands the whole query, with the same response, to the backup DAO. The caller hears only from
     * the backup.
     */
    private static void queryTrainListFailure(String error, JieRailStation fromStation, JieRailStation toStation, String date, String time, JieResponse response){
        JiePrint.print("查詢列車時刻表失敗 = " + error);
        JiePrint.print("使用備份網站TDX查詢");
        JieRailTrainBackupTHSRDAO.queryTrainList(fromStation, toStation, date, time, response);
    }

    /**
     * Works on clones, so the input list keeps its values. price is the first value of the first
     * segment: "700,630,560&..." gives "700". Only early-bird trains get the reminder tip.
     */
    public static ArrayList<JieRailTrain> getStandardTrainList(ArrayList<JieRailTrain> trainList){

        ArrayList<JieRailTrain> newTrainList = getCopyTrainList(trainList);

        for(JieRailTrain train : newTrainList){
            train.type = "標準座";

            if(train.status.contains("早鳥")){
                train.tips = "提醒您：愈早訂位者，愈有機會訂得愈高折扣優惠車票。";
            }else{
                train.tips = "";
            }

            train.price = train.priceData.split("&")[0].split(",")[0];
            train.color = JieColor.orangeDark;
        }

        return newTrainList;
    }

    /**
     * Uses the second priceData segment. status is cleared so the early-bird label from parsing
     * does not appear on business seats.
     */
    public static ArrayList<JieRailTrain> getBusinessTrainList(ArrayList<JieRailTrain> trainList){

        ArrayList<JieRailTrain> newTrainList = getCopyTrainList(trainList);

        for(JieRailTrain train : newTrainList){
            train.type = "商務座";
            train.price = train.priceData.split("&")[1].split(",")[0];

            train.tips = "";
            train.color = JieColor.red;
            train.status = "";
        }

        return newTrainList;
    }

    /**
     * Uses the third priceData segment. orderStatus is replaced for every train, so booking state
     * is not shown for unreserved seats.
     */
    public static ArrayList<JieRailTrain> getFreeSeatTrainList(ArrayList<JieRailTrain> trainList){

        ArrayList<JieRailTrain> newTrainList = getCopyTrainList(trainList);

        for(JieRailTrain train : newTrainList){
            train.type = "自由座";
            train.price = train.priceData.split("&")[2].split(",")[0];
            train.orderStatus = "自由座位";

            train.color = JieColor.yellowDark;
            train.status = "";
        }

        return newTrainList;
    }

    /**
     * Clones each train so that the three seat views can be built from one parsed list without
     * overwriting one another. A train whose clone throws is logged and left out, so the copy can
     * be shorter than the input.
     */
    private static ArrayList<JieRailTrain> getCopyTrainList(ArrayList<JieRailTrain> trainList){

        ArrayList<JieRailTrain> newTrainList = new ArrayList<JieRailTrain>();

        for(JieRailTrain train : trainList){
            try {
                newTrainList.add(train.clone());
            } catch (CloneNotSupportedException error) {
                JiePrint.print(error);
            }
        }

        return newTrainList;
    }

    /**
     * Each "name,time" stop becomes a station whose arrival time is its departure time minus 2
     * minutes, or minus 3 at 臺北, 臺中 and 左營. Its status comes from how many minutes from now that
     * arrival is.
     */
    public static void getTrainDetailStationList(JieRailTrain train, JieResponse response){

        ArrayList<JieRailStation> list = new ArrayList<JieRailStation>();

        try {

            String[] dataArray = train.stationData.split("&");

            int trainCloseStationIndex = -1; //火車位置
            boolean isBehindStation = false; //是否已有站點過站

            for(int i = 0; i < dataArray.length; i++){

                String stationData = dataArray[i];
                String[] array = stationData.split(",");

                JieRailStation station = new JieRailStation();
                station.name = array[0];
                station.departureTime = array[1];

                String dateString = train.date + " " + station.departureTime;
                Date trainDate = JieDateTools.getDateFromString(dateString, "yyyy/MM/dd HH:mm");

                String arrivalTimeString = getArrivalTime(station.name, trainDate);
                station.timeDesc = getArrivalTime(station.name, trainDate) + "到站\n" + station.departureTime + "發車";

                String dateStringArrivalTime = train.date + " " + arrivalTimeString;
                Date trainArrivalTime = JieDateTools.getDateFromString(dateStringArrivalTime, "yyyy/MM/dd HH:mm");

                int timeIntervalSinceNow = JieDateTools.timeIntervalSinceNowMinute(trainArrivalTime);
                // A non-positive interval means the arrival has passed. An interval of -1 is above
                // the -2 threshold, so the stop is 已抵達 and becomes the train's position. At -2 or
                // below it is 已過站. For the three large stations, the threshold is -3.
                if(timeIntervalSinceNow <= 0){

                    int stateDelayMinute = -2; //一般站停靠判定門檻(分鐘)
                    if(station.name.contains("臺北") || station.name.contains("臺中") || station.name.contains("左營")){
                        stateDelayMinute = -3;  //大站停靠判定門檻(分鐘)
                    }

                    if( timeIntervalSinceNow > stateDelayMinute ){
                        station.status = "已抵達";
                        trainCloseStationIndex = i; //車子到達此站
                    }else{
                        station.status = "已過站";
                    }

                    isBehindStation = true;

                }else{

                    // The first future stop becomes the position when no stop has been reached,
                    // and that stop is 預計抵達. Later stops are 預計抵達 once any earlier stop has
                    // passed, otherwise 未發車. For example, if every stop is in the future, the
                    // first is 預計抵達 and the rest are 未發車.
                    if(trainCloseStationIndex == -1){
                        trainCloseStationIndex = i;
                    }

                    if(trainCloseStationIndex == i){
                        station.status = "預計抵達";
                    }else if(isBehindStation){
                        station.status = "預計抵達";
                    }else{
                        station.status = "未發車";
                    }
                }

                list.add(station);
            }

        } catch (Exception error) {

            // Any failure, such as a stop entry with no comma-separated time, discards the partial
            // list.
            JiePrint.print("計算列車動態失敗 = " + error.getLocalizedMessage());
            JiePrint.print("使用備份網站TDX查詢");

            // The backup answers the response, so this list is not handed on as well.
            JieRailTrainBackupTHSRDAO.getTrainDetailStationList(train, response);
            return;
        }

        // Reached only when every stop parsed.
        response.onSuccess(list);
    }

    /**
     * Subtracts the dwell time from the departure instant and formats HH:mm. For example, 10:02 at
     * 臺中 gives 09:59, and 10:02 at any other stop gives 10:00.
     */
    public static String getArrivalTime(String name, Date date) {

        long diff = 1000 * 60 * 2; //一般站扣除2分鐘

        if((name.contains("臺北") || name.contains("臺中") || name.contains("左營"))){
            diff = 1000 * 60 * 3; //臺北、臺中、左營扣除3分鐘
        }

        return JieDateTools.getDateStringFromTime(date.getTime() - diff, "HH:mm");
    }

    /**
     * Works on the HH:mm text alone and wraps across midnight. For example, 08:15→10:05 gives hour
     * 2 and minute -10, which becomes "1小時50分". 23:50→00:20 gives hour -23+24=1 and minute -30,
     * which becomes "30分". Text that does not parse throws NumberFormatException, which during
     * parsing sends the query to the backup.
     */
    public static String calculateTime(String departureTime, String arrivalTime) {

        String[] departureArray = departureTime.split(":");
        String[] arrivalArray = arrivalTime.split(":");

        int startHour = Integer.parseInt(departureArray[0]);
        int startMinute = Integer.parseInt(departureArray[1]);

        int endHour = Integer.parseInt(arrivalArray[0]);
        int endMinute = Integer.parseInt(arrivalArray[1]);

        int resultHour = endHour - startHour;
        if(resultHour < 0){
            resultHour += 24;
        }

        int resultMinute = endMinute - startMinute;
        if(resultMinute < 0){
            resultHour -= 1;
            resultMinute += 60;
        }

        String resultMinuteString = resultMinute + "分";

        if(resultHour > 0){
            return resultHour + "小時" + resultMinuteString;
        }

        return resultMinuteString;
    }
}
