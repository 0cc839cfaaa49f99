/*
 * Fills the early-bird discount search form in the booking web page and reads back which trains
 * carry the discount. checkEarlyDiscountBookingForm turns the go train's departure time into a
 * half-hour slot and finds that slot's option index in the page HTML. It then queues scripts that
 * set stations, date, slot and ticket counts and enlarge the captcha, and runs them. On success it
 * continues through JieRailOrderWebContent. checkEarlyDiscountStatus later parses the result page
 * and either opens the special-train screen with the discounted trains or reports a status on the
 * order through the callback.
 */
package com.evsafen.jierail.data.THSR;

import com.evsafen.jierail.activity.JieRailSpicalTrainActivity;
import com.evsafen.jierail.content.JieRailOrderWebContent;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

public class JieRailEarlyDiscountTHSRDAO {
    public static void checkEarlyDiscountBookingForm(final JieUIWebContent webContent, JieRailOrder order, JieHTML html) {
        int earlyDiscountQueryTimeIndex = getEarlyDiscountQueryTimeIndex(webContent, getEarlyDiscountQueryTime(order.getGoTrain()), html.data);
        // -1 covers two cases: a slot not listed on the page, which ends here with no message, and
        // a parse error the helper has already reported.
        if (earlyDiscountQueryTimeIndex == -1)
            return;

        // Holds the message of the last failed check; later failures overwrite earlier ones, so
        // the user sees only one message and no script is run.
        String fail = null;
        webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("confirm")));

        if (html.data.contains("selectStartStation") && html.data.contains("selectDestinationStation")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectStartStation"), order.getFromStation().ticketCode));
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("selectDestinationStation"), order.getToStation().ticketCode));
        } else fail = "設定起訖車站資料發生未預期的錯誤！";

        if (html.data.contains("toTimeInputField")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("toTimeInputField"), order.getGoTrain().date));
        } else fail = "設定出發日期發生未預期的錯誤！";

        if (html.data.contains("toTimeTable")) {
            // The index is the option position in toTimeTable, counted the same way
            // getEarlyDiscountQueryTimeIndex counts it.
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("toTimeTable"), earlyDiscountQueryTimeIndex));
        } else fail = "設定出發時間發生未預期的錯誤！";

        if (html.data.contains("ticketPanel:rows:0:ticketAmount") &&
                html.data.contains("ticketPanel:rows:1:ticketAmount") &&
                html.data.contains("ticketPanel:rows:2:ticketAmount") &&
                html.data.contains("ticketPanel:rows:3:ticketAmount")) {

            // Rows 0 to 3 get ticketCount and then the Child, Love and Old counts. Each count is
            // used directly as the selected index, so a count of 2 picks the option at index 2.
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:0:ticketAmount"), order.ticketCount));
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:1:ticketAmount"), order.discountTicketCountChild));
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:2:ticketAmount"), order.discountTicketCountLove));
            webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketPanel:rows:3:ticketAmount"), order.discountTicketCountOld));

        } else fail = "設定訂票張數發生未預期的錯誤！";

        if (html.data.contains("BookingS1Form_homeCaptcha_passCode")) {
            webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementById("BookingS1Form_homeCaptcha_passCode")));
            webContent.addJavaScript(webContent.setElementZoom(webContent.getElementById("BookingS1Form_homeCaptcha_passCode"), 8));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementsByClassName("wrap", 0)));
        } else fail = "取得訂票驗證碼發生未預期的錯誤！";

        // The script result is cast to boolean, so the callback must receive a Boolean. On true,
        // the next page load runs after a 0.25 delay; this cast to JieRailOrderWebContent requires
        // webContent to be that type.
        if (fail == null) webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object bool, JiePassObject passObject) {
                boolean isComplete = (boolean) bool;
                JiePrint.print("設定訂票資料結果：" + isComplete);
                if (isComplete) {
                    JieDelayCall.delay(0.25, new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            ((JieRailOrderWebContent) webContent).loadTicketUrlComplete();
                        }
                    });
                } else
                    JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法查詢", "設定訂票資料發生未預期的錯誤！");


            }
        });
        else {
            JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法查詢", fail);
        }
    }

    /**
     * Cutting after the first </option> and splitting on the option-value prefix leaves a leading
     * piece that stands in for option 0, so piece i lines up with option i. For options A, B, C
     * the pieces are [text before B, B, C], and a slot found in B returns 1. The first match wins,
     * and no match gives -1.
     */
    private static int getEarlyDiscountQueryTimeIndex(final JieUIWebContent webContent, String earlyDiscountQueryTime, String htmlData) {
        try {
            int index = -1;
            String data = JieStringTools.substringAfterFromTo(htmlData, "toTimeTable", "</select>");
            data = JieStringTools.substringAfterFrom(data, "</option>");
            data = data.replaceAll("</option>", "");

            String[] timeArray = data.split("<option value=\"");
            for (int i = 0; i < timeArray.length; i++) {
                if (timeArray[i].contains(earlyDiscountQueryTime)) return i;
            }
            return index;
        } catch (Exception e) {
            JiePrint.print(e);
            JieRailOrderTHSRDAO.showErrorMessageAndReport(webContent, "目前無法查詢", "取得早鳥優惠查詢時段發生未預期的錯誤！");
            return -1;
        }
    }

    // Rounds the departure time down to its half-hour slot; hours 1-5 map to 06:00
    public static String getEarlyDiscountQueryTime(JieRailTrain goTrain) {
        // departureTime must be H:M text with numeric parts; a value without a colon, or with
        // non-digits, throws here uncaught.
        String[] timeSplit = goTrain.departureTime.split(":");
        int timeHour = Integer.parseInt(timeSplit[0]);
        int timeMinutes = Integer.parseInt(timeSplit[1]);

        // The hour text is kept as written, with no zero padding: "9:40" gives "9:30", "00:45"
        // gives "00:30", and "03:10" gives "06:00".
        String time = timeSplit[0];
        if (timeHour == 0) {
            if (timeMinutes < 30) time += ":00";
            else time += ":30";
        } else {
            if (timeHour < 6) time = "06:00";
            else if (timeMinutes < 30) time += ":00";
            else time += ":30";
        }

        return time;
    }

    /**
     * When verifyOrder returns false this method does nothing more. callback is only called when
     * no train is found or parsing fails; when trains are found, control passes to
     * JieRailSpicalTrainActivity and the current activity finishes.
     */
    public static void checkEarlyDiscountStatus(final JieUIWebContent webContent, JieRailOrder order, final JieHTML html, final JieCallback callback) {
        boolean canParse = JieRailOrderTHSRDAO.verifyOrder(webContent, order, html, callback);

        if (canParse) {
            try {
                ArrayList<JieRailTrain> trainArrayList = parseEarlyDiscountTrainList(order, html.data);
                if (trainArrayList.size() > 0) {
                    webContent.activity.openActivity(JieRailSpicalTrainActivity.class, order, trainArrayList);
                    webContent.activity.finish();
                } else {
                    //列車沒有早鳥優惠
                    order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                    order.message = "很抱歉，您查詢的時段目前沒有早鳥優惠。";
                    callback.onComplete(order);
                }
            } catch (Exception e) {
                //字串截取失敗
                JiePrint.print(e);
                // STATUS_CODE_FAIL_ASK_REPORT marks a parse error, while STATUS_CODE_FAIL_ASK_RETURN
                // marks a time with no discount.
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
                order.message = "查詢早鳥優惠票發生未預期的錯誤。";
                callback.onComplete(order);
            }
        }
    }

    /**
     * Each pass cuts the text from the next TrainGroup input to its </tr>. It keeps the row only
     * if it carries irs_ind_eb, reads the code after QueryCode"> and looks up the train by that
     * code. Codes with no known train are dropped, and the found train's status is set to the
     * row's discount label.
     */
    private static ArrayList<JieRailTrain> parseEarlyDiscountTrainList(JieRailOrder order, String htmlData) throws Exception {
        ArrayList<JieRailTrain> trainArrayList = new ArrayList<>();

        while (htmlData.contains("<input name=\"TrainQueryDataViewPanel:TrainGroup\"")) {
            JieRailTrain train = new JieRailTrain();

            String data = JieStringTools.substringAfterFromTo(htmlData, "<input name=\"TrainQueryDataViewPanel:TrainGroup\"", "</tr>");
            if (data.contains("irs_ind_eb")) {
                train.code = JieStringTools.substringAfterFromTo(data, "QueryCode\">", "<");

                JieRailTrain currentTrain = JieRailTrainTHSRDAO.getTrainByCode(train.code);

                if (currentTrain != null) {
                    currentTrain.status = JieRailOrderTHSRDAO.getDiscountTypeLabel(data);
                    trainArrayList.add(currentTrain);
                }
            }

            // Moves past the row just read; the loop ends when no TrainGroup input remains.
            htmlData = JieStringTools.substringAfterFrom(htmlData, data);
        }

        return trainArrayList;
    }
}
