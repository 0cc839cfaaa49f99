/*
 * Drives a seat-availability query on the railway web page in two stages.
 * checkAvailableBookingForm fills the query form by queuing JavaScript that sets stations, date
 * and a time window and hides page chrome, then runs it and either reveals the page or reports an
 * error. checkAvailableTrainResult later parses the results page with parseAvailableTrainList and
 * either opens the special-train screen or reports a status through the callback. The time window
 * comes from the order's go-train date and departure time via the two time helpers, and the two
 * constants hold the names of the two stage methods.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.activity.JieRailSpicalTrainActivity;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;
import java.util.Date;

/**
 * 處理"查詢剩餘座位"的代理人
 */
public class JieRailAvailableTRADAO {

    /**
     * Values equal the names of the two stage methods below, one constant per stage.
     */
    public static final String CHECK_AVALIABLE_BOOKING_FORM = "checkAvailableBookingForm";
    public static final String CHECK_AVALIABLE_TRAIN_RESULT = "checkAvailableTrainResult";


    /**
     * 判斷"是否可以開始查詢剩餘座位"或"查詢剩餘座位中發生錯誤"的情境
     *
     * @param webContent 網頁內容管理員
     * @param order      設定查詢條件
     * @param html       網頁原始碼物件
     */
    public static void checkAvailableBookingForm(final JieUIWebContent webContent,
                                                 JieRailOrder order, final JieHTML html,
                                                 JieCallback callback) {

        // Form values are built as station id, a hyphen, then station name.
        String fromStationData = order.getFromStation().id + "-" + order.getFromStation().name;
        String toStationData = order.getToStation().id + "-" + order.getToStation().name;
        // Each missing form field overwrites this, so only the last failure's message is shown,
        // and any failure stops the queued script from being run.
        String errorMessage = null;

        // Presence is a plain substring test on the raw HTML, so the id text appearing anywhere on
        // the page counts as found.
        if (html.data.contains("startStation")) {
            String code = webContent.setElementValue(webContent.getElementById("startStation"), fromStationData);
            webContent.addJavaScript(code);
        } else {
            errorMessage = "設定出發車站發生未預期的錯誤！";
        }
        if (html.data.contains("endStation")) {
            String code = webContent.setElementValue(webContent.getElementById("endStation"), toStationData);
            webContent.addJavaScript(code);
        } else {
            errorMessage = "設定到達車站發生未預期的錯誤！";
        }
        if (html.data.contains("rideDate1")) {
            String code = webContent.setElementValue(webContent.getElementById("rideDate1"), order.getGoTrain().date);
            webContent.addJavaScript(code);
        } else {
            errorMessage = "設定日期發生未預期的錯誤！";
        }
        if (html.data.contains("startTime1")) {
            // The window starts at the departure hour rounded down and ends up to eight hours
            // later, capped at 23:59 (see the two helpers at the end).
            String code = webContent.setElementValue(webContent.getElementById("startTime1"), getAvailableTicketQueryFromTime(order.getGoTrain()));
            webContent.addJavaScript(code);
        } else {
            errorMessage = "設定開始時間發生未預期的錯誤！";
        }
        if (html.data.contains("endTime1")) {
            String code = webContent.setElementValue(webContent.getElementById("endTime1"), getAvailableTicketQueryToTime(order.getGoTrain()));
            webContent.addJavaScript(code);
        } else {
            errorMessage = "設定結束時間發生未預期的錯誤！";
        }

        // Hiding steps are queued even when a field failed, but only the no-error branch below
        // calls runJavaScript.
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("header")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("footer")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("pages-header row pvm")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("pages-nav col-xs-12")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("grid ptl")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("grid mtl")));
        // Targets the element at index 1 among those with class "grid mtl", a different match from
        // the line above.
        webContent.addJavaScript(webContent.hideElement(webContent.getElementsByClassName("grid mtl", 1)));
        webContent.addJavaScript(webContent.setElementBackgroundColor(webContent.getElementByClassName("pages-content pbh"), "white"));

        if (errorMessage == null) {
            // The result object is cast to boolean, so the script runner must pass a Boolean. On
            // success the loading view closes and the default layout is hidden, leaving the filled
            // form visible.
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passObject) {
                    boolean isSuccess = (boolean) obj;
                    JiePrint.print("設定查詢剩餘座位：" + isSuccess);
                    if (isSuccess) {
                        webContent.activity.closeLoading();
                        webContent.hideDefaultLayout();
                    } else {
                        JieRailOrderTRADAO.showErrorMessageAndReport(webContent,
                                "目前無法查詢剩餘座位", "設定訂票資料發生未預期的錯誤！");
                    }
                }
            });
        } else {
            JieRailOrderTRADAO.showErrorMessageAndReport(webContent,
                    "目前無法查詢剩餘座位", errorMessage);
        }
    }

    /**
     * 判斷"查詢剩餘座位成功"或"查詢剩餘座位失敗"的情境
     *
     * @param webContent 網頁內容管理員
     * @param order      設定查詢條件
     * @param html       網頁原始碼物件
     */
    public static void checkAvailableTrainResult(JieUIWebContent webContent, JieRailOrder order,
                                                 JieHTML html, JieCallback callback) {
        //解析車次列表來查看是否有剩餘的座位
        ArrayList<JieRailTrain> trainList = parseAvailableTrainList(webContent, order, html, callback);
        // Null means the page was not recognized as a result list; an empty list means the query
        // ran but found no trains.
        if (trainList != null) {
            //若有列表，表示查詢成功
            if (trainList.size() > 0) {
                //有剩餘的座位就前往"選擇特殊車次"頁面，並將訂票資料與車次列表帶過去
                webContent.activity.openActivity(JieRailSpicalTrainActivity.class, order, trainList);
                // The current screen is closed after the special-train screen is opened, so it is
                // not left on the back stack.
                webContent.activity.finish();
                //否則就回傳沒有剩餘的座位的訊息
            } else {
                // STATUS_CODE_FAIL_ASK_RETURN is an expected "nothing available" result, unlike
                // the STATUS_CODE_FAIL_ASK_REPORT used for unexpected pages.
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                order.message = "目前查詢時段皆無剩餘空位！\n(建議選擇別的查詢時段再試)";
                callback.onComplete(order);
            }
            //若沒有列表資料，表示查詢可能失敗
        } else {
            // Copies the site's own error text (from the marker up to "</p>", converted from HTML
            // and stripped of line breaks and spaces) as an expected failure.
            if (html.data.contains("class=\"error-danger small pam errTag\">")) {
                String messageHTMLData = JieStringTools.substringAfterFrom(html.data, "class=\"error-danger small pam errTag\">");
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                order.message = JieStringTools.fromHtml(JieStringTools.substringTo(messageHTMLData, "</p>"));
                order.message = JieStringTools.removeAllNextLineAndSpaces(order.message);
                callback.onComplete(order);
            } else {
                // Neither a result list nor a site error message was found, so the page is treated
                // as unexpected.
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
                order.message = "查詢剩餘座位發生未預期錯誤！\n(請立即回報錯誤，我們會儘速修復)";
                callback.onComplete(order);
            }
        }
    }

    /**
     * 將網頁原始碼中的車次列表轉為物件陣列
     *
     * @param webContent 網頁內容管理員
     * @param order      設定查詢條件
     * @param html       網頁原始碼物件
     * @param callback   處理完後執行的動作
     */
    private static ArrayList<JieRailTrain> parseAvailableTrainList(
            JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        // Stays null unless the page says "no data" or all three result markers are present, and
        // becomes null again when a row fails to parse.
        ArrayList<JieRailTrain> trainList = null;
        //"查無資料"的情境
        if (html.data.contains("查無資料")) {
            // A "no data" page gives an empty list, which the caller turns into the no-seats
            // message.
            trainList = new ArrayList<JieRailTrain>();
            //"解析車次"的情境
        } else {
            try {
                if (html.data.contains("<!--結果列表-->") && html.data.contains("<!--結果列表 end-->")
                        && html.data.contains("<div class=\"body mtl\"")) {
                    trainList = new ArrayList<JieRailTrain>();
                    // Takes the text between the two result markers and splits it on each row's
                    // opening div; the piece before the first row has no button and is skipped by
                    // the check below.
                    String[] array = JieStringTools
                            .substringAfterFromTo(html.data, "<!--結果列表-->", "<!--結果列表 end-->")
                            .split("<div class=\"body mtl\"");
                    for (String data : array) {
                        //只處理含有按鈕的車次
                        if (data.contains("</button>")) {
                            JieRailTrain train = new JieRailTrain();
                            train.queryType = "TRA";
                            // The train code is read from the trainNo= link parameter up to the
                            // closing quote; the type is the link text with that code removed,
                            // then mapped to a full name and a colour.
                            train.code = JieStringTools.substringAfterFromTo(data,
                                    "trainNo=", "\"");
                            train.type = JieStringTools.substringAfterFromTo(data,
                                    "臺鐵列車時刻表(另開新視窗)\">", "</a>").replace(train.code, "");
                            train.type = JieRailTrainTRADAO.getTrainTypeFullName(train.type);
                            train.color = JieRailTrainTRADAO.getTrainColor(train.type);
                            // Departure time is the first "col pvs" div text with spaces and the
                            // origin station name removed, so only the time remains; arrival is
                            // read the same way after the icon tag.
                            train.departureTime = JieStringTools.removeAllSpaces(
                                    JieStringTools.substringAfterFromTo(
                                            data, "<div class=\"col pvs\">", "<"));
                            train.departureTime = train.departureTime.replace(order.getFromStation().name, "");
                            train.arrivalTime = JieStringTools.removeAllSpaces(
                                    JieStringTools.substringAfterFromTo(
                                            data, "aria-hidden=\"true\"></i>", "<"));
                            train.arrivalTime = train.arrivalTime.replace(order.getToStation().name, "");
                            // Each column is tested on its own, so if several columns match the
                            // same test, the later one overwrites the value.
                            String[] infoArray = data.split("<div class=\"col pvs\">");
                            for (String info : infoArray) {
                                //搭乘時間
                                if (info.contains("時") && info.contains("分")) {
                                    train.time = JieStringTools.removeAllSpaces(
                                            JieStringTools.substringAfterFromTo(
                                                    info, "<div class=\"col-12 pvs\">", ","));
                                }
                                //預設票價
                                if (info.contains("全票$")) {
                                    // The full fare is read after "全票$" up to a comma. If discount
                                    // text follows with its own "全票$", the price is replaced by
                                    // that value read up to "<", and status becomes "優惠票價" unless
                                    // a badge div supplies other text.
                                    train.price = JieStringTools.removeAllSpaces(
                                            JieStringTools.substringAfterFromTo(
                                                    info, "全票$", ","));
                                    //優惠票價
                                    if (info.contains("優惠")) {
                                        String priceInfo = JieStringTools.substringAfterFrom(info, "優惠");
                                        if (priceInfo.contains("全票$")) {
                                            train.price = JieStringTools.removeAllSpaces(
                                                    JieStringTools.substringAfterFromTo(
                                                            priceInfo, "全票$", "<"));
                                            train.status = "優惠票價";
                                            if (data.contains("border-radius: 5px;\">") && data.contains("</div>")) {
                                                train.status = JieStringTools.substringAfterFromTo(
                                                        data, "border-radius: 5px;\">", "</div>");
                                            }
                                        }
                                    }

                                }
                                // The remaining-seat text of the column is stored as the row's
                                // tips.
                                if (info.contains("剩餘座位")) {
                                    train.tips = JieStringTools.substringFromTo(
                                            info, "剩餘座位", "</div>");
                                }
                            }
                            // Rows carry no date, so each train takes the date of the order's go
                            // train.
                            train.date = order.getGoTrain().date;
                            train.orderStatus = "按此訂票";
                            train.tipsIcons = JieRailTrainTRADAO.getTipsIcons(data);
                            trainList.add(train);
                        }
                    }
                }
            } catch (Exception e) {
                // A row that fails to parse makes the page unrecognized, so the caller reports an
                // error instead of a partial list.
                JiePrint.print(e.toString());
                trainList = null;
            }
        }
        return trainList;
    }


    /**
     * 取得"可用車次查詢開始時間"
     *
     * @param train 車次
     */
    public static String getAvailableTicketQueryFromTime(JieRailTrain train) {
        // Parses date plus departure time as "yyyy/MM/dd HH:mm" and keeps only the hour, e.g.
        // 2024/05/01 14:35 gives "14:00".
        Date fromDate = JieDateTools.getDateFromString(
                train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm");
        return JieDateTools.getDateStringFromTime(fromDate.getTime(), "HH") + ":00";
    }

    /**
     * 取得"可用車次查詢結束時間"
     *
     * @param train 車次
     */
    public static String getAvailableTicketQueryToTime(JieRailTrain train) {
        Date fromDate = JieDateTools.getDateFromString(
                train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm");
        // Adds 8 hours and keeps the hour if still on the same day, e.g. 09:20 gives "17:00",
        // while 17:30 rolls past midnight and gives "23:59". The date string comparison works only
        // when train.date uses the "yyyy/MM/dd" format.
        Date toDate = JieDateTools.addHour(fromDate, 8);
        if (JieDateTools.getDateStringFromTime(toDate.getTime(), "yyyy/MM/dd").equals(train.date)) {
            return JieDateTools.getDateStringFromTime(toDate.getTime(), "HH") + ":00";
        } else {
            return "23:59";
        }
    }

}
