/*
 * Fetches and parses train timetables for a chosen route and date by scraping the railway's web
 * pages, and turns each row into a JieRailTrain or JieRailStation for the UI. queryTrainList posts
 * a timetable query, then parseTrainList builds the list. A second request, handled by
 * parseTrainListStatus, updates each train's live status in place, so the caller's response gets
 * onSuccess twice for the same list. Pages laid out in the lighter "efficacy" format go to
 * JieRailTrainEfficacyTRADAO. Network failures, parse exceptions and unknown pages fall back to
 * JieRailTrainBackupTRADAO, except a maintenance page, which shows an alert and sends no callback
 * at all.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTips;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainTRADAO {


    //列車種類 Tag
    public static final String[] trainTypeTagArray = {"自強", "太魯閣", "普悠瑪", "莒光", "復興", "電", "區間快", "區間", "普快", "柴快"};

    //車票出票車
    public static final String[] trainTicketTypeArray = {"自強號(3000)", "自強號", "太魯閣", "普悠瑪", "莒光號", "復興號"};

    public static int enableQueryTrainTRA = 1;
    public static int enableSpecialQueryTrainTRA = 1;

    private static int timeOut = 7000; //爬取超時設定

    /**
     * Parallel arrays: entry i of the open-dates array pairs with entry i of the last-dates array,
     * and both stay null until assigned.
     */
    public static String[] spicalTicketOpenDatesTRAArray = null;
    public static String[] spicalTicketLastDatesTRAArray = null;
    public static String spicalTicketDate = ""; //目前台鐵特殊節日最後訂票日期


    //更新台鐵特殊節日最後訂票日期
    public static void updateSpicalTicketDate(){
        if(spicalTicketOpenDatesTRAArray == null || spicalTicketLastDatesTRAArray == null)return;
        for(int i = 0; i < spicalTicketOpenDatesTRAArray.length; i++){
            String openDate = JieDateTools.getStringFromDate(JieDateTools.addHour(JieDateTools.getDateFromString(spicalTicketOpenDatesTRAArray[i], "yyyy/MM/dd"), -1), "yyyy/MM/dd HH:mm:ss");
            if(JieDateTools.compareDate(JieDateTools.getTodayString(), openDate, "yyyy/MM/dd HH:mm:ss") >= 0){
                spicalTicketDate = spicalTicketLastDatesTRAArray[i];
            }
        }
        JiePrint.print("目前台鐵特殊節日最後訂票日期：" + spicalTicketDate);
    }

    //確認台鐵日期是否在特殊節日內
    public static boolean checkSpicalTicketDate(String date){
        if(!spicalTicketDate.equals("")){
            if(JieDateTools.compareDate(date, spicalTicketDate, "yyyy/MM/dd") < 1){
                return true;
            }
        }
        return false;
    }

    //台鐵 - 查詢列車時刻表
    public static void queryTrainList(final JieRailStation selectedFromStation, final JieRailStation selectedToStation, final String selectedDate, String selectedTime, final JieResponse response){
        String url = "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime";
        JiePrint.print(url);
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Host", "tip.railway.gov.tw");
        headerMap.put("Origin", "https://tip.railway.gov.tw");
        headerMap.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytime");
        headerMap.put("Upgrade-Insecure-Requests", "1");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("_csrf", "653c9b60-d1de-4767-8a6f-9c446871cf83");
        paramsMap.put("startStation", selectedFromStation.id + "-" + selectedFromStation.name);
        paramsMap.put("endStation", selectedToStation.id + "-" + selectedToStation.name);
        paramsMap.put("transfer", "ONE");
        paramsMap.put("rideDate", selectedDate);
        // With startOrEndTime set, the search covers trains from selectedTime until the fixed
        // 23:59 end time on rideDate.
        paramsMap.put("startOrEndTime", "true");
        paramsMap.put("startTime", selectedTime);
        paramsMap.put("endTime", "23:59");
        paramsMap.put("trainTypeList", "ALL");
        paramsMap.put("_isQryEarlyBirdTrn", "on");
        paramsMap.put("query", "查詢");
        JieHttpClient.post(url, headerMap, paramsMap, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try{
                    if(data.toString().contains("alert-warning") && data.toString().contains("查無資料")){
                        response.onSuccess(new ArrayList());
                    }else if(data.toString().contains("<tr class=\"trip-column\">")){
                        ArrayList<JieRailTrain> dataList = parseTrainList(selectedDate, data.toString());
                        response.onSuccess(dataList);
                        // Runs only after the caller already has the list. The second onSuccess
                        // passes back the same list object with statuses updated, and a failure
                        // there sends onFailure after that first success.
                        queryTrainListStatus(selectedFromStation, selectedDate, dataList, response); //查詢列車時刻表車站進出站時間、行駛狀況
                    }else if(data.toString().contains("<div class=\"bk_3\">")){ //效能模式
                        JiePrint.print("目前使用效能模式查詢");
                        JieTips.show("目前使用效能模式查詢", JieColor.cyan);
                        ArrayList<JieRailTrain> dataList = JieRailTrainEfficacyTRADAO.parseTrainList(selectedDate, data.toString());
                        response.onSuccess(dataList);
                    } else {
                        // A maintenance page shows its own alert and returns true, so no callback
                        // reaches response and the backup query is not started.
                        boolean isUpdate = checkSystemUpdate(data.toString());
                        if(isUpdate == false){
                            String error = "效能模式查詢失敗";
                            queryTrainListFailure(error, selectedFromStation, selectedToStation, selectedDate, selectedTime, response);
                        }
                    }
                }catch (Exception e){
                    queryTrainListFailure(e.getLocalizedMessage(), selectedFromStation, selectedToStation, selectedDate, selectedTime, response);
                }
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                queryTrainListFailure(message, selectedFromStation, selectedToStation, selectedDate, selectedTime, response);
            }
        }, "utf-8", "url", timeOut);
    }

    //台鐵 - 列出查詢列車時刻表HTML
    private static ArrayList<JieRailTrain> parseTrainList(String selectedDate, String html) throws Exception{
        ArrayList<JieRailTrain> dataList = new ArrayList<>();
        html = JieStringTools.removeAllNextLine(html); //將換行全部移除
        String[] htmlArray = html.split("<tr class=\"trip-column\">");
        for (int i = 0; i < htmlArray.length; i++) {
            String content = htmlArray[i];
            String orderStatus = "";
            if(content.contains("列車時刻表(另開新視窗)\">")){
                String[] ary = content.split("<td>");
                JieRailTrain trainItem = new JieRailTrain(); //建立新列車車次物件
                trainItem.queryType = "TRA"; //台鐵
                //列車代碼
                String codeHtml = ary[1];
                codeHtml = JieStringTools.removeAllNextLineAndSpaces(codeHtml); //將換行、空白全部移除
                codeHtml = JieStringTools.substringAfterFromTo(codeHtml, "列車時刻表(另開新視窗)\">", "</a>");
                trainItem.code = JieStringTools.removeStrings(codeHtml, trainTypeTagArray).replace("(3000)", ""); //去除字串trainTypeTagArray
                //列車種類
                trainItem.type = getTrainTypeFullName(codeHtml.replace(trainItem.code, ""));
                //車種顏色
                trainItem.color = getTrainColor(trainItem.type);
                //出發時間
                trainItem.departureTime = ary[2].replace("</td>", ""); //去除後面凡是有</td>標籤都要去除
                trainItem.departureTime = JieStringTools.removeAllNextLineAndSpaces(trainItem.departureTime); //將換行、空白全部移除
                //抵達時間
                trainItem.arrivalTime = ary[3].replace("</td>", ""); //去除後面凡是有</td>標籤都要去除
                trainItem.arrivalTime = JieStringTools.removeAllNextLineAndSpaces(trainItem.arrivalTime); //將換行、空白全部移除
                //搭乘時間
                trainItem.time = ary[4].replace("</td>", ""); //去除後面凡是有</td>標籤都要去除
                trainItem.time = JieStringTools.removeAllNextLineAndSpaces(trainItem.time); //將換行、空白全部移除
                //經由
                if(ary[5].contains("</td>")){
                    String pathHtml = ary[5];
                    trainItem.path = JieStringTools.substringTo(pathHtml, "</td>");
                    trainItem.path = trainItem.path.replace("-", "");
                }
                // A route cell such as "山線</td>" becomes "(經由山線)", and an empty route stays empty.
                trainItem.path = trainItem.path.equals("")? "" : "(經由" + trainItem.path + ")";
                //日期
                trainItem.date = selectedDate;
                //票價
                trainItem.price = ary[6].replace("</td>", ""); //去除後面凡是有</td>標籤都要去除
                trainItem.price = trainItem.price.replace("$", "");
                trainItem.price = JieStringTools.removeAllNextLineAndSpaces(trainItem.price); //將換行、空白全部移除
                trainItem.price = trainItem.price.replace(",", "");
                //去除刪除線
                trainItem.price = trainItem.price.replace("<s>", "");  //去除固定標籤
                trainItem.price = trainItem.price.replace("</s>", "");  //去除固定標籤
                trainItem.price = trainItem.price.replace("<span>", "");  //去除固定標籤
                trainItem.price = trainItem.price.replace("</span>", "");  //去除固定標籤
                // Spaces were removed above, so a discount marker survives as a bare class
                // attribute. For example "<s>$1,000</s><span class="color-rag">$790" reduces to
                // "1000<spanclass="color-rag">790", and the text after the marker, "790", becomes
                // the price.
                if(trainItem.price.contains("class=\"color-rag\">")){ //有優惠判斷
                    trainItem.price = JieStringTools.substringAfterFrom(trainItem.price, "class=\"color-rag\">");
                    trainItem.status = "優惠票價";
                    // This checks the raw code cell, not the cleaned codeHtml. When the cell holds
                    // that marker, the discount label shown comes from the cell's own markup
                    // instead of the generic text.
                    if(ary[1].contains("<divstyle=")){
                        trainItem.status = JieStringTools.substringFrom(ary[1], "<divstyle");
                        trainItem.status = JieStringTools.fromHtml(trainItem.status);
                    }
                }
                //旅客服務說明
                String statusHtml = ary[8];
                if(statusHtml.contains("<span>") && statusHtml.contains("</span>")){
                    // Keeps only the text between the last <span> and the last </span>, so only
                    // the final note in the cell is used. Two fixed disclaimer clauses are then
                    // cut to keep the tip short.
                    trainItem.tips = statusHtml.substring(statusHtml.lastIndexOf("<span>"), statusHtml.lastIndexOf("</span>")); //使用最後提示說明
                    trainItem.tips = JieStringTools.substringAfterFrom(trainItem.tips, "<span>");
                    trainItem.tips = trainItem.tips.replace("，為本局公告指定不發售無座位車票之車廂", "");
                    trainItem.tips = trainItem.tips.replace("，本優惠方案電子票證、團體票、團體列車或事後補票者均不適用", "");
                    trainItem.tips = JieStringTools.removeAllNextLineAndSpaces(trainItem.tips); //將換行、空白全部移除
                }
                //判斷訊息訂位狀態
                if(JieArrayListTools.arrayToList(trainTicketTypeArray).contains(trainItem.type)){
                    long intervalMinute = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(trainItem.date + " " + trainItem.departureTime, "yyyy/MM/dd HH:mm"));
                    // A train that leaves fewer than JieRailFastTRADAO.disableOrderMinute minutes
                    // from now, or has already left, is marked as booking closed.
                    if(intervalMinute >= JieRailFastTRADAO.disableOrderMinute){ //計算目前時間與開車時間差(分鐘)
                        if(statusHtml.contains("訂票")){
                            orderStatus = "按此訂票";
                        }else{
                            orderStatus = "按此訂票";
                            // A result of 1 marks the ride date as past the date booking is open
                            // to, so the train shows as not yet open unless a special-holiday
                            // window covers that date.
                            if(JieDateTools.compareDate(trainItem.date, JieRailFastTRADAO.getEnableOrderDate(), "yyyy/MM/dd") == 1){
                                orderStatus = "未開放訂票";
                                boolean check = checkSpicalTicketDate(trainItem.date);
                                if(check == true) {
                                    orderStatus = "按此訂票";
                                }
                            }
                        }
                    }else{
                        orderStatus = "已截止訂票";
                    }
                }else{
                    orderStatus = "自由座位";
                }
                //判斷列車狀態 (停駛、部分區間停駛)
                String stopHtml = ary[1];
                // A full suspension replaces the booking status with 停駛. A partial suspension only
                // overwrites status, which also replaces any discount label set above, and leaves
                // the booking status as it was.
                if(stopHtml.contains("停駛")){
                    if(stopHtml.contains("部分區間停駛")){ //部分區間停駛
                        trainItem.status = "部分區間停駛";
                    }else{ // 停駛:
                        orderStatus = "停駛";  //停駛
                    }
                }
                trainItem.orderStatus = orderStatus; //訊息訂位狀態
                trainItem.tipsIcons = getTipsIcons(ary[8]); //旅客服務說明轉換徽章組
                dataList.add(trainItem);
            }
        }
        return dataList;
    }

    //取得車種全名
    public static String getTrainTypeFullName(String type){
        // Types with no case are returned unchanged, so "太魯閣", "普悠瑪" and "區間快" pass through as
        // they are, which matches the keys used in getTrainColor and trainTicketTypeArray.
        String fullType = type;
        switch (type){
            case "自強": fullType = "自強號"; break;
            case "復興": fullType = "復興號"; break;
            case "莒光": fullType = "莒光號"; break;
            case "自強(3000)": fullType = "自強號(3000)"; break;
            case "電": fullType = "電車"; break;
            case "區間": fullType = "區間車"; break;
            case "普快": fullType = "普快車"; break;
            case "柴快": fullType = "柴快車"; break;
        }
        return fullType;
    }

    //車種顏色
    public static int getTrainColor(String type){
        // Any type not listed, including an empty string, gets dark gray.
        int color = JieColor.grayDark;
        switch (type){
            case "自強號": color = JieColor.orangeDark; break;
            case "自強號(3000)": color = JieColor.purpleDark; break;
            case "太魯閣": color = JieColor.brown; break;
            case "普悠瑪": color = JieColor.red; break;
            case "莒光號": color = JieColor.orange; break;
            case "復興號": color = JieColor.cyan; break;
            case "電車": color = JieColor.blue; break;
            case "區間車": color = JieColor.blue; break;
            case "區間快": color = JieColor.blue; break;
            case "普快車": color = JieColor.cyan; break;
            case "柴快車": color = JieColor.cyan; break;
            default: color = JieColor.grayDark;
        }
        return color;
    }

    //旅客服務說明轉換徽章組
    public static String getTipsIcons(String html){
        String icons = "";
        if(html.contains("哺乳室")){
            icons += "ic_breastfeeding" + ",";
        }
        if(html.contains("輪椅座")){
            icons += "ic_handicapped" + ",";
        }
        if(html.contains("跨日列車")){
            icons += "ic_acrossnight" + ",";
        }
        if(html.contains("加班列車")){
            icons += "ic_train" + ",";
        }
        if(html.contains("腳踏車")){
            icons += "ic_bike" + ",";
        }
        if(html.contains("每日列車")){
            icons += "ic_date" + ",";
        }
        if(html.contains("訂便當服務")){
        }
        if(html.contains("親子車廂")){
        }
        if(html.contains("商務車廂")){
        }

        return icons;
    }

    //取得旅客提示樣式
    public static int getTipsIconColor(String icon){
        // Icon names not listed here return 0.
        int color = 0;
        switch (icon){
            case "ic_breastfeeding" : color = JieColor.pink; break;
            case "ic_handicapped" : color = JieColor.blue; break;
            case "ic_acrossnight" : color = JieColor.orange; break;
            case "ic_train" : color = JieColor.red; break;
            case "ic_bike" : color = JieColor.green; break;
            case "ic_date" : color = JieColor.cyan; break;
        }
        return color;
    }

    //取得查詢列車時刻表失敗
    private static void queryTrainListFailure(final String errorString, final JieRailStation selectedFromStation, final JieRailStation selectedToStation, final String selectedDate, final String selectedTime, final JieResponse response){
        JiePrint.print("查詢列車時刻表失敗 = " + errorString);
        JiePrint.print("使用備份網站TDX查詢");
        JieTips.show("目前使用備用模式查詢", JieColor.orange);
        JieRailTrainBackupTRADAO.queryTrainList(selectedFromStation, selectedToStation, selectedDate, selectedTime, response); //改使用備份網站TDX
    }

    //台鐵 - 查詢車站即時進出站時間
    private static void queryTrainListStatus(final JieRailStation selectedFromStation, final String selectedDate, final ArrayList<JieRailTrain> dataList, final JieResponse response) {
        final String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation";
        JiePrint.print(url);
        final HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Host", "tip.railway.gov.tw");
        headerMap.put("Origin", "https://tip.railway.gov.tw");
        headerMap.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybystation");
        headerMap.put("Upgrade-Insecure-Requests", "1");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("_csrf", "faba84ff-c8d9-4626-969c-3dc0ce7fec86");
        paramsMap.put("rideDate", selectedDate);
        paramsMap.put("station", selectedFromStation.id + "-" + selectedFromStation.name);
        JieHttpClient.post(url, headerMap, paramsMap, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try{
                    ArrayList<JieRailTrain> trainList = parseTrainListStatus(dataList, data.toString());
                    response.onSuccess(trainList);
                }catch(Exception e){
                    String errorString = e.getLocalizedMessage();
                    queryTrainListStatusFailure(errorString, response); //取得車站即時進出站時間失敗
                }
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                String errorString = message;
                queryTrainListStatusFailure(errorString, response); //取得車站即時進出站時間失敗
            }
        });
    }

    //台鐵 - 列出查詢車站即時進出站時間HTML
    private static ArrayList<JieRailTrain> parseTrainListStatus(ArrayList<JieRailTrain> dataList, String html) throws Exception{
        for (int i = 0; i < dataList.size(); i++) {
            final JieRailTrain item = dataList.get(i);
            String trainNo = "trainNo=" + item.code + "\"";
            if(html.contains(trainNo)){
                String content = JieStringTools.substringAfterFromTo(html, trainNo, "</tr>");
                content = JieStringTools.removeAllNextLineAndSpaces(content); //將換行、空白全部移除
                String[] ary = content.split("</td>");
                if(ary.length > 0){
                    content = ary[ary.length - 1];
                    content = content.replace("<td>", "");
                    if(!content.equals("")){
                        if(item.status.contains("優惠") || item.status.contains("早享")){
                            if(item.orderStatus.equals("已截止訂票")){
                                String status = JieStringTools.fromHtml(content);
                                item.status = status;
                            }
                        }else{
                            String status = JieStringTools.fromHtml(content);
                            item.status = status;
                        }
                    }
                }
            }
        }
        return dataList;
    }

    //取得查詢車站即時進出站時間
    private static void queryTrainListStatusFailure(final String errorString, final JieResponse response){
        final String error = "取得時刻表動態失敗";
        JiePrint.print(error + " = " + errorString);
        response.onFailure(error);
    }

    //取得車票清單
    public static ArrayList<JieRailTrain> getTicketTrainList(final ArrayList<JieRailTrain> dataList){
        ArrayList<JieRailTrain> ticketList = new ArrayList<>();
        for(final JieRailTrain item : dataList){

            if(!item.orderStatus.equals("自由座位")){
                ticketList.add(item);
            }

        }
        return ticketList;
    }

    //取得免劃位清單
    public static ArrayList<JieRailTrain> getNoTicketTrainList(final ArrayList<JieRailTrain> dataList){
        ArrayList<JieRailTrain> noTicketList = new ArrayList<>();
        for(final JieRailTrain item : dataList){

            if(item.orderStatus.equals("自由座位")){
                noTicketList.add(item);
            }

        }
        return noTicketList;
    }

    //取得無障礙清單
    public static ArrayList<JieRailTrain> getHandicappedTrainList(final ArrayList<JieRailTrain> dataList){
        ArrayList<JieRailTrain> handicappedList = new ArrayList<>();
        for(final JieRailTrain item : dataList){

            if(item.tipsIcons.contains("ic_handicapped")){
                handicappedList.add(item);
            }

        }
        return handicappedList;
    }


    //台鐵 - 列車時刻表車站進出站時間
    public static void getTrainDetailStationList(final JieRailTrain item, final JieResponse response) {
        String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + item.date + "&trainNo=" + item.code;
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                try {
                    if(data.toString().contains("<th width=\"40%\">狀態</th>")){
                        ArrayList<JieRailStation> dataList = parseTrainDetailStationList(data.toString());
                        response.onSuccess(dataList);
                    }else if(data.toString().contains("<div class=\"bk_3\">")){ //效能模式
                        JiePrint.print("目前使用效能模式查詢");
                        JieTips.show("目前使用效能模式查詢", JieColor.cyan);
                        ArrayList<JieRailStation> dataList = JieRailTrainEfficacyTRADAO.parseTrainDetailStationList(data.toString());
                        response.onSuccess(dataList);
                    } else {
                        String error = "效能模式查詢失敗";
                        getTrainDetailStationListFailure(error, item, response); //查詢列車時刻表車站進出站時間改使用備份網站TDX
                    }
                } catch (Exception e) {
                    String errorString = e.getLocalizedMessage();
                    getTrainDetailStationListFailure(errorString, item, response); //查詢列車時刻表車站進出站時間改使用備份網站TDX
                }
            }
            @Override
            public void onFailure(String message, JiePassObject passObject) {
                String errorString = message;
                getTrainDetailStationListFailure(errorString, item, response); //查詢列車時刻表車站進出站時間改使用備份網站TDX
            }
        }, timeOut);
    }

    //台鐵 - 列出車站進出站時間HTML
    private static ArrayList<JieRailStation> parseTrainDetailStationList(String html) throws Exception{
        ArrayList<JieRailStation> dataList = new ArrayList<>();
        // Reads only the rows between the status header and </tbody>. Removing <tr> and splitting
        // on </tr> gives one chunk per stop, and a chunk counts as a stop only when it contains
        // ":" from a time. Cells are name, arrival, departure and status.
        String content = JieStringTools.substringAfterFromTo(html, "<th width=\"40%\">狀態</th>", "</tbody>");
        content = JieStringTools.removeAllNextLineAndSpaces(content).replace("<tr>", "");
        String[] htmlArray = content.split("</tr>");
        //車站動態狀態
        String status = "已過站"; //列車動態
        boolean run = false;
        for (int i = 0; i < htmlArray.length; i++) {
            String item = htmlArray[i];
            if(item.contains(":")){
                JieRailStation stationItem = new JieRailStation(); //建立新車站物件
                String[] ary = item.split("</td>");
                //移除<td>標籤
                for (int j = 0; j < ary.length; j++) {
                    ary[j] = ary[j].replace("<td>", "");
                }
                //車站名稱
                stationItem.name = ary[0];
                //列車到站、離站時間
                stationItem.arrivalTime = ary[1];
                stationItem.departureTime = ary[2];
                // Builds two lines, for example "08:00到站\n08:02發車".
                stationItem.timeDesc = stationItem.arrivalTime + "到站" + "\n" + stationItem.departureTime + "發車";
                //列車動態
                String tempStatus = ary[3];
                // The first non-empty status cell is kept for that stop and carried to every later
                // stop. Stops before it keep the 已過站 (passed) label. For stops A, B and C whose
                // status cells are empty, a delay note, and empty, A shows passed while B and C
                // both show B's note.
                if(run == false && !tempStatus.equals("")){
                    status = tempStatus;
                    run = true;
                }
                //留存上個站狀態
                stationItem.status = JieStringTools.fromHtml(status);
                dataList.add(stationItem);
            }
        }
        //無法取得狀態則全部改成預估時間
        if(run == false){
            for (final JieRailStation item : dataList){
                item.status = "預估時間";
            }
        }
        return dataList;
    }

    //取得時刻表車站進出站時間失敗改用備份網站
    private static void getTrainDetailStationListFailure(final String errorString, final JieRailTrain item, final JieResponse response){
        JiePrint.print("無法取得列車動態 = " + errorString);
        JiePrint.print("使用備份網站TDX查詢");
        JieTips.show("目前使用備用模式查詢", JieColor.orange);
        JieRailTrainBackupTRADAO.getTrainDetailStationList(item, response); //查詢列車時刻表車站進出站時間改使用備份網站TDX
    }

    //確認系統維護公告
    public static boolean checkSystemUpdate(String html){
        boolean isCheck = false;
        if(html.contains("update_page")){
            if(html.contains("系統維護公告")){
                String message = "目前系統正在維護中，請稍後再試。";
                if(html.contains("<li>") && html.contains("</li>")){
                    message = JieStringTools.substringAfterFromTo(html, "<li>", "</li>");
                    message = JieStringTools.fromHtml(message);
                }
                JieAlert.show("系統維護公告", message, "返回", "按此回報錯誤", new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        int which = JieActivity.currentActivity.getInt(data);
                        if(which == 1){ //表示使用者選擇回報錯誤
                            EvsaFenTools.openReport(); //回報錯誤頁面
                        }
                        JieActivity.currentActivity.finish();
                    }
                });
                isCheck = true;
            }
        }
        return isCheck;
    }


}
