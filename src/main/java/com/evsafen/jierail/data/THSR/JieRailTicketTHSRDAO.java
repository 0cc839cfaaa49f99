/*
 * Drives the booking site's order-history pages in a web view to cancel, check or display an
 * existing ticket. On the history search page, the ticket's personId and code go into rocId and
 * orderId and the form is submitted. Result pages have URLs containing wicket:interface. For
 * cancelling, such a page's HTML is requested under the CHECK_CANCEL_TICKET_STATUS tag, and
 * checkCancelTicketStatus steps through the cancel and confirmation buttons. checkTicketStatus
 * repeats the search in its own client only to mark expired tickets.
 */
package com.evsafen.jierail.data.THSR;

import android.webkit.WebView;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailWebTicketDetailActivity;
import com.evsafen.jierail.content.JieRailTicketDetailListContent;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieWebViewClient;
import com.evsafen.ui.vo.JieHTML;

public class JieRailTicketTHSRDAO {
    /**
     * Tag given to printHtml; checkCancelTicketStatus ignores HTML carrying any other tag.
     */
    private static String CHECK_CANCEL_TICKET_STATUS = "checkCancelTicketStatus";

    public static void openPayTicket(JieRailTicket ticket) {
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    public static void openCancelPayTicket(JieRailTicket ticket) {
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    /**
     * Only changes the loading message, by stage: the history URL means the search form is being
     * filled, and a wicket:interface URL means a cancel step is loading.
     */
    public static void setUpCancelTicketDataOnPageStarted(JieUIWebContent webContent, String url, JieRailTicket ticket) {
        if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
        } else if (url.contains("wicket:interface")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在取消訂票中", "請稍候");
        }
    }

    public static void setUpCancelTicketDataOnPageFinished(JieUIWebContent webContent, String url, JieRailTicket ticket) {

    }

    /**
     * Result pages are not scripted here; their HTML is requested under the tag so that
     * checkCancelTicketStatus can pick the next step.
     */
    public static void setUpCancelTicketDataOnProgressComplete(final JieUIWebContent webContent, final String url, JieRailTicket ticket) {
        if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rocId"), ticket.personId));
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("orderId"), ticket.code));
            webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
            webContent.runJavaScript();
        } else if (url.contains("wicket:interface")) webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
    }

    public static String getCancelTicketUrl() {
        return "https://irs.thsrc.com.tw/IMINT/?wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History";
    }

    /**
     * The checks run in a fixed order, so an error panel fails at once, and a page showing the
     * ticket code with a button gets that button clicked even if it also has the success text. The
     * click branches only run script and call neither response method.
     */
    public static void checkCancelTicketStatus(JieUIWebContent webContent, JieHTML html, JieRailTicket ticket, JieResponse cancelTicketResponse) {
        if (html.tag.equals(CHECK_CANCEL_TICKET_STATUS)) {
            if (html.data.contains("feedbackPanelERROR"))
                cancelTicketResponse.onFailure(parseCancelTicketMessage(html.data));
            else if (html.data.contains(ticket.code) && html.data.contains("TicketProcessButtonPanel:CancelSeatsButton")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("TicketProcessButtonPanel:CancelSeatsButton")));
                webContent.runJavaScript();
            } else if (html.data.contains(ticket.code) && html.data.contains("agree")) {
                webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("agree")));
                webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
                webContent.runJavaScript();
            } else if (html.data.contains("取消訂位成功"))
                cancelTicketResponse.onSuccess("您訂的車票已取消");
            else cancelTicketResponse.onFailure(parseCancelTicketMessage(html.data));
        }
    }

    /**
     * Returns the error span's text, reduced to 查無訂位紀錄 when it contains that phrase. The last
     * fallback in checkCancelTicketStatus is reached only when feedbackPanelERROR is absent, so it
     * always gets 無法取消訂票.
     */
    private static String parseCancelTicketMessage(String result) {
        String message = "查無訂位紀錄";

        if (result.contains("class=\"feedbackPanelERROR\">")) {
            message = JieStringTools.substringAfterFromTo(result, "class=\"feedbackPanelERROR\">", "</span>");
            if (message.contains("查無訂位紀錄")) message = "查無訂位紀錄";
        } else {
            message = "無法取消訂票";
        }

        return message;
    }

    /**
     * Changes the list entry in one case only: a wicket:interface page containing 查無訂位紀錄 sets
     * status to 已過期 and calls update. Any other page leaves the entry alone. Exceptions, such as a
     * return object that is not JieHTML, are only printed.
     */
    public static void checkTicketStatus(final JieRailTicketDetailListContent ticketDetailListContent, final JieRailTicket ticket) {
        JieWebViewClient webViewClient = new JieWebViewClient() {
            private static final String CHECK_TICKET_STATUS = "checkTicketStatus";

            @Override
            protected void onPageStarted(WebView view, String url) {
                JiePrint.print(url);
            }

            @Override
            protected void onProgressComplete(WebView view, String url) {
                super.onProgressComplete(view, url);
                JiePrint.print(url);
                if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
                    addJavaScript(setElementValue(getElementById("rocId"), ticket.personId));
                    addJavaScript(setElementValue(getElementByName("orderId"), ticket.code));
                    addJavaScript(clickElement(getElementByName("SubmitButton")));
                    runJavaScript();
                } else if (url.contains("wicket:interface")) printHtml(CHECK_TICKET_STATUS, url);
            }

            @Override
            protected void onPageFinished(WebView view, String url) {

            }

            @Override
            protected boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        };
        webViewClient.loadUrl(getCancelTicketUrl());

        webViewClient.addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                try {
                    JieHTML html = (JieHTML) returnObject;
                    JiePrint.print(html.url);

                    String status = "";

                    if (html.url.contains("wicket:interface") && html.data.contains("查無訂位紀錄"))
                        status = "已過期";

                    if (!status.equals("")) {
                        ticketDetailListContent.status = status;
                        ticketDetailListContent.update();
                    }
                } catch (Exception e) {
                    JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * On any URL other than the history page nothing is queued, but runJavaScript still runs. Its
     * completion hides the default layout and closes loading, so the loading view is removed only
     * after a page past the search form has finished.
     */
    public static void setUpWebTicketOnProgressComplete(final JieUIWebContent webContent, final String url, JieRailTicket ticket) {
        if (url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rocId"), ticket.personId));
            webContent.addJavaScript(webContent.setElementValue(webContent.getElementByName("orderId"), ticket.code));
            webContent.addJavaScript(webContent.clickElement(webContent.getElementByName("SubmitButton")));
        } else if (url.contains("wicket:interface")) {

        }
        webContent.runJavaScript(new JieCallback() {
            @Override
            public void onComplete(Object returnObject, JiePassObject passObject) {
                if (!url.contains("wicket:bookmarkablePage=:tw.com.mitac.webapp.thsr.viewer.History")) {
                    webContent.hideDefaultLayout();
                    webContent.activity.closeLoading();
                }
            }
        });
    }
}
