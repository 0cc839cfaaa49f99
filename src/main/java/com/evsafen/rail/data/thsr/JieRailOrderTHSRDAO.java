/*
 * Drives an order inside an embedded web page. The page-start and page-finish hooks choose which
 * loaded page to inspect, and loadHTMLComplete routes the captured HTML by its tag. Each form step
 * queues JavaScript snippets with addJavaScript and then runs them as one batch with
 * runJavaScript. The first page is filled from the JieRailOrder and cut down so only the captcha
 * shows, and sendOrder submits what the user typed. Later pages are checked for site errors and
 * the price summary is confirmed with the user; on success the booking code and seat tips are
 * stored through JieRailTicketDAO. Outcomes go back to the caller by setting order.statusCode and
 * order.message and passing the order to the callback: -1 for unexpected failures, 0 for
 * site-reported or date problems, 2 for a user cancel and 3 for a completed booking.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.content.JieRailOrderWebContent;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

/**
 * 高鐵訂票功能及資料存取邏輯
 */

public class JieRailOrderTHSRDAO {
    public static int enableOrderTicketTHSR = 1; // 是否開放高鐵訂票功能(0:關閉/1:開啟)

    /**
     * These tags are handed to printHtml and come back as code.tag, where loadHTMLComplete's
     * switch uses them to route each captured page, so the value sent and the value matched must
     * stay identical.
     */
    private static final String CHECK_ORDER_BOOKING_FORM = "checkOrderBookingForm"; // 檢查訂票表單
    private static final String CHECK_ORDER_STATUS = "checkOrderStatus"; // 檢查訂票狀態

    /**
     * 取得訂票相關網址
     * @param order 訂票資料
     * @return 網址
     */
    public static String getOrderUrl(JieRailOrder order) {
        // The order argument is ignored and every order starts from the same entry URL.
        // setUpOrderDataOnPageFinished compares against this exact string to trigger form filling.
        return "https://irs.thsrc.com.tw/IMINT/";
    }

    /**
     * 訂票網頁開始
     * @param webContent
     * @param url
     * @param order
     */
    public static void setUpOrderDataOnPageStarted(JieUIWebContent webContent, String url, JieRailOrder order) {
        // Exact string comparison, so a URL with other query parameters or a different trailing
        // slash gets no loading placeholder. Only the layout text changes here and nothing is
        // queued. A null url throws NullPointerException.
        if (url.equals("https://irs.thsrc.com.tw/IMINT?locale=tw") || url.equals("https://irs.thsrc.com.tw/IMINT/?student=university")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在載入驗證碼中", "請稍候");
        }
    }

    /**
     * 訂票網頁完成
     * @param webContent
     * @param url
     * @param order
     */
    public static void setUpOrderDataOnPageFinished(JieUIWebContent webContent, String url, JieRailOrder order) {
        // The exact entry URL leads to form filling. Any URL that contains the interface prefix,
        // which the later steps of the same site use, leads to the status check instead.
        if (url.equals("https://irs.thsrc.com.tw/IMINT/")) {
            webContent.printHtml(CHECK_ORDER_BOOKING_FORM, url);
        } else if (url.contains("https://irs.thsrc.com.tw/IMINT/?wicket:interface=")) {
            webContent.printHtml(CHECK_ORDER_STATUS, url);
        }
    }

    /**
     * 載入訂票網頁完成
     * @param webContent
     * @param order
     * @param code
     */
    public static void loadHTMLComplete(final JieUIWebContent webContent, final JieRailOrder order, JieHTML code, JieCallback callback) {
        // Switching on a String throws NullPointerException for a null tag. An unknown tag falls
        // through silently, and the callback is never invoked for it. Only the status path
        // receives the callback.
        switch (code.tag) {
            case CHECK_ORDER_BOOKING_FORM:
                checkOrderBookingForm(webContent, order, code);
                break;
            case CHECK_ORDER_STATUS:
                checkOrderStatus(webContent, order, code, callback);
                break;
        }
    }

