/*
 * Runs an automated rail ticket booking inside a web view. getOrderUrl picks the start page from
 * the order mode and resets the shared static state. The web view load hooks map each URL to a tag
 * string and ask the content to capture the page HTML under that tag. loadHTMLComplete then sends
 * each tagged page to a handler that queues JavaScript to fill or click form fields, reads error
 * text, or parses the booked ticket. Two static fields carry state between these calls:
 * orderPhase, and unfinishedTicket, a placeholder record. Outcomes reach the caller as statusCode
 * and message on the order, passed to the callback.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.data.JieRailOrderDAO;
import com.evsafen.rail.data.JieRailStationDAO;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

/**
 * Holds only static members, so one booking flow's phase and placeholder ticket are shared
 * process-wide, and a second flow running at the same time would overwrite them.
 */
public class JieRailOrderTRADAO {

    public static int enableOrderTicketTRA = 1;

    // 下单前置作业：
    public static String getOrderUrl(JieRailOrder order) {
        // 初始化：
        orderPhase = 0;
        // Resetting orderPhase to 0 and clearing unfinishedTicket here is why this must be called
        // before each new order; otherwise a later error check could remove a stale placeholder.
        // The mode picks the page: a mode exactly equal to the seat-query text returns the time
        // query page, any mode containing the business-cabin text returns its own query page, and
        // every other mode returns the normal booking query page.
        JiePrint.print("orderPhase = " + orderPhase);
        unfinishedTicket = null;
        // 开始查询：
        if (order.orderMode.equals("查詢剩餘座位")) {
            // 查询剩余座位：
            return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip119/queryTime";
        } else if (order.orderMode.contains("騰雲座艙")) {
            // 騰雲座艙：
            return "https://www.railway.gov.tw/tra-tip-web/tip/tip001/tip125/query";
        } else {
            // 自动订票：
            return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip123/query";
        }
    }

    // 订票流程阶段：0 填写订票资料、1 订票资料已送出、2 已进入 /bookingTicket
    public static int orderPhase;

    // 尚未完成的订票纪录：
    public static JieRailTicket unfinishedTicket;

    /**
     * Any loaded resource whose URL contains /bookingTicket moves the flow to phase 2 and stores a
     * placeholder ticket. This lets a booking that may already be submitted still show up in the
     * ticket list if the app never reaches a result page.
     */
    public static void setUpOrderDataOnLoadResource(JieUIWebContent content, String url, JieRailOrder order) {
        // 进入订票页面时先新增未完成订票纪录：
        if (url.contains("/bookingTicket")) {
            orderPhase = 2;
            JiePrint.print("orderPhase = " + orderPhase);
            // Each matching resource load inserts a new record and replaces the stored reference,
            // so only the most recent placeholder can be removed later.
            insertUnfinishedTicket(order);
        }
    }

    private static void insertUnfinishedTicket(JieRailOrder order) {
        JiePrint.print("新增未完成訂票紀錄");
        // Creates the placeholder from the order with fixed code and message texts telling the
        // user to check the online booking record; parseTicket later swaps it for the parsed
        // ticket.
        unfinishedTicket = new JieRailTicket("TRA", "線上訂票紀錄", "請查看線上訂票紀錄", order);
        JieRailTicketDAO.insertTicket(unfinishedTicket);
    }

    /**
     * Does nothing when no placeholder is held, so the error paths can call it at any phase.
     * Clearing the field afterwards stops a second call from removing the same record twice.
     */
    public static void removeUnfinishedTicket() {
        if (unfinishedTicket != null) {
            JiePrint.print("移除未完成訂票紀錄");
            JieRailTicketDAO.removeTicket(unfinishedTicket);
            unfinishedTicket = null;
        }
    }

    /**
     * Only updates the loading overlay text, and is skipped entirely in debug mode. The checks run
     * in order and the first matching substring wins, so a URL containing "query" never reaches
     * the later branches. Only the booking and search pages also make the overlay visible, and the
     * search page also shows the activity's loading indicator.
     */
    public static void setUpOrderDataOnPageStarted(JieUIWebContent content, String url, JieRailOrder order) {
        // 依网址更新页面提示：
        if (!JieRailOrderDAO.isDebugMode) {
            if (url.contains("query")) {
                content.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
            } else if (url.contains("selectTrain")) {
                content.updateDefaultLayout(R.drawable.ic_train, "正在開啟驗證中", "請稍候");
            } else if (url.contains("confirm")) {
                content.updateDefaultLayout(R.drawable.ic_train, "正在載入驗證碼中", "請稍候");
            } else if (url.contains("booking")) {
                content.updateDefaultLayout(R.drawable.ic_train, "正在送出訂票中",
                        "提醒您：訂票尚未完成前\n請勿離開或關閉此頁面");
                // Shown on booking pages so the user is warned not to leave while the submission
                // is still in progress.
                content.showDefaultLayout();
            } else if (url.contains("search")) {
                content.updateDefaultLayout(R.drawable.ic_train, "正在查詢剩餘座位中", "請稍候");
                content.showDefaultLayout();
                content.activity.showLoading();
            }
        }
    }

