/*
 * Drives a railway booking site inside a web view, one page at a time, to book a ticket or query
 * remaining seats for a JieRailOrder. The activity's web-view events reach the setUpOrderData*
 * methods, which pick a handler by URL. Those handlers set loading text or ask webContent to dump
 * the page HTML under a tag. loadHTMLComplete routes each dump by tag: some handlers fill and
 * submit the form or pick a train, and others report a status code and message through the
 * callback. Static state is shared across pages: the booking phase, the web backup switch, and a
 * placeholder ticket that is saved at user verification and replaced by the parsed ticket on
 * success.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

/**
 * Static-only helper that keeps one booking's progress in static fields, so it assumes a single
 * booking runs at a time.
 */
public class JieRailOrderTRADAO {

    /**
     * Placeholder record saved in the ticket store once user verification is submitted.
     * parseTicket and removeUnfinishTicket take it out again.
     */
    public static JieRailTicket unfinishTicket = null;

    /**
     * Phase 0 until the booking form has been filled and submitted, then 1. The red error banner
     * is only read as a failure in phase 1, so its presence on the first, untouched form does not
     * end the order.
     */
    public static int orderPhase = 0;

    // Set once the mobile query page fails and the web backup flow takes over
    private static boolean isPerformance = false;

    public static int enableOrderTicketTRA = 1;

    private static final String CHECK_ORDER_BOOKING_FORM = "checkOrderBookingForm";
    private static final String CHECK_ORDER_BOOKING_FORM_INPUT_ERROR = "checkOrderBookingFormInputError";
    private static final String CHECK_SELECT_TRAIN = "checkSelectTrain";
    private static final String CHECK_CONFIRM = "checkConfirm";
    private static final String CHECK_ORDER_STATUS_RESULT = "checkOrderStatusResult";

    /**
     * Resets the phase for a new order, then returns the time-query page for the seat query mode
     * and the booking query page for every other mode.
     */
    public static String getOrderUrl(JieRailOrder order) {
        orderPhase = 0;
        if (order.orderMode.equals("查詢剩餘座位")) {
            return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip119/queryTime";
        } else {
            return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query";
        }
    }

