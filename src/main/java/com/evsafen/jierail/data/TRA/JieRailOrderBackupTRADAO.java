/*
 * Fills and reads a railway booking web page shown in a JieUIWebContent.
 * checkOrderBookingFormOneWay first asks checkOrderBookingFormError whether the page reports a
 * date error, which it only checks once JieRailOrderTRADAO.orderPhase is 1. If there is no error,
 * it queues JavaScript that trims the page and fills the form, runs it, and then sets orderPhase
 * to 1. checkOrderStatusResult reads the result page, builds a ticket through parseTicket from the
 * unfinished ticket held in JieRailOrderTRADAO, stores it, and reports a status through the
 * callback. For round trips, a booked outbound leg opens a new activity to book the return leg.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

//台鐵預約
public class JieRailOrderBackupTRADAO
{
    public static final String CHECK_ORDER_BOOKING_FORM_BACKUP = "checkOrderBookingFormBackup";
    public static final String CHECK_ORDER_STATUS_RESULT_BACKUP = "checkOrderStatusResultBackup";

    public static void checkOrderBookingFormOneWay(final JieUIWebContent webContent , JieRailOrder order , JieHTML html, JieCallback callback)
    {
        // ok is true only when checkOrderBookingFormError has already reported a date that is not
        // yet open; the form is filled only when it is false.
        boolean ok = checkOrderBookingFormError(webContent , order, html, callback);
        if(ok == false)
        {
            // Stays null only if every field name is found; each missing field overwrites it, so
            // only the last missing field's message is shown, while scripts for the fields that
            // were found are still queued.
            String errorMessage = null;
            // These calls only queue scripts that hide the page's header, content and footer and
            // move queryForm to the top; nothing runs until runJavaScript.
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("bottom-border")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("content")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("bg-dark footerFrag")));
            webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementByName("queryForm")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("tabContent")));

            //設定搜尋條件
            String fromStationId = order.getFromStation().id;
            String toStationId = order.getToStation().id;

            //設定出發車站
            if(html.data.contains("ticketOrderParamList[0].startStation"))
            {
                // Each field is set only when its name appears in the raw page HTML, which is a
                // plain text search over html.data.
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].startStation"), fromStationId));
            }
            else
            {
                errorMessage = "設定出發車站發生未預期的錯誤！";
            }

            //設定到達車站
            if(html.data.contains("ticketOrderParamList[0].endStation"))
            {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].endStation"), toStationId));
            }
            else
            {
                errorMessage = "設定到達車站發生未預期的錯誤！";
            }

            //設定出發日期
            if(html.data.contains("ticketOrderParamList[0].rideDate"))
            {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].rideDate"), order.getGoTrain().date));
            }
            else
            {
                errorMessage = "設定出發日期發生未預期的錯誤！";
            }

            //設定車次編號
            if(html.data.contains("ticketOrderParamList[0].trainNoList[0]"))
            {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("ticketOrderParamList[0].trainNoList[0]"), order.getGoTrain().code));
            }
            else
            {
                errorMessage = "設定車次編號發生未預期的錯誤！";
            }

            //設定身分證字號
            if(html.data.contains("pid"))
            {
                webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("pid"), order.personId));
            }
            else
            {
                errorMessage = "設定身分證字號發生未預期的錯誤！";
            }

            //設定訂票張數
            if(html.data.contains("ticketOrderParamList[0].normalQty"))
            {
                // The quantity is chosen by option index rather than by value, so ticketCount is
                // taken as the position in the select.
                webContent.addJavaScript(webContent.setElementSelectedIndex(webContent.getElementByName("ticketOrderParamList[0].normalQty"), order.ticketCount));
            }
            else
            {
                errorMessage = "設定訂票張數發生未預期的錯誤！";
            }

            if(errorMessage == null)
            {
                // Runs all queued scripts, and the callback receives their combined boolean
                // result.
                webContent.runJavaScript(new JieCallback()
                {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject)
                    {
                        // The cast assumes data is a Boolean, and a null value would throw while
                        // unboxing.
                        boolean ok = (boolean)data;

                        JiePrint.print("設定訂票資料結果：" + ok);

                        if(ok == false)
                        {
                            JieRailOrderTRADAO.showErrorMessageAndReport(webContent,"目前無法訂票","設定訂票資料發生未預期的錯誤！");
                        }
                        else
                        {
                            webContent.activity.closeLoading();
                            // Closes the loading overlay and hides the default layout so the
                            // filled page is visible; phase 1 then makes the next page load go
                            // through the date-error check.
                            webContent.hideDefaultLayout();

                            //完成
                            JieRailOrderTRADAO.orderPhase = 1;
                        }
                    }
                });
            }
            else
            {
                // If any field is missing, none of the queued scripts are run and the error is
                // reported instead.
                JieRailOrderTRADAO.showErrorMessageAndReport(webContent,"目前無法訂票", errorMessage);
            }
        }
    }

    /**
     * Returns true only when it has already finished the order itself: the status and message are
     * set, the callback is called, and the default layout is restored.
     */
    private static boolean checkOrderBookingFormError(JieUIWebContent webContent , JieRailOrder order , JieHTML html, JieCallback callback)
    {
        boolean isError = false;
        if(JieRailOrderTRADAO.orderPhase == 1)
        {
            if(html.data.contains("日期格式錯誤"))
            {
                isError = true;
                order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN;
                order.message = "日期尚未開放訂票";
                // Status codes used here: STATUS_CODE_FAIL_ASK_RETURN means the date is not open
                // yet, STATUS_CODE_SUCCESS means a ticket was booked, STATUS_CODE_FAIL_ASK_RETRY
                // means no ticket, and STATUS_CODE_FAIL_ASK_REPORT means an exception.
                callback.onComplete(order);
                // Undoes hideDefaultLayout from the fill step so the app's own screen shows again.
                webContent.showDefaultLayout();
            }
        }
        // While orderPhase is not 1 this is always false, so the first page load always goes on to
        // fill the form.
        return isError;
    }

    //查看訂票結果
    public static void checkOrderStatusResult(final JieUIWebContent webContent , final JieRailOrder order , JieHTML html, JieCallback callback)
    {
        try
        {
            // Two exact mode strings are handled: one-way, and round trip. A mode matching neither
            // reaches the end without calling the callback.
            if(order.orderMode.equals("訂單程車票"))
            {
                if(html.data.contains("訂票成功"))
                {
                    //訂到車票
                    JieRailTicket ticket = parseTicket(html.data , order);
                    // The ticket is stored before the status is set, so an exception from parsing
                    // or insertion reaches the catch below and is reported as
                    // STATUS_CODE_FAIL_ASK_REPORT.
                    JieRailTicketDAO.insertTicket(ticket);

                    order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                    order.message = "已幫您訂到車票。";

                    callback.onComplete(order);
                }
                else
                {
                    order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                    order.message = "目前沒有車票可以預訂。";

                    // The generic no-ticket message is the default, and at most one specific page
                    // message replaces it; the quota text wins if both appear.
                    if(html.data.contains("超過每人乘車日允許訂票張數"))
                    {
                        order.message = "超過每人乘車日允許訂票張數";
                    }
                    else if(html.data.contains("該區間剩餘座位不足"))
                    {
                        order.message = "該區間剩餘座位不足";
                    }

                    callback.onComplete(order);
                }
            }
            else if(order.orderMode.equals("訂來回車票"))
            {
                if(html.data.contains("訂票成功"))
                {
                    //訂到車票
                    JieRailTicket ticket = parseTicket(html.data , order);
                    JieRailTicketDAO.insertTicket(ticket);

                    // orderGoBack 0 is the outbound leg and 1 is the return leg. An outbound
                    // success shows an alert instead of calling the callback.
                    if(order.orderGoBack == 0)
                    {
                        //詢問是否要繼續訂返程
                        JieAlert.show("訂票成功", "已幫您訂到去程車票。" , null , "按此繼續訂購返程車票", new JieCallback()
                        {
                            @Override
                            public void onComplete(Object data, JiePassObject passObject)
                            {
                                // The return order swaps the from and to stations and the go and
                                // back trains, so the same booking path books the return leg.
                                JieRailOrder newOrder = new JieRailOrder(order.orderMode, order.getToStation(), order.getFromStation(), order.getBackTrain(), order.getGoTrain(), order.personId, order.phoneNumber, order.ticketCount , order.prefSeat);
                                newOrder.orderGoBack = 1;// 改成定票返程
                                webContent.activity.openActivity(JieRailOrderActivity.class , newOrder);
                                // The current activity is closed so that only the new return-leg
                                // booking screen remains.
                                webContent.activity.finish();
                            }
                        });
                    }
                    else if(order.orderGoBack == 1)
                    {
                        order.statusCode = JieRailOrder.STATUS_CODE_SUCCESS;
                        order.message = "已幫您訂到返程車票。";

                        callback.onComplete(order);
                    }
                }
                else
                {
                    if(order.orderGoBack == 0)
                    {
                        order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                        order.message = "目前去程沒有車票可以預訂。";

                        callback.onComplete(order);
                    }
                    else if(order.orderGoBack == 1)
                    {
                        order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY;
                        order.message = "目前返程沒有車票可以預訂。";

                        callback.onComplete(order);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from parsing, ticket insertion and the success-path callback all land
            // here.
            JiePrint.print(e);

            order.statusCode = JieRailOrder.STATUS_CODE_FAIL_ASK_REPORT;
            order.message = "訂票發生未預期的錯誤。";

            callback.onComplete(order);
        }
    }

    /**
     * Starts from the unfinished ticket and clears it from JieRailOrderTRADAO before parsing. If
     * extraction throws, the error is printed and that earlier ticket is returned unchanged.
     */
    private static JieRailTicket parseTicket(String result , JieRailOrder order) throws Exception
    {
        JieRailTicket ticket = JieRailOrderTRADAO.unfinishTicket;
        JieRailOrderTRADAO.removeUnfinishTicket();

        try
        {
            //台鐵 格式化去掉票證代號空白
            String code =  JieStringTools.substringAfterFromTo(result , "訂票代碼" , "</span>").replace(" ","").replace("<span>","");
            // The code is the slice after "訂票代碼" up to the next "</span>", with spaces and
            // "<span>" removed, then decoded from HTML.
            code = JieStringTools.fromHtml(code);

            JiePrint.print("訂票代碼：" + code);

            // Concatenating with "" turns the result into a String.
            String payTime = "" + getTicketPayTime(result);

            ticket = new JieRailTicket("TRA" , code, payTime, order);
        }
        catch (Exception e)
        {
            JiePrint.print(e);
        }

        return ticket;
    }

    /**
     * Returns "" if extraction fails. Otherwise it removes line breaks and the two fixed phrases,
     * and wraps the rest as "<br>(...)"; for example, "A利用個人訂票紀錄查詢/取消訂票/網路付款B" becomes "<br>(AB)".
     */
    private static String getTicketPayTime(String result)
    {
        String timeText = "";

        try
        {
            timeText = JieStringTools.substringAfterFromTo(result, "訂票成功！" , "</span>");
            timeText = JieStringTools.fromHtml(timeText);
            timeText = JieStringTools.removeAllNextLine(timeText);
            timeText = "<br>(" + timeText.replace("利用", "").replace("個人訂票紀錄查詢/取消訂票/網路付款","") + ")";
            JiePrint.print(timeText);
        }
        catch (Exception e)
        {
            JiePrint.print(e);
        }

        return timeText;
    }
}