    /**
     * Runs once a page finishes loading and decides which handler tag the captured HTML will
     * carry. The tag strings passed to printHtml are the same ones loadHTMLComplete dispatches on,
     * which is how page loads become handler calls. In each mode the first if-chain and the second
     * if are independent, so one URL can request two captures.
     */
    public static void setUpOrderDataOnProgressComplete(JieUIWebContent webContent, String url, JieRailOrder order) {
        // 处理网址管辖区域：
        if (order.orderMode.equals("查詢剩餘座位")) {
            // 查询剩余座位：
            if (url.contains("queryTime")) {
                // In seat-query mode the query page and the search result page are handed to the
                // availability handlers.
                webContent.printHtml("checkAvailableBookingForm", url);
            } else if (url.contains("search")) {
                webContent.printHtml("checkAvailableTrainResult", url);
            }
            // 查询暂停提示：
            if (url.contains("byTrainNo")) {
                // Showing the suspension text when a byTrainNo page loads in seat-query mode; the
                // only button closes the booking activity.
                JieAlert.show(
                        "目前暫時無法查詢",
                        "台鐵為提升系統效能，每日23:50至隔日00:30暫停提供餘票查詢服務，請稍後再試。",
                        "",
                        "返回",
                        new JieCallback() {
                            @Override
                            public void onComplete(Object o, JiePassObject passObject) {
                                // 关闭线上订票页面：
                                webContent.activity.finish();
                            }
                        }
                );
            }
        } else {
            // 自动订票：
            if (url.contains("query")) {
                // 页面更新提示：
                webContent.updateDefaultLayout(R.drawable.ic_train, "正在檢查訂票資訊中", "請稍候");
                // Any auto-booking URL containing "query" gets the form check, which first reads
                // error messages and then fills the form.
                webContent.printHtml("checkOrderBookingForm", url);
            } else if (url.contains("selectTrain")) {
                webContent.printHtml("checkSelectTrain", url);
            } else if (url.contains("confirm")) {
                webContent.printHtml("checkConfirm", url);
            } else if (url.contains("booking/info")) {
                webContent.printHtml("checkOrderStatusResult", url);
            }
            // 手机版查询失效时，使用网页版：
            if (url.contains("byTrainNo")) {
                // A byTrainNo page in booking mode routes to the fallback form handler in
                // JieRailOrderBackupTRADAO and sets the isPerformance flag.
                isPerformance = true;
                JiePrint.print("手機版查詢失效，使用網頁版備份訂票。");
                webContent.printHtml("checkOrderBookingFormBackup", url);
            } else if (url.contains("bookingTicket")) {
                webContent.printHtml("checkOrderStatusResultBackup", url);
            }
        }
    }

    /**
     * Left empty; all per-page work is done in the progress-complete and load-resource hooks
     * instead.
     */
    public static void setUpOrderDataOnPageFinished(JieUIWebContent content, String url, JieRailOrder order) {

    }

    // 载入 HTML 后的下单界面处理：
    public static void loadHTMLComplete(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                        JieCallback callback) {
        // 判断自动订票设定：
        switch (html.tag) {
            // The switch covers the main booking flow tags. Tags it does not list fall through to
            // the if-chains below, which route the fallback and seat-query tags to their own
            // classes.
            case CHECK_ORDER_BOOKING_FORM:
                checkOrderBookingForm(webContent, order, html, callback);
                break;
            case CHECK_ORDER_BOOKING_FORM_INPUT_ERROR:
                checkOrderBookingFormInputError(webContent, order, html, callback);
                break;
            case CHECK_SELECT_TRAIN:
                checkSelectTrain(webContent, order, html, callback);
                break;
            case CHECK_CONFIRM:
                checkConfirm(webContent, order, html, callback);
                break;
            case CHECK_ORDER_STATUS_RESULT:
                checkOrderStatusResult(webContent, order, html, callback);
                break;
        }
        if (html.tag.equals("checkOrderBookingFormBackup")) {
            JieRailOrderBackupTRADAO.checkOrderBookingFormOneWay(webContent, order, html, callback);
        } else if (html.tag.equals("checkOrderStatusResultBackup")) {
            JieRailOrderBackupTRADAO.checkOrderStatusResult(webContent, order, html, callback);
        }
        // 查询剩余座位：
        if (html.tag.equals("checkAvailableBookingForm")) {
            JieRailAvailableTRADAO.checkAvailableBookingForm(webContent, order, html, callback);
        } else if (html.tag.equals("checkAvailableTrainResult")) {
            JieRailAvailableTRADAO.checkAvailableTrainResult(webContent, order, html, callback);
        }
    }

