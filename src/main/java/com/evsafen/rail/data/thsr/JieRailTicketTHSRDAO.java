/*
 * Drives an embedded page of the rail booking site to view or cancel a web ticket. For cancelling,
 * the page-started hook shows a waiting layout and the progress-complete hook fills in the
 * ticket's ID and booking code and hides the page's own form. The page-finished hook then enables
 * the activity's input, and sendOrder submits the security code typed there. Later pages are
 * captured as HTML tagged CHECK_CANCEL_TICKET_STATUS, and checkCancelTicketStatus steps through
 * the cancel link, agreement and submit until the booking is cancelled or an error reaches the
 * JieResponse.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.activity.JieRailCancelActivity;
import com.evsafen.rail.activity.JieRailWebTicketDetailActivity;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.vo.JieHTML;

/**
 * 高鐵網頁票
 */

public class JieRailTicketTHSRDAO {

    /**
     * Tag given to printHtml for post-submit pages; checkCancelTicketStatus ignores HTML carrying
     * any other tag.
     */
    private static final String CHECK_CANCEL_TICKET_STATUS = "checkCancelTicketStatus";

    /**
     * 打開網頁票明細畫面
     *
     * @param ticket
     */
    public static void openPayTicket(JieRailTicket ticket) {
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    /**
     * 打開取消付款網頁票
     *
     * @param ticket
     */
    public static void openCancelPayTicket(JieRailTicket ticket) {
        // Opens the same detail activity as openPayTicket, handing the ticket over as its
        // argument.
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    public static String getCancelTicketUrl() {
        // Entry page of the cancel flow; the setUp methods recognise this first step by the same
        // bookmarkablePage marker.
        return "https://irs.thsrc.com.tw/IMINT/?wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History";
    }

    /**
     * 設定取消網頁內容開始時的畫面
     *
     * @param webContent
     * @param webUrl
     * @param ticket
     */
    public static void setUpCancelTicketDataOnPageStarted(final JieUIWebContent webContent, String webUrl, final JieRailTicket ticket) {
        // The history-page marker means the lookup form is loading, and any wicket:interface URL
        // is a page reached after submitting. Other URLs leave the layout as it is.
        if (webUrl.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
        } else if (webUrl.contains("wicket:interface")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在取消訂票中", "請稍候");
        }
    }

    /**
     * 設定取消網頁票內容結束時的動作
     *
     * @param webContent
     */
    public static void setUpCancelTicketDataOnProgressComplete(final JieUIWebContent webContent, String webUrl, final JieRailTicket ticket) {
        if (webUrl.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            // Pre-fills the ID and booking code from the ticket and hides the site's header,
            // footer, form fields and submit button. The user then only types the security code
            // into the activity's header, and sendOrder submits it.
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rocId"), ticket.personId));
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("orderId"), ticket.code));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByTagName("header")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByTagName("footer")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementById("securityCode")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByName("SubmitButton")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("section-description")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("section-title")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-margin form-field-id")));
            webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("uk-margin form-field-pnr")));
            // Queued scripts run together here; loading and the placeholder layout are removed
            // only after they ran, so the raw form is never shown.
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object returnValue, JiePassObject passObject) {
                    webContent.activity.closeLoading();
                    webContent.hideDefaultLayout();
                }
            });
        } else if (webUrl.contains("wicket:interface")) {
            // Every post-submit page is captured for checkCancelTicketStatus, which may click
            // further and so come back here with the next page.
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, webUrl);
        }
    }

    /**
     * 設定取消網頁票內容結束時的動作
     *
     * @param webContent
     */
    public static void setUpCancelTicketDataOnPageFinished(final JieUIWebContent webContent, String webUrl, final JieRailTicket ticket) {
        // Input is enabled only once the lookup page has finished; the cast requires the hosting
        // activity to be a JieRailCancelActivity.
        if (webUrl.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            ((JieRailCancelActivity) webContent.activity).orderHeaderContent.enableInput();
        }
    }

    /**
     * 送出訂票資料
     */
    public static void sendOrder(final JieUIWebContent webContent, String securityCode) {
        // Expects the lookup page to be loaded, since it fills and clicks that page's hidden
        // fields. Afterwards input stays disabled and loading is shown until the next page is
        // handled.
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("securityCode"), securityCode));
        //點擊送出
        webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object returnValue, JiePassObject passObject) {
                ((JieRailCancelActivity) webContent.activity).orderHeaderContent.disableInput();
                webContent.activity.showLoading();
                webContent.showDefaultLayout();
            }
        });
    }

    /**
     * 取消訂票最後驗證
     *
     * @param webContent
     * @param html
     * @param ticket
     * @param response
     */
    public static void checkCancelTicketStatus(final JieUIWebContent webContent, JieHTML html, final JieRailTicket ticket, JieResponse response) {
        if (html.tag.equals(CHECK_CANCEL_TICKET_STATUS)) {
            // A site error panel fails at once, with its text as the message.
            if (html.data.contains("feedbackPanelERROR")) {
                String message = parseCancelTicketMessage(html.data);
                response.onFailure(message);
            } else {
                // The booking's code plus a cancel link marks the result list, so the link is
                // clicked. The resulting page is captured again and handled by this method, which
                // repeats for the agreement page and ends at the success page.
                if (html.data.contains(ticket.code) && html.data.contains("取消訂位</a>")) {
                    // Chunk 0 is the text before the first link, so chunk i holds the i-th link.
                    // If the cancel link is in chunk 3, getElementsByTagName gets index 2.
                    String[] strings = html.data.split("<a href=");
                    int index = -1;
                    for (int i = 0; i < strings.length; i++) {
                        if (strings[i].contains("取消訂位</a>")) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        index = index - 1;
                        webContent.addJavaScript(webContent.clickElement(webContent.getElementsByTagName("a", index)));
                        webContent.runJavaScript();
                    } else {
                        // Whichever button is chosen, the activity finishes; a return value of 1
                        // first opens the error report.
                        JieAlert.show("無法取消訂票", "發生未預期錯誤",
                                "返回", "回報錯誤", new JieCallback() {
                                    @Override
                                    public void onComplete(Object returnValue, JiePassObject passObject) {
                                        if (webContent.activity.getInt(returnValue) == 1) {
                                            EvsaFenTools.openReport();
                                        }
                                        webContent.activity.finish();
                                    }
                                });
                    }
                } else if (html.data.contains(ticket.code) && html.data.contains("agree")) {
                    // Confirmation page: ticks the agreement, then submits it.
                    webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("agree")));
                    webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
                    webContent.runJavaScript();
                } else if (html.data.contains("取消訂位成功")) {
                    // Only the success text counts as cancelled; it is checked after the pages
                    // that carry the booking code.
                    response.onSuccess("您訂的車票已取消");
                } else {
                    // Any other page fails; without an error panel the message falls back to
                    // 無法取消訂票.
                    String message = parseCancelTicketMessage(html.data);
                    response.onFailure(message);
                }
            }
        }
    }

    private static String parseCancelTicketMessage(String data) {
        // Takes the text from the error span up to its closing tag and decodes the HTML. Any
        // message mentioning 查無訂位紀錄 is reduced to exactly that phrase.
        String message = "";
        if (data.contains("class=\"feedbackPanelERROR\">")) {
            message = JieStringTools.fromHtml(JieStringTools.substringAfterFromTo(data, "class=\"feedbackPanelERROR\">", "</span>"));
            if (message.contains("查無訂位紀錄")) {
                message = "查無訂位紀錄";
            }
        } else {
            message = "無法取消訂票";
        }
        return message;
    }

    /**
     * Viewing flow: fills the ID and booking code on the lookup page without hiding anything. On
     * every URL it runs the queue and removes loading, even when nothing was queued.
     */
    public static void setUpWebTicketOnProgressComplete(final JieUIWebContent webContent, String webUrl, final JieRailTicket ticket) {
        if (webUrl.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rocId"), ticket.personId));
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("orderId"), ticket.code));
        } else if (webUrl.contains("wicket:interface")) {

        }

        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object returnValue, JiePassObject passObject) {
                webContent.hideDefaultLayout();
                webContent.activity.closeLoading();
            }
        });

    }


}