    /**
     * On a user-verification resource, the submit button is clicked after a half-second delay. The
     * mobile page's styled button is used unless the web backup flow has started, in which case
     * the button with id submitBtn is used. Once that script has run, a booking (not a seat query)
     * records the placeholder ticket, so a booking that is left half finished still leaves an
     * entry telling the user to check the online records.
     */
    public static void setUpOrderDataOnLoadResource(JieUIWebContent webContent, String url, JieRailOrder order) {
        if (url.contains("/userverify")) {
            try {
                JieDelayCall.delay(0.5, new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject extra) {
                        if (!isPerformance) {
                            webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block")));
                        } else {
                            webContent.addJavaScript(webContent.clickElement(webContent.getElementById("submitBtn")));
                        }
                        webContent.runJavaScript(new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject extra) {
                                if (!order.orderMode.equals("查詢剩餘座位")) {
                                    insertUnfinishTicket(order);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                JiePrint.print(e);
            }
        }
    }

    /**
     * Creates the placeholder with the fixed carrier code "TRA" and stores it, and also keeps it
     * in the static field so that it can be found again and removed later.
     */
    private static void insertUnfinishTicket(JieRailOrder order) {
        JiePrint.print("新增未完成訂票紀錄");
        unfinishTicket = new JieRailTicket("TRA", "線上訂票紀錄", "請查看線上訂票紀錄", order);
        JieRailTicketDAO.insertTicket(unfinishTicket);
    }

    /**
     * Does nothing when no placeholder is held. Clearing the field afterwards keeps a second call
     * from removing the same record twice.
     */
    public static void removeUnfinishTicket() {
        if (unfinishTicket != null) {
            JiePrint.print("移除未完成訂票紀錄");
            JieRailTicketDAO.removeTicket(unfinishTicket);
            unfinishTicket = null;
        }
    }

    /**
     * Only the loading text is set here. The branches are tested in order and the first substring
     * match wins, so any URL containing "query", including queryTime, gets the first message. Only
     * the booking and search pages also show the overlay, and search also shows the activity's
     * loading indicator.
     */
    public static void setUpOrderDataOnPageStarted(JieUIWebContent webContent, String url, JieRailOrder order) {
        if (url.contains("query")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
        } else if (url.contains("selectTrain")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在開啟驗證中", "請稍候");
        } else if (url.contains("confirm")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在載入驗證碼中", "請稍候");
        } else if (url.contains("booking")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在送出訂票中", "提醒您：訂票尚未完成前\n請勿離開或關閉此頁面");
            webContent.showDefaultLayout();
        } else if (url.contains("search")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在查詢剩餘座位中", "請稍候");
            webContent.showDefaultLayout();
            webContent.activity.showLoading();
        }
    }

    /**
     * The page-finished event needs no handling, because all page work waits for the
     * progress-complete event below.
     */
    public static void setUpOrderDataOnPageFinished(JieUIWebContent webContent, String url, JieRailOrder order) {

    }

    /**
     * Asks for an HTML dump tagged for the page, and the tag later decides the handler in
     * loadHTMLComplete. In each mode, the byTrainNo test is a separate if, so one URL can both
     * match a page branch and trigger the byTrainNo handling.
     */
    public static void setUpOrderDataOnProgressComplete(JieUIWebContent webContent, String url, JieRailOrder order) {
        if (order.orderMode.equals("查詢剩餘座位")) {
            if (url.contains("queryTime")) {
                webContent.printHtml("checkAvailableBookingForm", url);
            } else if (url.contains("search")) {
                webContent.printHtml("checkAvailableTrainResult", url);
            }
            // In the seat query mode, reaching a byTrainNo page shows the nightly service-pause
            // notice, and dismissing it closes the activity.
            if (url.contains("byTrainNo")) {
                JieAlert.show("目前暫時無法查詢", "台鐵為提升系統效能，每日23:50至隔日00:30暫停提供餘票查詢服務，請稍後再試。", "", "返回", new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject extra) {
                        webContent.activity.finish();
                    }
                });
            }
        } else {
            if (url.contains("query")) {
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在檢查訂票資訊中", "請稍候");
                webContent.printHtml(CHECK_ORDER_BOOKING_FORM, url);
            } else if (url.contains("selectTrain")) {
                webContent.printHtml(CHECK_SELECT_TRAIN, url);
            } else if (url.contains("confirm")) {
                webContent.printHtml(CHECK_CONFIRM, url);
            } else if (url.contains("booking/info")) {
                webContent.printHtml(CHECK_ORDER_STATUS_RESULT, url);
            }
            // In booking mode, a byTrainNo page means the mobile query failed. The backup flag is
            // then set, which also changes the verification button clicked in
            // setUpOrderDataOnLoadResource, and the page goes to the backup booking handlers.
            if (url.contains("byTrainNo")) {
                isPerformance = true;
                JiePrint.print("手機版查詢失效，使用網頁版備份訂票。");
                webContent.printHtml("checkOrderBookingFormBackup", url);
            } else if (url.contains("bookingTicket")) {
                webContent.printHtml("checkOrderStatusResultBackup", url);
            }
        }
    }

    /**
     * Three separate tag chains cover the main flow, the backup flow and the seat query flow. Each
     * tag equals one constant, so at most one handler runs for each dump. A tag outside all of
     * them is ignored.
     */
    public static void loadHTMLComplete(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (html.tag.equals(CHECK_ORDER_BOOKING_FORM)) {
            checkOrderBookingForm(webContent, order, html, callback);
        } else if (html.tag.equals(CHECK_ORDER_BOOKING_FORM_INPUT_ERROR)) {
            checkOrderBookingFormInputError(webContent, order, html, callback);
        } else if (html.tag.equals(CHECK_SELECT_TRAIN)) {
            checkSelectTrain(webContent, order, html, callback);
        } else if (html.tag.equals(CHECK_CONFIRM)) {
            checkConfirm(webContent, order, html, callback);
        } else if (html.tag.equals(CHECK_ORDER_STATUS_RESULT)) {
            checkOrderStatusResult(webContent, order, html, callback);
        }

        if (html.tag.equals("checkOrderBookingFormBackup")) {
            JieRailOrderBackupTRADAO.checkOrderBookingFormOneWay(webContent, order, html, callback);
        } else if (html.tag.equals("checkOrderStatusResultBackup")) {
            JieRailOrderBackupTRADAO.checkOrderStatusResult(webContent, order, html, callback);
        }

        if (html.tag.equals("checkAvailableBookingForm")) {
            JieRailAvailableTRADAO.checkAvailableBookingForm(webContent, order, html, callback);
        } else if (html.tag.equals("checkAvailableTrainResult")) {
            JieRailAvailableTRADAO.checkAvailableTrainResult(webContent, order, html, callback);
        }
    }

    /**
     * Only dumps whose URL still contains "query" are treated as the booking form.
     */
    private static void checkOrderBookingForm(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (html.url.contains("query")) {
            checkOrderBookingFormOneWay(webContent, order, html, callback);
        }
    }

    /**
     * Queues one script per form field and sends them together only if every expected element id
     * or class appears in the HTML. Each missing element overwrites message, so the last missing
     * one in field order is reported. For example, if both startStation and pid are absent, the
     * user sees the ID-number error.
     */
    private static void checkOrderBookingFormOneWay(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (!checkOrderBookingFormError(webContent, order, html, callback)) {
            String message = null;
            String fromStationCode = order.getFromStation().id;
            String toStationCode = order.getToStation().id;

            if (html.data.contains("startStation")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("startStation"), fromStationCode));
            } else {
                message = "設定出發車站發生未預期的錯誤！";
            }
            if (html.data.contains("endStation")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("endStation"), toStationCode));
            } else {
                message = "設定到達車站發生未預期的錯誤！";
            }

            if (html.data.contains("rideDate_1")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rideDate_1"), order.getGoTrain().date));
            } else {
                message = "設定出發日期發生未預期的錯誤！";
            }

            if (html.data.contains("ticketOrderParamList0.trainNoList0")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("ticketOrderParamList0.trainNoList0"), order.getGoTrain().code));
            } else {
                message = "設定車次編號發生未預期的錯誤！";
            }

            if (html.data.contains("pid")) {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("pid"), order.personId));
            } else {
                message = "設定身分證字號發生未預期的錯誤！";
            }

            if (html.data.contains("normQty")) {
                // The ticket count is used directly as the selected index of the quantity list.
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementById("normQty"), order.ticketCount));
            } else {
                message = "設定訂票張數發生未預期的錯誤！";
            }

            // A seat preference of 0 means no preference, so the radio buttons are left alone. Any
            // other value picks the pref_seat element at that position.
            if (order.prefSeat != 0) {
                if (html.data.contains("pref_seat")) {
                    webContent.addJavaScript(webContent.clickElement(webContent.getElementsByName("pref_seat", order.prefSeat)));
                } else {
                    message = "設定座位偏好發生未預期的錯誤！";
                }
            }

            if (html.data.contains("btn btn-embossed btn-primary btn-block")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block")));
            } else {
                message = "送出訂票發生未預期的錯誤！";
            }

            // The script result is a boolean. Success moves to phase 1 and asks for a new dump of
            // the same URL so that field errors shown after submitting can be read.
            if (message == null) {
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject extra) {
                        boolean isSetUpSuccessful = (boolean) object;
                        JiePrint.print("設定訂票資料結果：" + isSetUpSuccessful);
                        if (!isSetUpSuccessful) {
                            showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                        } else {
                            orderPhase = 1;
                            webContent.printHtml(CHECK_ORDER_BOOKING_FORM_INPUT_ERROR, html.url);
                        }
                    }
                });
            } else {
                showErrorMessageAndReport(webContent, "目前無法訂票", message);
            }
        }
    }

    /**
     * Returns true once it has reported a failure through the callback, so the caller stops
     * filling the form.
     */
    private static boolean checkOrderBookingFormError(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        boolean hasError = false;
        // The ticket-limit message is checked in every phase and wins over the red banner, which
        // is checked only in phase 1. The callback runs at most once.
        if (html.data.contains("超過每人乘車日允許訂票張數")) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = "超過每人乘車日允許訂票張數";
            callback.onComplete(order);
            hasError = true;
        } else if (orderPhase == 1 && html.data.contains("<!-- 錯誤提示 (紅色提醒) -->")) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = JieStringTools.substringAfterFrom(html.data, "<!-- 錯誤提示 (紅色提醒) -->");
            order.message = JieStringTools.substringAfterFromTo(order.message, "<span>", "</span>");
            order.message = JieStringTools.removeAllNextLineAndSpaces(order.message);
            if (order.message.contains("黑名單") || order.message.contains("停權")) {
                webContent.showDefaultLayout();
                order.message = order.message + "\n\n請注意：若您在3個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
            }
            callback.onComplete(order);
            hasError = true;
        }
        return hasError;
    }

    /**
     * Reads the form after submission. A wrong ID number is reported directly. If the hidden error
     * tag is absent, the page layout is not what this code expects, and the user is offered an
     * error report. If a visible error tag exists, its span text becomes the failure message. When
     * only the hidden tag is present, no branch runs and the callback is not called.
     */
    private static void checkOrderBookingFormInputError(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (html.data.contains("身分證字號錯誤")) {
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = "身分證字號錯誤";
            callback.onComplete(order);
        } else if (!html.data.contains("class=\"error-danger small pam errTag\" style=\"display: none\"")) {
            showErrorMessageAndReport(webContent, "目前無法訂票", "設定資料欄位發生未預期錯誤");
        } else if (html.data.contains("class=\"error-danger small pam errTag\">")) {
            String errorString = JieStringTools.substringAfterFrom(html.data, "class=\"error-danger small pam errTag\">");
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
            order.message = JieStringTools.removeAllNextLineAndSpaces(JieStringTools.substringAfterFromTo(errorString, "<span>", "</span>"));
            callback.onComplete(order);
        }
    }

    /**
     * Shows a two-button alert. A result of 1 from the activity's getInt opens the error report
     * screen first. The activity is closed after either choice.
     */
    public static void showErrorMessageAndReport(JieUIWebContent webContent, String title, String message) {
        JieAlert.show(title, message, "返回", "按此回報錯誤", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject extra) {
                if (webContent.activity.getInt(object) == 1) {
                    EvsaFenTools.openReport();
                }
                webContent.activity.finish();
            }
        });
    }

    /**
     * Unless checkSelectTrainError has already ended the order, clicks the element found by the
     * trip-column class. A failed script offers an error report. Success does nothing more here,
     * because the next page load carries the flow on.
     */
    private static void checkSelectTrain(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        if (!checkSelectTrainError(webContent, order, html, callback)) {
            String message = null;

            if (html.data.contains("trip-column")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("trip-column")));
            } else {
                message = "設定選擇車次發生未預期的錯誤！";
            }

            if (message == null) {
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject extra) {
                        boolean isSetUpSuccessful = (boolean) object;
                        JiePrint.print("設定訂票資料結果：" + isSetUpSuccessful);
                        if (!isSetUpSuccessful) {
                            showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                        }
                    }
                });
            } else {
                showErrorMessageAndReport(webContent, "目前無法訂票", message);
            }
        }
    }

    /**
     * Any text-danger element on the train selection page is read as no seats being left. The
     * message is the span text after that class attribute.
     */
    private static boolean checkSelectTrainError(JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        // No trains left ends with STATUS_CODE_SUCCESS_ASK_RETRY on the return leg and
        // STATUS_CODE_FAIL_ASK_RETRY otherwise. "已無" is reworded to "目前沒有".
        if (html.data.contains("text-danger")) {
            if (order.orderGoBack == 1) {
                order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY;
            } else {
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
            }
            order.message = JieStringTools.substringAfterFromTo(html.data, "text-danger\">", "</span>");
            order.message = order.message.replace("已無", "目前沒有");
            callback.onComplete(order);
            return true;
        }
        return false;
    }

    /**
     * Hides the page wrapper and footer and moves the verification block to the top. This leaves
     * only the verification image and its input visible. On success the loading indicator and the
     * overlay are removed so the user can type the code. Failure offers an error report.
     */
    private static void checkConfirm(final JieUIWebContent webContent, JieRailOrder order, JieHTML html, JieCallback callback) {
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("wrapper")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("footer")));
        webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementByClassName("col-xs-12 mvl")));

        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject extra) {
                boolean isGetCodesSuccessful = (boolean) object;
                JiePrint.print("取得驗證圖結果：" + isGetCodesSuccessful);
                if (!isGetCodesSuccessful) {
                    showErrorMessageAndReport(webContent, "目前無法訂票", "取得驗證圖發生未預期的錯誤！");
                } else {
                    webContent.activity.closeLoading();
                    webContent.hideDefaultLayout();
                }
            }
        });
    }

    /**
     * Any exception from parsing or saving the ticket is turned into STATUS_CODE_FAIL_ASK_REPORT,
     * so the callback still hears about it. An order mode that is neither one-way nor round trip
     * leaves the callback uncalled.
     */
    private static void checkOrderStatusResult(JieUIWebContent webContent, final JieRailOrder order, JieHTML html, JieCallback callback) {
        try {
            // Status codes: STATUS_CODE_SUCCESS booked, STATUS_CODE_FAIL_ASK_RETRY none available,
            // STATUS_CODE_SUCCESS_ASK_RETRY none available on the return leg,
            // STATUS_CODE_FAIL_ASK_RETURN form error, STATUS_CODE_FAIL_ASK_REPORT exception.
            if (order.orderMode.equals("訂單程車票")) {
                if (html.data.contains("訂票成功")) {
                    JieRailTicketDAO.insertTicket(parseTicket(html.data, order));
                    order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                    order.message = "已幫您訂到車票。";
                    callback.onComplete(order);
                } else {
                    order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                    order.message = "目前沒有車票可以預訂。";
                    callback.onComplete(order);
                }
            } else if (order.orderMode.equals("訂來回車票")) {
                if (html.data.contains("訂票成功")) {
                    JieRailTicketDAO.insertTicket(parseTicket(html.data, order));
                    // After a successful outbound leg, the callback is not called. Confirming the
                    // alert opens a new order activity with the stations swapped and the trains
                    // swapped, so the return train becomes the go train, with orderGoBack set to
                    // 1. The current activity is then closed.
                    if (order.orderGoBack == 0) {
                        JieAlert.show("訂票成功", "已幫您訂到去程車票。", null, "按此繼續訂購返程車票", new JieCallback() {
                            @Override
                            public void onComplete(Object object, JiePassObject extra) {
                                JieRailOrder jieRailOrder = new JieRailOrder(order.orderMode, order.getToStation(), order.getFromStation(),
                                        order.getBackTrain(), order.getGoTrain(), order.personId, order.phoneNumber, order.ticketCount, order.prefSeat);
                                jieRailOrder.orderGoBack = 1;
                                webContent.activity.openActivity(JieRailOrderActivity.class, jieRailOrder);
                                webContent.activity.finish();
                            }
                        });
                    } else if (order.orderGoBack == 1) {
                        order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                        order.message = "已幫您訂到返程車票。";
                        callback.onComplete(order);
                    }
                } else {
                    if (order.orderGoBack == 0) {
                        order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                        order.message = "目前去程沒有車票可以預訂。";
                        callback.onComplete(order);
                    } else if (order.orderGoBack == 1) {
                        order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY;
                        order.message = "目前返程沒有車票可以預訂。";
                        callback.onComplete(order);
                    }
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "訂票發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * Takes the placeholder reference before removing it from the store. If parsing throws, that
     * placeholder is returned instead, and it is null when none was recorded. The ticket code is
     * the first space-separated word after the code label. For example, "ABC123 xyz" gives
     * "ABC123", and HTML entities are then decoded.
     */
    private static JieRailTicket parseTicket(String html, JieRailOrder order) throws Exception {
        JieRailTicket information = unfinishTicket;
        removeUnfinishTicket();
        try {
            String ticketCode = JieStringTools.substringAfterFromTo(html, "訂票代碼：", "</div>");
            if (ticketCode.contains(" ")) {
                ticketCode = ticketCode.split(" ")[0];
            }
            ticketCode = JieStringTools.fromHtml(ticketCode);
            JiePrint.print("訂票代碼：" + ticketCode);

            String detailContentString = "";
            detailContentString += getTicketSeats(html, order);
            detailContentString += getTicketPayTime(html, ticketCode);
            detailContentString += getTicketAlert(html);
            information = new JieRailTicket("TRA", ticketCode, detailContentString, order);
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return information;
    }

    /**
     * Collects every seat value on the page. Each pass reads the text after the next seat label up
     * to its closing div, adds a "｜" separator, and then moves the HTML past that label. Two seats
     * "A" and "B" give "A｜B｜", and the trailing bar is then cut to leave "A｜B". The departure and
     * arrival station names are removed from the result.
     */
    private static String getTicketSeats(String html, JieRailOrder order) {
        String seatString = "";
        try {
            while (html.contains("<div class=\"col col-4\">座位</div>")) {
                seatString += JieStringTools.removeAllNextLineAndSpaces(JieStringTools.substringAfterFromTo(html, "<div class=\"col col-4\">座位</div>", "</div>").replace("<div class=\"col col-8\">", ""));
                seatString = JieStringTools.fromHtml(seatString);
                seatString += "｜";
                html = JieStringTools.substringAfterFrom(html, "<div class=\"col col-4\">座位</div>");
            }
            if (seatString.contains("｜")) {
                seatString = seatString.substring(0, seatString.length() - 1);
            }
            seatString = seatString.replace(order.getFromStation().name, "").replace(order.getToStation().name, "");

            JiePrint.print(seatString);
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return seatString;
    }

    /**
     * Builds the payment-deadline note from the text between the success message and the paragraph
     * end, with simple tags, line breaks and spaces removed. The ticket code and a fixed
     * instruction phrase are then dropped, and the rest is wrapped as a line break followed by
     * text in parentheses. An exception leaves whatever had been built up to that point.
     */
    private static String getTicketPayTime(String html, String ticketCode) {
        String returnString = "";
        try {
            returnString = JieStringTools.substringAfterFromTo(html, "訂票成功！", "</p>");
            returnString = JieStringTools.removeStrings(returnString, new String[]{"</div>", "<p>", "</span>", "<span class=\"red\">"});
            returnString = JieStringTools.removeAllNextLineAndSpaces(returnString);

            if (returnString.contains("/") && returnString.contains(":")) {
                // &nbsp; is put two characters before the first colon to split them again. For
                // example, "x/y09:30" becomes "x/y&nbsp;09:30". This assumes a two-digit hour. If
                // the colon sits within two characters of the start, substring throws and the
                // partly processed text is returned.
                returnString = returnString.substring(0, returnString.indexOf(":") - 2) + "&nbsp;" + returnString.substring(returnString.indexOf(":") - 2);
            }
            returnString = JieStringTools.fromHtml(returnString);

            returnString = returnString.replace("訂票代碼：" + ticketCode, "");
            returnString = returnString.replace("選擇票種/付款方式，並", "");
            returnString = "<br>" + "(" + returnString + ")";
            JiePrint.print(returnString);
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return returnString;
    }

    /**
     * Empty unless the page reports overdue uncollected tickets. In that case the counted text
     * from "您有" is prefixed with the three-month note and put after two line breaks.
     */
    private static String getTicketAlert(String html) {
        String returnString = "";
        try {
            if (html.contains("您有") && html.contains("次逾期未取紀錄")) {
                returnString = "※ 最近3個月內" + JieStringTools.substringFromIncludeTo(html, "您有", "次逾期未取紀錄");
                returnString = JieStringTools.fromHtml(returnString);
                returnString = "<br><br>" + returnString;
            }
            JiePrint.print(returnString);
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return returnString;
    }

}