    // 后续自动订票流程：
    private static final String CHECK_ORDER_BOOKING_FORM = "checkOrderBookingForm"; // 检查订票页面
    /**
     * Tag set by checkOrderBookingFormOneWay after the form is submitted, so the page captured
     * next is checked for field validation errors.
     */
    private static final String CHECK_ORDER_BOOKING_FORM_INPUT_ERROR = "checkOrderBookingFormInputError"; // 资料输入错误
    private static final String CHECK_SELECT_TRAIN = "checkSelectTrain"; // 检查选择车次
    private static final String CHECK_CONFIRM = "checkConfirm"; // 检查验证码
    private static final String CHECK_ORDER_STATUS_RESULT = "checkOrderStatusResult"; // 检查订票结果

    /**
     * The form handler only runs for query URLs; a page captured under this tag from any other URL
     * is ignored.
     */
    private static void checkOrderBookingForm(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                              JieCallback callback) {
        if (html.url.contains("query")) {
            checkOrderBookingFormOneWay(webContent, order, html, callback);
        }
    }

    /**
     * Sends every form field as a JavaScript snippet queued with addJavaScript, then runs them all
     * together with runJavaScript. A field is filled only if its id text appears in the captured
     * HTML. When one is missing, errorMessage is set and nothing is run. Each later failing check
     * overwrites the message, so only the last missing field is reported; if both stations are
     * missing, the end-station message is the one shown.
     */
    private static void checkOrderBookingFormOneWay(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                                    JieCallback callback) {
        // 先直接检查错误讯息：
        if (checkOrderBookingFormError(webContent, order, html, callback)) {
            return;
        }
        // 填入台铁起迄站点：
        String fromStationId = order.getFromStation().id, toStationId = order.getToStation().id;
        // 处理自动订票画面：
        String errorMessage = null;
        if (html.data.contains("startStation")) {
            webContent.addJavaScript(webContent.setElementValue(
                    webContent.getElementById("startStation"), fromStationId));
        } else {
            errorMessage = "設定出發車站發生未預期的錯誤！";
        }
        if (html.data.contains("endStation")) {
            webContent.addJavaScript(webContent.setElementValue(
                    webContent.getElementById("endStation"), toStationId));
        } else {
            errorMessage = "設定到達車站發生未預期的錯誤！";
        }
        if (html.data.contains("rideDate1")) {
            webContent.addJavaScript(webContent.setElementValue(
                    webContent.getElementById("rideDate1"), order.getGoTrain().date));
        } else {
            errorMessage = "設定出發日期發生未預期的錯誤！";
        }
        if (html.data.contains("trainNoList1")) {
            webContent.addJavaScript(webContent.setElementValue(
                    webContent.getElementById("trainNoList1"), order.getGoTrain().code));
        } else {
            errorMessage = "設定車次編號發生未預期的錯誤！";
        }
        if (html.data.contains("pid")) {
            webContent.addJavaScript(webContent.setElementValue(
                    webContent.getElementById("pid"), order.personId));
        } else {
            errorMessage = "設定身分證字號發生未預期的錯誤！";
        }
        // 订票数量：
        String businessQty = "normQty";
        // Business-cabin orders set the ticket count on a different select element than normal
        // orders.
        if (order.orderMode.contains("騰雲座艙")) {
            // 騰雲座艙订票数量：
            businessQty = "businessQty";
        }
        // ticketCount is used as the option index of the select, not as a typed value.
        if (html.data.contains(businessQty)) {
            webContent.addJavaScript(webContent.setElementSelectedIndex(
                    webContent.getElementById(businessQty), order.ticketCount));
        } else {
            errorMessage = "設定訂票張數發生未預期的錯誤！";
        }
        // 判断偏好座位是否为空：
        if (order.prefSeat != 0) {
            // A prefSeat of 0 means no preference and skips this step. Any other value clicks the
            // pref_seat element at that index.
            if (html.data.contains("pref_seat")) {
                webContent.addJavaScript(webContent.clickElement(
                        webContent.getElementsByName("pref_seat", order.prefSeat)));
            } else {
                errorMessage = "設定座位偏好發生未預期的錯誤！";
            }
        }
        // The same button class is clicked in sendOrder to submit the captcha, so both steps
        // depend on this class name.
        if (html.data.contains("btn btn-embossed btn-primary btn-block")) {
            // 送出订票：
            webContent.addJavaScript(webContent.clickElement(
                    webContent.getElementByClassName("btn btn-embossed btn-primary btn-block")));
        } else {
            errorMessage = "送出訂票發生未預期的錯誤！";
        }
        if (errorMessage == null) {
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object returnObject, JiePassObject passObject) {
                    // The callback result is cast to Boolean, so runJavaScript is expected to
                    // return one; a false result means the queued scripts failed.
                    boolean result = (Boolean) returnObject;
                    JiePrint.print("設定訂票資料結果：" + result);
                    // 根据结果判断是否显示错误问题：
                    if (result == false) {
                        // 弹出警告讯息：
                        showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                    } else {
                        // Phase 1 marks the form as submitted, which makes
                        // checkOrderBookingFormError also look for the captcha failure and red
                        // banner texts the next time this page loads.
                        orderPhase = 1;
                        JiePrint.print("orderPhase = " + orderPhase);
                        // 进入下一个动作：检查订票错误：
                        webContent.printHtml(CHECK_ORDER_BOOKING_FORM_INPUT_ERROR, html.url);
                    }
                }
            });
        } else {
            // Shows the last recorded field error and ends the activity via
            // showErrorMessageAndReport.
            showErrorMessageAndReport(webContent, "目前無法訂票", errorMessage);
        }
    }

    // 检查订票页面错误讯息：
    private static boolean checkOrderBookingFormError(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                                      JieCallback callback) {
        // Each error returns at once, so the callback runs once; from phase 2 the placeholder
        // ticket is removed as well.
        boolean hasError = false;
        // The over-limit check runs in every phase, even before the form is first submitted,
        // because the page can show this text as soon as it loads.
        if (html.data.contains("超過每人乘車日允許訂票張數")) {
            // 超过每人乘车日允许订票张数：
            order.statusCode = 1;
            order.message = "超過每人乘車日允許訂票張數";
            callback.onComplete(order);
            if (orderPhase > 1) {
                removeUnfinishedTicket();
            }
            return true;
        }
        // 判断网址阶段：
        if (orderPhase > 0) {
            // 验证码验证失败也会停在这页面：
            if (html.data.contains("驗證碼驗證失敗")) {
                // 验证码验证失败：
                order.statusCode = 0;
                order.message = "驗證碼驗證失敗";
                callback.onComplete(order);
                if (orderPhase > 1) {
                    removeUnfinishedTicket();
                }
                return true;
            } else if (html.data.contains("<!-- 錯誤提示 (紅色提醒) -->")) {
                // 红色错误提示：
                order.statusCode = 1;
                // The message is the first span after the red-banner HTML comment, with line
                // breaks and spaces removed.
                order.message = JieStringTools.substringAfterFrom(html.data, "<!-- 錯誤提示 (紅色提醒) -->");
                order.message = JieStringTools.substringAfterFromTo(order.message, "<span>", "</span>");
                order.message = JieStringTools.removeAllNextLineAndSpaces(order.message);
                // Blacklist or suspension texts also reveal the page and append the rule about
                // uncollected tickets to the message.
                if (order.message.contains("黑名單") || order.message.contains("停權")) {
                    // 黑名单或停权时显示页面并附加提醒：
                    webContent.showDefaultLayout();
                    order.message += "\n\n請注意：若您在1個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
                }
                callback.onComplete(order);
                if (orderPhase > 1) {
                    removeUnfinishedTicket();
                }
                return true;
            }
        }
        // hasError is never set above, so reaching here always returns false and lets the caller
        // go on to fill the form.
        return hasError;
    }

    // 检查订票页面错误讯息：
    private static void checkOrderBookingFormInputError(JieUIWebContent webContent, JieRailOrder order,
                                                        JieHTML html, JieCallback callback) {
        // 身分证字号错误：
        if (html.data.contains("身分證字號錯誤")) {
            // An invalid ID number is reported as a status 1 failure with a fixed message.
            order.statusCode = 1;
            order.message = "身分證字號錯誤";
            callback.onComplete(order);
        } else if (!html.data.contains("class=\"error-danger small pam errTag\" style=\"display: none\"")) {
            // 设定栏位发生未预期错误：
            showErrorMessageAndReport(webContent, "目前無法訂票", "設定資料欄位發生未預期錯誤");
        } else if (html.data.contains("class=\"error-danger small pam errTag\">")) {
            // This branch only runs when the hidden error marker is present and a visible error
            // tag with the same class also exists. Its first span text is the message. If only the
            // hidden marker is found, nothing is reported and the flow waits for the next page.
            String inputErrorMessage = JieStringTools.substringAfterFrom(html.data,
                    "class=\"error-danger small pam errTag\">");
            // 回报错误讯息：
            order.statusCode = 1;
            order.message = JieStringTools.removeAllNextLineAndSpaces(
                    JieStringTools.substringAfterFromTo(inputErrorMessage, "<span>", "</span>"));
            // 操作失败信息：资料输入有误。
            callback.onComplete(order);
        }
    }

    /**
     * The alert's button index decides whether the report screen opens: index 1 opens it. Both
     * buttons then close the booking activity, so every error shown here ends the flow.
     */
    public static void showErrorMessageAndReport(JieUIWebContent webContent, String title, String message) {
        JieAlert.show(title, message, "返回", "按此回報錯誤", new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                if (webContent.activity.getInt(returnObject) == 1) {
                    EvsaFenTools.openReport();
                }
                webContent.activity.finish(); // 关闭线上订票页面
            }
        });
    }

    /**
     * Checks the summary text against the order, then clicks a trip-column element to choose the
     * train. An exception while reading the summary is only logged and does not stop the click. As
     * in the form step, a later mismatch overwrites an earlier message.
     */
    private static void checkSelectTrain(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                         JieCallback callback) {
        // 先直接检查错误讯息：
        if (checkSelectTrainError(webContent, order, html, callback)) {
            return;
        }
        String errorMessage = null;
        // 检查订票摘要：
        try {
            String summary = JieStringTools.substringAfterFrom(html.data, "search-summary-way-badge");
            if (summary.contains(order.getFromStation().name) && summary.contains(order.getToStation().name)) {
                // 检查起迄站点正确：
                JiePrint.print("檢查起迄站名正確 = " + order.getFromStation().name + " → " + order.getToStation().name);
            } else {
                errorMessage = "檢查起迄站點發生未預期錯誤！";
            }
            if (summary.contains(order.getGoTrain().date)) {
                // 检查订票日期正确：
                JiePrint.print("檢查訂票日期正確 = " + order.getGoTrain().date);
            } else {
                errorMessage = "檢查訂票日期發生未預期錯誤！";
            }
            if (summary.contains(order.getGoTrain().code)) {
                // 检查车次正确：
                JiePrint.print("檢查車次正確 = " + order.getGoTrain().code);
            } else {
                errorMessage = "檢查車次發生未預期錯誤！";
            }
            // The summary must contain the ticket count after "X "; for 2 tickets it looks for "X
            // 2".
            if (summary.contains("X " + order.ticketCount)) {
                // 检查订票张数正确：
                JiePrint.print("檢查訂票張數正確 = " + order.ticketCount);
            } else {
                errorMessage = "檢查訂票張數發生未預期錯誤！";
            }
        } catch (Exception e) {
            JiePrint.print("無法檢查訂票資訊 = " + e.getLocalizedMessage());
        }
        if (html.data.contains("trip-column")) {
            webContent.addJavaScript(webContent.clickElement(
                    webContent.getElementByClassName("trip-column")));
        } else {
            errorMessage = "設定選擇車次發生未預期的錯誤！";
        }
        if (errorMessage == null) {
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object returnObject, JiePassObject passObject) {
                    boolean result = (Boolean) returnObject;
                    JiePrint.print("設定訂票資料結果：" + result);
                    // 根据结果判断是否显示错误问题：
                    if (result == false) {
                        // 弹出警告讯息：
                        showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！");
                    }
                }
            });
        } else {
            showErrorMessageAndReport(webContent, "目前無法訂票", errorMessage);
        }
    }

    // 检查选择车次错误讯息：
    private static boolean checkSelectTrainError(JieUIWebContent webContent, JieRailOrder order,
                                                 JieHTML html, JieCallback callback) {
        // Any "text-danger" on the train selection page counts as a failure. The return leg
        // (orderGoBack 1) gets status 4 and every other leg gets 0, which matches the codes used
        // for a failed result page.
        if (html.data.contains("text-danger")) {
            // 选择车次错误：
            if (order.orderGoBack == 1) {
                order.statusCode = 4;
            } else {
                order.statusCode = 0;
            }
            // The message is the text between the first text-danger tag and its closing span, with
            // the page's "已無" changed to "目前沒有".
            order.message = JieStringTools.substringAfterFromTo(html.data, "text-danger\">", "</span>");
            // 改写台铁错误讯息：
            order.message = order.message.replace("已無", "目前沒有");
            callback.onComplete(order);
            return true;
        }
        return false;
    }

    // 检查验证码勾选画面：
    private static void checkConfirm(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                     final JieCallback callback) {
        // 隐藏部分页面元素：
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("wrapper")));
        // Hides the wrapper and footer and moves the captcha block to the top, so the captcha is
        // all the user sees once the overlay is removed.
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("footer")));
        webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementByClassName(
                "col-xs-12 mvl")));
        // 开始执行下个设定：
        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                // On success, loadTicketUrlComplete is called, which needs webContent to be a
                // JieRailOrderWebContent; any other type fails the cast. This is where control
                // passes to the user, who reads the captcha and later triggers sendOrder.
                boolean result = (Boolean) returnObject;
                JiePrint.print("取得驗證圖結果：" + result);
                // 根据结果判断是否显示错误问题：
                if (result == false) {
                    // 弹出警告讯息：
                    showErrorMessageAndReport(webContent, "目前無法訂票", "取得驗證圖發生未預期的錯誤！");
                } else {
                    // 关闭读取框：
                    webContent.activity.closeLoading();
                    // 显示网页：
                    webContent.hideDefaultLayout();
                    // 通知验证码页面载入完成：
                    ((JieRailOrderWebContent) webContent).loadTicketUrlComplete();
                }
            }
        });
    }


    // 发送订票请求。
    public static void sendOrder(JieUIWebContent webContent, String verifyCode) {
        // 填入验证码：
        webContent.addJavaScript(webContent.setElementValue(
                webContent.getElementById("verifyCode"), verifyCode));
        // 点击送出：
        webContent.addJavaScript(webContent.clickElement(
                webContent.getElementByClassName("btn btn-embossed btn-primary btn-block")));
        // 执行 JavaScript：
        webContent.runJavaScript(new JieCallback() {
            // Callback for sendOrder, which fills verifyCode with the user's captcha answer and
            // clicks the submit button. It only shows an error when the scripts fail; the booking
            // result comes later, when the next page is captured.
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                boolean result = (Boolean) returnObject;
                JiePrint.print("按下送出訂票結果：" + result);
                // 根据结果判断是否显示错误问题：
                if (result == false) {
                    // 弹出警告讯息：
                    showErrorMessageAndReport(webContent, "目前無法訂票", "送出訂票發生未預期的錯誤！");
                }
            }
        });
    }

    // 检查验证码输入页面结果：
    private static void checkOrderStatusResult(JieUIWebContent webContent, JieRailOrder order, JieHTML html,
                                               final JieCallback callback) {
        // Status codes set here: 3 for a booked ticket, 0 when none is available, 4 when the
        // return leg fails, -1 for an exception. A one-way mode is matched with contains but
        // round-trip needs an exact match; a mode matching neither reports nothing.
        try {
            // On success parseTicket replaces the placeholder with the parsed ticket, and on
            // failure the placeholder is removed, so the ticket list never keeps both.
            if (order.orderMode.contains("訂單程車票")) {
                // 订单程车票：
                if (html.data.contains("訂票成功")) {
                    // 订票成功。
                    JieRailTicketDAO.insertTicket(parseTicket(html.data, order));
                    order.statusCode = 3;
                    order.message = "已幫您訂到車票。";
                } else {
                    // 订票失败。
                    order.statusCode = 0;
                    order.message = "目前沒有車票可以預訂。";
                    removeUnfinishedTicket();
                }
                callback.onComplete(order);
            } else if (order.orderMode.equals("訂來回車票")) {
                // 一起观察去程与回程车票是否订票成功：
                if (html.data.contains("訂票成功")) {
                    // 新增订票纪录：
                    JieRailTicketDAO.insertTicket(parseTicket(html.data, order));
                    // A successful outbound leg does not call the callback. The alert's button
                    // starts a new order with the stations and the go and back trains swapped,
                    // marks it orderGoBack 1, opens a fresh booking activity with it and finishes
                    // this one.
                    if (order.orderGoBack == 0) { // 去程
                        JieAlert.show("訂票成功", "已幫您訂到去程車票。", null, "按此繼續訂購返程車票",
                                new JieCallback() {
                                    @Override
                                    public void onComplete(Object result, JiePassObject passObject) {
                                        // 开始订购返程车票：
                                        JieRailOrder order1 = new JieRailOrder(order.orderMode, order.getToStation(),
                                                order.getFromStation(), order.getBackTrain(), order.getGoTrain(),
                                                order.personId, order.phoneNumber, order.ticketCount, order.prefSeat);
                                        order1.orderGoBack = 1;
                                        webContent.activity.openActivity(
                                                JieRailOrderActivity.class, order1);
                                        webContent.activity.finish();
                                    }
                                });
                    } else if (order.orderGoBack == 1) { // 回程
                        order.statusCode = 3;
                        order.message = "已幫您訂到返程車票。";
                        callback.onComplete(order); // 订票完成关闭
                    }
                } else {
                    // 订票失败。
                    removeUnfinishedTicket();
                    if (order.orderGoBack == 0) { // 去程。
                        order.statusCode = 0;
                        order.message = "目前去程沒有車票可以預訂。";
                        callback.onComplete(order); // 订票完成关闭
                    } else if (order.orderGoBack == 1) { // 回程
                        order.statusCode = 4;
                        order.message = "目前返程沒有車票可以預訂。";
                        callback.onComplete(order); // 订票完成关闭
                    }
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
            // Any exception, including one thrown by parseTicket or insertTicket, removes the
            // placeholder and reports status -1 so the caller still gets a result.
            removeUnfinishedTicket();
            order.statusCode = -1;
            order.message = "訂票發生未預期的錯誤。";
            callback.onComplete(order); // 订票完成关闭
        }
    }

    // 解析订票车票资讯：
    private static JieRailTicket parseTicket(String html, JieRailOrder order) throws Exception {
        // The placeholder is kept in a local before removal, so if parsing throws, the same
        // placeholder object is returned and inserted again instead of a parsed ticket.
        JieRailTicket ticket = unfinishedTicket;
        // 删除未完成订票纪录：
        removeUnfinishedTicket();
        // 纪录车票资料：
        try {
            // 订票代码后有空格时只取前段：
            String ticketCode = JieStringTools.substringAfterFromTo(html, "訂票代碼：", "</div>");
            // Only the text before the first space is kept; "AB12 X" becomes "AB12".
            if (ticketCode.contains(" ")) {
                ticketCode = ticketCode.split(" ")[0];
            }
            ticketCode = JieStringTools.fromHtml(ticketCode);
            JiePrint.print("訂票代碼：" + ticketCode);
            String message = "";
            message += getTicketSeats(html, order);
            message += getTicketPayTime(html, ticketCode);
            message += getTicketAlert(html);
            // The ticket message is built in order: seats, then the pay deadline after a break in
            // brackets, then the overdue notice after two breaks. The station lookup writes into
            // the order before the train is parsed into the same order.
            JieRailOrder orderTicketTrain = getTicketTrain(html, getTicketFromToStation(html, order));
            ticket = new JieRailTicket("TRA", ticketCode, message, orderTicketTrain);
        } catch (Exception e) {
            JiePrint.print("無法取得訂票代碼 = " + e.getLocalizedMessage());
        }
        return ticket;
    }

    // 从资讯页面解析起迄站点：
    private static JieRailOrder getTicketFromToStation(String html, JieRailOrder order) {
        // Station names are read from the from and to spans of the result page and looked up by
        // name. Their JSON replaces the order's station data, so the stored ticket shows the
        // stations on the actual booking. A failure only logs and leaves the order's station data
        // unchanged.
        try {
            // 抬头顺序：出发站、到达站
            String fromStationName = JieStringTools.substringAfterFromTo(html, "<span class=\"from\">", "</span>");
            fromStationName = JieStringTools.removeAllSpaces(fromStationName);
            String toStationName = JieStringTools.substringAfterFromTo(html, "<span class=\"to\">", "</span>");
            toStationName = JieStringTools.removeAllSpaces(toStationName);
            JieRailStation fromStation = JieRailStationDAO.getStationByName("TRA", fromStationName);
            JieRailStation toStation = JieRailStationDAO.getStationByName("TRA", toStationName);
            order.fromStationData = JieObjectTools.objectToJSON(fromStation);
            order.toStationData = JieObjectTools.objectToJSON(toStation);
            JiePrint.print("已更新訂票紀錄起迄站點資料 = " + fromStationName + " → " + toStationName);
        } catch (Exception e) {
            JiePrint.print("無法取得訂票紀錄起訖站名 = " + e.getLocalizedMessage());
        }
        return order;
    }

    // 从资讯页面解析车次资讯：
    private static JieRailOrder getTicketTrain(String html, JieRailOrder order) {
        // Each block of the header is classified by its content, so block order does not matter. A
        // block matching none of the three patterns is skipped, and any train field not found
        // keeps JieRailTrain's default value. Only goTrainData is written back to the order.
        try {
            JieRailTrain train = new JieRailTrain(); // 火车班次信息
            train.queryType = "TRA";
            String headBlock = JieStringTools.substringAfterFromTo(html, "<div class=\"grid header pam\">",
                    "<div class=\"grid border-t mtm ptm\">");
            // 先分割区块：
            String[] array = headBlock.split("<div class=\"col\">");
            for (String tag : array) {
                tag = JieStringTools.removeAllNextLineAndSpaces(tag);
                if (tag.contains("/") && tag.contains("(星期")) {
                    // 日期，EX: 2019/01/01(星期三)
                    train.date = JieStringTools.substringTo(tag, "(星期"); // 2019/01/01
                } else if (tag.contains("from") && tag.contains(":") && tag.contains("<")) {
                    // 出发时间,EX: 07:07</li>
                    train.departureTime = JieStringTools.substringTo(tag, "<"); // 07:07
                } else if (tag.contains("</i>") && tag.contains("</div>")) {
                    // 车次数字和类别，EX: <i class="fa fa-train fa-lg"></i>區間(6131)</div>
                    tag = JieStringTools.substringAfterFromTo(tag, "</i>", "</div>");
                    // Removing the known type labels leaves the train number. Then removing the
                    // number from the original text leaves the type label, which is mapped to its
                    // full name and color.
                    train.code = JieStringTools.removeStrings(tag, JieRailTrainTRADAO.trainTypeTagArray);
                    // 移除自強號(3000)的標記：
                    train.code = train.code.replace("(3000)", "");
                    tag = tag.replace(train.code, "");
                    train.type = JieRailTrainTRADAO.getTrainTypeFullName(tag);
                    train.color = JieRailTrainTRADAO.getTrainColor(train.type);
                    JiePrint.print(train.code + " " + train.type);
                }
            }
            order.goTrainData = JieObjectTools.objectToJSON(train);
            JiePrint.print("已更新訂票紀錄班次資訊 = " + train.date + " " + train.departureTime
                    + " " + train.code + " " + train.type);
        } catch (Exception e) {
            JiePrint.print("無法取得訂票紀錄班次資訊 = " + e.getLocalizedMessage());
        }
        return order;
    }

    // 取得已订位座位资讯：
    private static String getTicketSeats(String html, JieRailOrder order) {
        // Each loop pass takes one seat block and then cuts the HTML after its marker, so the loop
        // ends once all seat blocks are consumed. Each seat is followed by a full-width bar, and
        // the last bar is trimmed. Two seats "A" and "B" give "A｜B".
        String seats = "";
        try {
            while (html.contains("<div class=\"col col-4\">座位</div>")) {
                seats += JieStringTools.removeAllNextLineAndSpaces(
                        JieStringTools.substringAfterFromTo(html, "<div class=\"col col-4\">座位</div>", "</div>")
                                .replace("<div class=\"col col-8\">", ""));
                // fromHtml runs on the whole accumulated string each pass, so text from earlier
                // seats passes through it again.
                seats = JieStringTools.fromHtml(seats);
                seats += "｜";
                html = JieStringTools.substringAfterFrom(html, "<div class=\"col col-4\">座位</div>");
            }
            if (seats.contains("｜")) {
                seats = seats.substring(0, seats.length() - 1);
            }
            // 将订票起迄站点从车次座位移除：
            seats = seats.replace(order.getFromStation().name, "");
            seats = seats.replace(order.getToStation().name, "");
            JiePrint.print(seats);
        } catch (Exception e) {
            JiePrint.print("無法取得座位資訊 = " + e.getLocalizedMessage());
        }
        return seats;
    }

    // 取得车票付款期限：
    private static String getTicketPayTime(String html, String ticketCode) {
        // The deadline text runs from the success heading to the next closing paragraph tag, with
        // span, div and paragraph tags removed. It is wrapped as "<br>(...)" for the ticket
        // message. If an exception occurs, the value reached so far is returned, which is empty
        // only when the first extraction failed.
        String payTime = "";
        try {
            payTime = JieStringTools.substringAfterFromTo(html, "訂票成功！", "</p>");
            payTime = JieStringTools.removeStrings(payTime, new String[]{
                    "</div>", "<p>", "</span>", "<span class=\"red\">"
            });
            payTime = JieStringTools.removeAllNextLineAndSpaces(payTime);
            if (payTime.contains("/") && payTime.contains(":")) {
                // Removing whitespace joins the date and the time. The two digits before the first
                // colon start the time, so "2019/01/0107:07" becomes "2019/01/01&nbsp;07:07". A
                // colon at an index below 2 throws and is caught below.
                payTime = payTime.substring(0, payTime.indexOf(":") - 2) + "&nbsp;"
                        + payTime.substring(payTime.indexOf(":") - 2);
            }
            payTime = JieStringTools.fromHtml(payTime);
            // Removes the booking code line and a payment instruction phrase so only the deadline
            // wording stays.
            payTime = (payTime.replace("訂票代碼：" + ticketCode, "").replace("選擇票種/付款方式，並", ""));
            payTime = "<br>(" + payTime + ")";
            JiePrint.print(payTime);
        } catch (Exception e) {
            JiePrint.print("無法取得付款期限 = " + e.getLocalizedMessage());
        }
        return payTime;
    }

    // 取得逾期未取纪录提醒：
    private static String getTicketAlert(String html) {
        // Added only when both parts of the overdue phrase appear. It is prefixed with a one-month
        // notice and two breaks; otherwise an empty string is returned and the ticket message gets
        // nothing.
        String alert = "";
        try {
            if (html.contains("您有") && html.contains("次逾期未取紀錄")) {
                alert = "※ 最近1個月內" + JieStringTools.substringFromIncludeTo(html, "您有", "次逾期未取紀錄");
                alert = JieStringTools.fromHtml(alert);
                alert = "<br><br>" + alert;
            }
            JiePrint.print(alert);
        } catch (Exception e) {
            JiePrint.print("無法取得逾期未取紀錄" + e.getLocalizedMessage());
        }
        return alert;
    }

    /**
     * Set when the fallback form path is used for a byTrainNo page; no method of this class reads
     * it.
     */
    private static boolean isPerformance = false;

}