    /**
     * 檢查訂票表單
     * @param webContent
     * @param order
     * @param code
     */
    private static void checkOrderBookingForm(final JieUIWebContent webContent, final JieRailOrder order, JieHTML code) {
        // Each missing field overwrites this, so it ends up holding the last failure found. Any
        // non-null value means the queued batch is never run.
        String failTips = null; // 記載是否有發生預期之外錯誤
        // On the maintenance notice nothing is queued, and the dialog's only button closes the
        // activity.
        if (code.data.contains("網路訂票系統暫停服務中")) {
            JieAlert.show("網路訂票系統暫停服務中",
                    "因進行系統維護作業，目前無法提供服務，請稍後再試。 不便之處，敬請見諒。",
                    null, "返回", new JieCallback() {
                        @Override
                        public void onComplete(Object obj, JiePassObject passObject) {
                            webContent.activity.finish();
                        }
                    });
        } else {
            // The cookie-banner click is queued without first checking that the banner is present
            // in the HTML.
            webContent.addJavaScript(webContent.clickElement(webContent.getElementById("cookieAccpetBtn")));
            // Each field is guarded by a plain substring test on the raw page source, so the id
            // only has to appear somewhere in the HTML.
            if (code.data.contains("BookingS1Form_tripCon_typesoftrip")) {
                // A non-null return train selects value "1"; otherwise "0" is used.
                if (order.getBackTrain() != null) {
                    webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_tripCon_typesoftrip"), "1")); // 選擇[去回程]
                } else {
                    webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_tripCon_typesoftrip"), "0")); // 選擇[單程]
                }
            } else {
                failTips = "設定訂單程與去回程發生未預期的錯誤！";
            }
            if (code.data.contains("BookingS1Form_trainCon_trainRadioGroup")) {
                // Only an exact match on the outbound train's type picks "1"; every other type,
                // null excluded, falls to "0".
                if (order.getGoTrain().type.equals("商務座")) {
                    webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_trainCon_trainRadioGroup"), "1")); // 選擇[商務車廂]
                } else {
                    webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_trainCon_trainRadioGroup"), "0")); // 選擇[標準車廂]
                }
            } else {
                failTips = "設定預訂標準車廂與商務車廂發生未預期的錯誤！";
            }
            if (code.data.contains("BookingS1Form_seatCon_seatRadioGroup")) {
                // The seat preference integer is turned into a string and set as-is, with no range
                // check here.
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("BookingS1Form_seatCon_seatRadioGroup"), order.prefSeat + ""));
            } else {
                failTips = "設定座位偏好發生未預期的錯誤！";
            }
            if (code.data.contains("selectStartStation") && code.data.contains("selectDestinationStation")) {
                // Both stations are located by name and set to their ticketCode values.
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectStartStation"), order.getFromStation().ticketCode));
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectDestinationStation"), order.getToStation().ticketCode));
            } else {
                failTips = "設定起訖車站發生未預期的錯誤！";
            }
            if (code.data.contains("bookingMethod") && code.data.contains("toTimeInputField") && code.data.contains("toTrainIDInputField")) {
                // Index 1 picks the second element with that name. The date and train-code fields
                // below are filled in the same step.
                webContent.addJavaScript(webContent.clickElement(webContent.getElementsByName("bookingMethod", 1))); // 選擇[依車次]
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("toTimeInputField"), order.getGoTrain().date));
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("toTrainIDInputField"), order.getGoTrain().code));
            } else {
                failTips = "設定去程車次日期與號碼發生未預期的錯誤！";
            }
            // The return-train fields are only required when the order has a return train, so a
            // one-way order is not failed because they are missing.
            if (order.getBackTrain() != null) {
                if (code.data.contains("backTimeInputField") && code.data.contains("backTrainIDInputField")) {
                    webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("backTimeInputField"), order.getBackTrain().date));
                    webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("backTrainIDInputField"), order.getBackTrain().code));
                } else {
                    failTips = "設定返程車次日期與號碼發生未預期的錯誤！";
                }
            }
            // All five ticket rows must be present. Each count is passed straight through as the
            // selected option index of its row.
            if (code.data.contains("ticketPanel:rows:0:ticketAmount") &&
                    code.data.contains("ticketPanel:rows:1:ticketAmount") &&
                    code.data.contains("ticketPanel:rows:2:ticketAmount") &&
                    code.data.contains("ticketPanel:rows:3:ticketAmount") &&
                    code.data.contains("ticketPanel:rows:4:ticketAmount")) {
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:0:ticketAmount"), order.ticketCount)); // 全票
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:1:ticketAmount"), order.discountTicketCountChild)); // 孩童票
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:2:ticketAmount"), order.discountTicketCountLove)); // 愛心票
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:3:ticketAmount"), order.discountTicketCountOld)); // 敬老票
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:4:ticketAmount"), order.discountTicketCountStudent)); // 大學生票
            } else {
                failTips = "設定訂票張數發生未預期的錯誤！";
            }
            // The captcha element is moved to the top and zoomed by a factor of 8. The page parts
            // listed below are then hidden so the user mainly sees the captcha to type.
            if (code.data.contains("BookingS1Form_homeCaptcha_passCode")) {
                webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementById("BookingS1Form_homeCaptcha_passCode")));
                webContent.addJavaScript(webContent.setElementZoom(webContent.getElementById("BookingS1Form_homeCaptcha_passCode"), 8)); // 放大
                // 僅在最上方顯示驗證碼/隱藏其餘內容
                webContent.addJavaScript(webContent.hideElement(webContent.getElementById("heroBG")));
                webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-navbar-container uk-navbar-transparent uk-navbar")));
                webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-container")));
                webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("feature-wrapper")));
                webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("notice-wrapper")));
                webContent.addJavaScript(webContent.hideElement(webContent.getElementByTagName("footer")));
            } else {
                failTips = "取得訂票驗證碼發生未預期的錯誤！";
            }
            // 隱藏「提醒」資訊
            if (code.data.contains("uk-alert-close uk-icon uk-close")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("uk-alert-close uk-icon uk-close")));
            }
            // Nothing queued above is executed unless every required check passed.
            if (failTips == null) {
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object obj, JiePassObject passObject) {
                        // runJavaScript reports the batch outcome as a Boolean, which is unboxed
                        // here.
                        boolean isCompleted = (boolean) obj;
                        JiePrint.print("設定訂票資料結果：" + isCompleted);
                        // On success webContent is cast to JieRailOrderWebContent. Passing any
                        // other JieUIWebContent subclass would throw ClassCastException at this
                        // point.
                        if (isCompleted) {
                            // 載入驗證碼至內建訂票網站
                            ((JieRailOrderWebContent) webContent).loadTicketUrlComplete();
                        } else {
                            showErrorMessageAndReport(webContent, "目前無法訂票", "設定訂票資料發生未預期的錯誤！"); // 發送錯誤回報
                        }
                    }
                });
            } else {
                showErrorMessageAndReport(webContent, "目前無法訂票", failTips); // 發送錯誤回報
            }
        }
    }

    /**
     * 顯示錯誤並發送錯誤回報
     * @param webContent
     * @param title
     * @param report
     */
    public static void showErrorMessageAndReport(final JieUIWebContent webContent, String title, String report) {
        // The dialog has a single button. Pressing it opens the report screen and then finishes
        // the activity, so the order screen always closes after an error.
        JieAlert.show(title, report, null, "按此回報錯誤", new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject passObject) {
                EvsaFenTools.openReport(); // 回報問題
                webContent.activity.finish();
            }
        });
    }

    /**
     * 送出訂單
     * @param webContent 網站
     * @param securityCode 驗證碼
     */
    public static void sendOrder(final JieUIWebContent webContent, String securityCode) {
        // The captcha value is set by element name, and then the submit click is queued in the
        // same batch.
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("homeCaptcha:securityCode"), securityCode));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementById("SubmitButton")));
        // Only a failed batch is reported here. A successful submit produces no callback from this
        // method.
        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object obj, JiePassObject passObject) {
                boolean isCompleted = (boolean) obj;
                JiePrint.print("按下送出訂票結果：" + isCompleted);
                if (!isCompleted) {
                    showErrorMessageAndReport(webContent, "目前無法訂票", "送出訂票發生未預期的錯誤！"); // 發送錯誤回報
                }
            }
        });
    }

    /**
     * 檢查訂票狀態
     * @param webContent
     * @param order
     * @param code
     * @param callback
     */
    private static void checkOrderStatus(JieUIWebContent webContent, JieRailOrder order, JieHTML code, JieCallback callback) {
        // When verifyOrder returns false it has already called the callback. Skipping the rest
        // keeps the caller to one callback per page.
        if (verifyOrder(webContent, order, code, callback)) { // 檢查訂票狀況
            // The confirm-button value marks the review step. It is tested before the completion
            // message.
            if (code.data.contains("value=\"完成訂位\"")) { // 尚未送出訂票
                confirmOrder(webContent, order, code, callback);
            } else {
                if (code.data.contains("<span>您已完成訂位！</span>")) {
                    orderSuccess(order, code, callback); // 訂購完成
                } else { // 發生未預期的錯誤
                    // This path covers a page that shows neither the review button nor the
                    // completion text.
                    order.statusCode = -1;
                    order.message = "檢查訂票狀態發生未預期的錯誤。";
                    callback.onComplete(order);
                }
            }
        }
    }

    /**
     * 驗證訂票狀況
     * @param webContent
     * @param order
     * @param code
     * @param callback
     */
    public static boolean verifyOrder(JieUIWebContent webContent, JieRailOrder order, JieHTML code, JieCallback callback) {
        // Stays true unless an error span is found or parsing throws; both of those paths call the
        // callback before returning false.
        boolean isConfirmOrderReady = true;
        try {
            if (code.data.contains("<span class=\"feedbackPanelERROR\">")) {
                order.statusCode = 0;
                // The message is the text between the first error span and the next closing span
                // tag, so only the first error is reported.
                order.message = JieStringTools.substringAfterFromTo(code.data, "<span class=\"feedbackPanelERROR\">", "</span>");
                isConfirmOrderReady = false;
                callback.onComplete(order);
            }
        } catch (Exception e) {
            JiePrint.print(e);
            // Status -1 separates a parsing failure from a site-reported error, which uses status
            // 0.
            order.statusCode = -1;
            order.message = "驗證訂票發生未預期的錯誤。";
            isConfirmOrderReady = false;
            callback.onComplete(order);
        }
        return isConfirmOrderReady;
    }

    /**
     * 確認訂票狀況
     * @param webContent
     * @param order
     * @param code
     * @param callback
     */
    private static void confirmOrder(final JieUIWebContent webContent, final JieRailOrder order, final JieHTML code, final JieCallback callback) {
        try {
            // checkOrderDate calls the callback itself on mismatch, so a false result here needs
            // no further handling.
            if (checkOrderDate(webContent, order, code, callback)) {
                // priceInfo is stored on the order because sendConfirmOrderData checks it for the
                // early-bird label and parseTicketTips copies it into the saved ticket.
                order.priceInfo = getPriceInfo(order, code.data);
                // The order is given to the callback's constructor and read back through
                // passObject.getObject(0). code, callback and webContent are captured as final
                // locals.
                JieAlert.showConfirm("訂票確認", order.priceInfo + "\n\n是否確定送出訂票？", new JieCallback(order) {
                    @Override
                    public void onComplete(Object obj, JiePassObject passObject) {
                        JieRailOrder passedOrder = (JieRailOrder) passObject.getObject(0);
                        // A confirm result of 1 continues to filling passenger data. Any other
                        // integer cancels the order.
                        if (Integer.parseInt(obj.toString()) == 1) {
                            sendConfirmOrderData(webContent, passedOrder, code, callback);
                        } else {
                            webContent.activity.showInterstitialAd(); // 顯示廣告
                            // Cancel sets status 2 and leaves order.message as it was.
                            passedOrder.statusCode = 2;
                            callback.onComplete(passedOrder);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Catches failures from getPriceInfo, such as an out-of-range index when masking an
            // ID.
            order.statusCode = -1;
            order.message = "確認訂票發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * 檢查訂票日期
     * @param webContent
     * @param order
     * @param code
     * @param callback
     */
    private static boolean checkOrderDate(JieUIWebContent webContent, JieRailOrder order, JieHTML code, JieCallback callback) {
        // The order's date, after substringAfterFrom at the first slash, must appear right after
        // the departure-date span on the review page. Otherwise the page is treated as belonging
        // to a different date.
        String orderGoDate = JieStringTools.substringAfterFrom(order.getGoTrain().date, "/");
        boolean isCorrrentDate = true;
        if (!code.data.contains("<span id=\"InfoDepartureDate0\">" + orderGoDate)) {
            JiePrint.print("去程日期錯誤：" + orderGoDate);
            isCorrrentDate = false;
        }
        // Both dates are checked before reporting, so both mismatches are logged and the callback
        // still fires only once.
        if (order.getBackTrain() != null) {
            String orderBackDate = JieStringTools.substringAfterFrom(order.getBackTrain().date, "/");
            if (!code.data.contains("<span id=\"InfoDepartureDate1\">" + orderBackDate)) {
                JiePrint.print("返程日期錯誤：" + orderBackDate);
                isCorrrentDate = false;
            }
        }
        if (!isCorrrentDate) {
            // Status 0 with a retry message, the same code a site-reported error gets in
            // verifyOrder.
            order.statusCode = 0;
            order.message = "連線發生一些問題...請重試一次，謝謝！";
            callback.onComplete(order);
        }
        return isCorrrentDate;
    }

    /**
     * 取得票價資訊
     * @param code 網頁原始碼
     * @param order 訂票資料
     * @return
     * @throws Exception
     */
    private static String getPriceInfo(JieRailOrder order, String code) throws Exception {
        // Index 0 parses the outbound block and index 1 the return block. The outbound text alone
        // is the result for one-way orders.
        String priceInfo = parsePriceInfo(order, code, 0);
        if (order.getBackTrain() != null) {
            String backPriceInfo = parsePriceInfo(order, code, 1);
            if (backPriceInfo != null) {
                // String.replace renames every occurrence of the total label in each part, so the
                // two totals can be told apart once joined.
                priceInfo = "[去程車票]\n" + priceInfo.replace("總票價", "去程總票價") +
                        "\n\n" + "[返程車票]\n" + backPriceInfo.replace("總票價", "返程總票價");
            }
        }
        // The early-bird note needs a non-zero early-bird count, an early-bird label in the parsed
        // prices, and checkEarlyBirdTicket() returning true.
        if (order.discountTicketCountEarlyBird != 0 &&
                priceInfo.contains("早鳥") && order.checkEarlyBirdTicket()) {
            priceInfo = priceInfo + "\n";
            if (order.discountTicketPersonIdEarlyBirdMap.size() > 0) {
                for (int key : order.discountTicketPersonIdEarlyBirdMap.keySet()) {
                    String personId = order.discountTicketPersonIdEarlyBirdMap.get(key);
                    if (personId != null) {
                        // Keeps the first three characters and everything from index 7 on,
                        // replacing indices 3 to 6 with four asterisks. For example, ABCDEFGHIJ
                        // becomes ABC****HIJ. An ID shorter than 7 characters throws
                        // StringIndexOutOfBoundsException, which confirmOrder turns into status
                        // -1.
                        personId = personId.substring(0, 3) + "****" + personId.substring(7);
                        priceInfo += "\n早鳥票證號：" + personId;
                    }
                }
            }
            priceInfo += "\n\n請注意：早鳥優惠票限記名使用，乘車時應攜帶與票面標示證號相符之證件正本以供查驗，如非本人持用，應依無票乘車規定補票。";
        }
        // Love and senior tickets share one section, so its closing note is appended once even
        // when both kinds are present.
        if (order.discountTicketCountLove != 0 ||
                order.discountTicketCountOld != 0) {
            priceInfo = priceInfo + "\n";
            // The IDs are listed in the map's own key iteration order, and null entries are
            // skipped.
            if (order.discountTicketPersonIdLoveMap.size() > 0) {
                for (int key : order.discountTicketPersonIdLoveMap.keySet()) {
                    String personId = order.discountTicketPersonIdLoveMap.get(key);
                    if (personId != null) {
                        personId = personId.substring(0, 3) + "****" + personId.substring(7);
                        priceInfo += "\n愛心票證號：" + personId;
                    }
                }
            }
            if (order.discountTicketPersonIdOldMap.size() > 0) {
                for (int key : order.discountTicketPersonIdOldMap.keySet()) {
                    String personId = order.discountTicketPersonIdOldMap.get(key);
                    if (personId != null) {
                        personId = personId.substring(0, 3) + "****" + personId.substring(7);
                        priceInfo += "\n敬老票證號：" + personId;
                    }
                }
            }
            priceInfo += "\n\n提醒您：敬老票及愛心票無法於車站自動售票機或T-EX行動購票App取票，請您攜帶優待旅客之身分證明文件(如:身分證、身心障礙手冊)至車站售票窗口辦理。";
        }
        return priceInfo;
    }

    /**
     * 解析票價資料
     * @param order 訂票資料
     * @param code 網頁原始碼
     * @param goIndex
     * @throws Exception
     */
    private static String parsePriceInfo(JieRailOrder order, String code, int goIndex) throws Exception {
        // 解析票價資訊
        String priceSubStringHtml = JieStringTools.substringAfterFromTo(code, "InfoArrival" + goIndex, "</li>");
        // The arrival block is split on the grid class marker so that each chunk holds one row of
        // the price table.
        String priceSubStringCodes[] = priceSubStringHtml.split("uk-grid-small");
        String priceInfo = "";
        for (int i = 0; i < priceSubStringCodes.length; i++) {
            // Each chunk has line breaks and spaces removed by removeAllNextLineAndSpaces before
            // the label markers are tested.
            priceSubStringHtml = JieStringTools.removeAllNextLineAndSpaces(priceSubStringCodes[i]);
            // These are separate ifs rather than else-ifs, so a chunk containing several ticket
            // labels adds one line for each of them.
            if (priceSubStringHtml.contains("全票x")) {
                priceInfo += getPriceInfo(priceSubStringHtml, "全票");
            }
            if (priceSubStringHtml.contains("孩童票x")) {
                priceInfo += getPriceInfo(priceSubStringHtml, "孩童票");
            }
            if (priceSubStringHtml.contains("愛心票x")) {
                priceInfo += getPriceInfo(priceSubStringHtml, "愛心票");
            }
            if (priceSubStringHtml.contains("敬老票x")) {
                priceInfo += getPriceInfo(priceSubStringHtml, "敬老票");
            }
            if (priceSubStringHtml.contains("學生票x")) {
                priceInfo += getPriceInfo(priceSubStringHtml, "學生票");
            }
            if (priceSubStringHtml.contains("小計")) {
                // The subtotal row gives the total price, taken from the text after the currency
                // marker up to the next tag.
                priceInfo += "\n--------------------\n總票價：" + JieStringTools.substringAfterFromTo(priceSubStringHtml, "TWD", "<");
            }
        }
        return priceInfo;
    }

    /**
     * 取得票價資訊
     * @param code 網頁原始碼
     * @param ticketType 票別名稱
     * @return
     */
    private static String getPriceInfo(String code, String ticketType) {
        // The amount is the text from the ticket label plus "x" up to the next tag, followed by
        // the count suffix. The price is read after the currency marker.
        String ticketAmountInfo = JieStringTools.substringFromTo(code, ticketType + "x", "<") + "張";
        String ticketPriceInfo = "票價：" + JieStringTools.substringAfterFromTo(code, "TWD", "<");
        // Each line looks like newline, amount, an optional bracketed discount label (the text of
        // the first uk-label element), a space, then the price.
        return ("\n" + ticketAmountInfo +
                (code.contains("uk-label") ?
                        "(" + JieStringTools.substringAfterFromTo(JieStringTools.substringAfterFrom(code, "uk-label"), ">", "<") + ")" : "")
                + " " + ticketPriceInfo);
    }

    /**
     * 取得折扣類型標籤
     * @param code 網頁原始碼
     * @return 折扣類型
     */
    public static String getDiscountTypeLabel(String code) {
        // Returns an empty string unless the HTML contains an image. Early-bird images are checked
        // before the off images and the off-peak image, so a snippet with both early-bird and off
        // images gets an early-bird label.
        String label = "";
        if (code.contains("img src")) {
            if (code.contains("irs_ind_eb")) {
                // The ebH, eb2 and ebX variants are tested in that order. Any other early-bird
                // image gets the generic early-bird label.
                if (code.contains("irs_ind_ebH")) {
                    label = "早鳥8折";
                } else if (code.contains("irs_ind_eb2")) {
                    label = "早鳥9折";
                } else if (code.contains("irs_ind_ebX")) {
                    label = "早鳥65折";
                } else {
                    label = "早鳥優惠";
                }
            } else if (code.contains("off.gif")) {
                if (code.contains("15off")) {
                    label = "85折優惠";
                } else if (code.contains("30off")) {
                    label = "7折優惠";
                } else if (code.contains("50off")) {
                    label = "5折優惠";
                } else {
                    label = "折扣優惠";
                }
            } else if (code.contains("irs_offpeak_promo")) {
                label = "離峰優惠";
            }
        }
        return label;
    }

    /**
     * 送出確認訂票資料
     * @param webContent
     * @param order
     * @param code
     * @param callback
     */
    private static void sendConfirmOrderData(final JieUIWebContent webContent, JieRailOrder order, JieHTML code, JieCallback callback) {
        // This discount error stays in place unless the discount IDs are filled successfully or
        // the order has no discount tickets. Only then is it replaced by the personal-data result.
        String failTips = "填入優惠票身分證字號發生錯誤！"; // 錯誤訊息
        String personDataFailTips; // 個人資料錯誤訊息
        // If the ID field is missing but the phone field is present, the ID message stays. A
        // missing phone field overwrites it.
        if (code.data.contains("idNumber")) { // 個人身分證字號
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("idNumber"), order.personId));
            personDataFailTips = null;
        } else {
            personDataFailTips = "填入身分證字號發生錯誤！";
        }
        if (code.data.contains("mobilePhone")) { // 手機號碼
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("mobilePhone"), order.phoneNumber));
        } else {
            personDataFailTips = "填入手機號碼發生錯誤！";
        }
        if (order.discountTicketCountEarlyBird != 0 ||
                order.discountTicketCountLove != 0 ||
                order.discountTicketCountOld != 0) {
            // Collected in the order early-bird, love, then senior, and matched by position to the
            // passenger inputs found on the page. The page must list those inputs in the same
            // order.
            ArrayList<String> discountTicketSelectList = new ArrayList<String>();
            // 填入早鳥票
            if (order.priceInfo.contains("早鳥") && order.checkEarlyBirdTicket() && order.discountTicketPersonIdEarlyBirdMap.size() > 0) {
                for (int key : order.discountTicketPersonIdEarlyBirdMap.keySet()) {
                    discountTicketSelectList.add(order.discountTicketPersonIdEarlyBirdMap.get(key));
                }
            }
            // 填入愛心票
            if (order.discountTicketPersonIdLoveMap.size() > 0) {
                for (int key : order.discountTicketPersonIdLoveMap.keySet()) {
                    discountTicketSelectList.add(order.discountTicketPersonIdLoveMap.get(key));
                }
            }
            // 填入敬老票
            if (order.discountTicketPersonIdOldMap.size() > 0) {
                for (int key : order.discountTicketPersonIdOldMap.keySet()) {
                    discountTicketSelectList.add(order.discountTicketPersonIdOldMap.get(key));
                }
            }
            // 填入選取資料
            try {
                ArrayList<String> findDiscountTicketSelectList = getElementPersonIdList(code.data);
                // On a count mismatch nothing is filled and the discount error is kept.
                if (discountTicketSelectList.size() == findDiscountTicketSelectList.size()) { // 檢查是否數量相同
                    for (int i = 0; i < findDiscountTicketSelectList.size(); i++) {
                        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById(findDiscountTicketSelectList.get(i)), discountTicketSelectList.get(i)));
                    }
                    // Only after every discount ID is queued does the personal-data outcome
                    // replace the discount error.
                    failTips = personDataFailTips;
                }
            } catch (Exception e) {
                // 保留優惠票身分證字號錯誤訊息
            }
        } else {
            failTips = personDataFailTips;
        }
        // 送出訂票要求
        if (code.data.contains("agree") && code.data.contains("isSubmit")) {
            webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("agree"))); // 同意訂購
            webContent.addJavaScript(webContent.clickElement(webContent.getElementById("isSubmit"))); // 送出訂票要求
        } else {
            failTips = "送出訂票發生錯誤！";
        }
        // Early-bird orders also need the next-step button clicked in the same batch.
        if (order.checkEarlyBirdTicket()) {
            // 下一步(確認早鳥票/約定事項)
            if (code.data.contains("btn-custom2")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementById("btn-custom2")));
            } else {
                failTips = "確認早鳥票發生錯誤！";
            }
        }
        // The batch runs only if every required element was found. A failed run is reported but
        // success is not signalled here.
        if (failTips == null) {
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject passObject) {
                    boolean isCompleted = (boolean) obj;
                    JiePrint.print("填入訂票資料結果：" + isCompleted);
                    if (!isCompleted) {
                        showErrorMessageAndReport(webContent, "目前無法訂票", "填入訂票資料發生錯誤！"); // 發送錯誤回報
                    }
                }
            });
        } else {
            showErrorMessageAndReport(webContent, "目前無法訂票", failTips); // 發送錯誤回報
        }
    }

    /**
     * 取得元素的身分證字號
     * @param code 網頁原始碼
     */
    private static ArrayList<String> getElementPersonIdList(String code) throws Exception {
        // Each form label found moves the scan past that label and records one input id, cut from
        // the passenger panel prefix up to the ID-number suffix. Every such label counts toward
        // the size compared in sendConfirmOrderData.
        ArrayList<String> elementPersonIdList = new ArrayList<String>();
        while (code.contains("<label class=\"uk-form-label\">")) {
            code = JieStringTools.substringAfterFrom(code, "<label class=\"uk-form-label\">");
            String elementPersonIdCode = JieStringTools.substringFromIncludeTo(code, "id=\"BookingS3Form_TicketPassengerInfoInputPanel", "_passengerDataIdNumber");
            String elementPersonId = JieStringTools.substringFrom(elementPersonIdCode, "BookingS3Form_TicketPassengerInfoInputPanel");
            JiePrint.print(elementPersonId);
            elementPersonIdList.add(elementPersonId);
        }
        return elementPersonIdList;
    }

    /**
     * 顯示訂購完成
     * @param order 訂票資料
     * @param code 網頁原始碼
     * @param callback
     */
    private static void orderSuccess(JieRailOrder order, JieHTML code, JieCallback callback) {
        try {
            // 訂購完成
            order.statusCode = 3;
            order.message = "已幫您訂到車票。";
            String ticketCode = parseTicketCode(code.data);
            JiePrint.print(ticketCode);
            String tips = parseTicketTips(order, code.data);
            JiePrint.print(tips);
            // The ticket is saved before the callback fires, so a stored ticket exists whenever
            // status 3 is reported.
            JieRailTicketDAO.insertTicket(new JieRailTicket("THSR", ticketCode, tips, order));
            callback.onComplete(order);
        } catch (Exception e) {
            order.statusCode = -1;
            order.message = "取得訂票代碼發生未預期的錯誤。";
            callback.onComplete(order);
        }
    }

    /**
     * 解析訂票代號
     * @param code 網頁原始碼
     */
    private static String parseTicketCode(String code) throws Exception {
        // The search starts after the booking-code label, then reads the first pnr-code span that
        // follows it.
        String ticketCode = JieStringTools.substringAfterFrom(code, "訂位代號");
        ticketCode = JieStringTools.substringAfterFromTo(ticketCode, "<p class=\"pnr-code\"><span>", "</span>");
        return ticketCode;
    }

    /**
     * 解析票券資料
     * @param order 訂票資料
     * @param code 網頁原始碼
     */
    private static String parseTicketTips(JieRailOrder order, String code) {
        // This default is returned whenever an exception occurs, including a null order.priceInfo.
        // The exception is only printed.
        String tips = "查詢發生錯誤";
        try {
            String goSeats = "";
            String backSeats = null;
            String priceInfo = order.priceInfo;
            String ticketInfoCode = JieStringTools.substringAfterFrom(code, "訂位代號");
            String paymentDeadline = JieStringTools.substringAfterFromTo(ticketInfoCode, "付款期限：</span><span>", "</span>"); // 付款期限
            // Without a return-trip marker, the outbound seats are searched after the seat label.
            // With one, the outbound text lies between the outbound and return markers, and the
            // return text follows the return marker.
            code = JieStringTools.substringAfterFrom(ticketInfoCode, "座位");
            String backCode = null;
            if (ticketInfoCode.contains("回程")) {
                code = JieStringTools.substringAfterFromTo(ticketInfoCode, "去程", "回程");
                backCode = JieStringTools.substringAfterFrom(ticketInfoCode, "回程");
            }
            // Each seat-label text is decoded with fromHtml and followed by a separator. The scan
            // then moves past that marker so the loop advances.
            while (code.contains("<div class=\"seat-label\">")) { // 處理 去程 座位
                goSeats += JieStringTools.fromHtml(JieStringTools.substringAfterFromTo(code, "<div class=\"seat-label\">", "</div>")) + "｜";
                code = JieStringTools.substringAfterFrom(code, "<div class=\"seat-label\">");
            }
            // substringToLast drops the final separator. Seats A and B become A｜B｜ and then A｜B.
            if (goSeats.contains("｜")) {
                goSeats = JieStringTools.substringToLast(goSeats, "｜");
            }
            if (backCode != null) {
                backCode = JieStringTools.substringAfterFrom(backCode, "座位");
                backSeats = "";
                // The return seats are built the same way. backSeats stays null for one-way
                // orders, which picks the shorter format below.
                while (backCode.contains("<div class=\"seat-label\">")) { // 處理 回程 座位
                    backSeats += JieStringTools.fromHtml(JieStringTools.substringAfterFromTo(backCode, "<div class=\"seat-label\">", "</div>")) + "｜";
                    backCode = JieStringTools.substringAfterFrom(backCode, "<div class=\"seat-label\">");
                }
                if (backSeats.contains("｜")) {
                    backSeats = JieStringTools.substringToLast(backSeats, "｜");
                }
            }
            // The tips are HTML with line breaks turned into br tags. The one-way version leaves
            // out the outbound seat label and uses a single break before the prices.
            if (backSeats != null) {
                tips = "去程座位：" + goSeats +
                        "<br>返程座位：" + backSeats +
                        "<br><br>" + priceInfo.replaceAll("\n", "<br>") +
                        "<br><br>" + "(付款期限：" + paymentDeadline + ")";
            } else {
                tips = goSeats +
                        "<br>" + priceInfo.replaceAll("\n", "<br>") +
                        "<br><br>" + "(付款期限：" + paymentDeadline + ")";
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return tips;
    }

}
