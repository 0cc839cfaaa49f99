/*
 * Drives the railway booking site inside an embedded web view so a stored ticket can be shown or
 * cancelled, and separately polls a booking's status over plain HTTP to update a list item. The
 * web view's page-started, progress-complete and page-finished callbacks pass the current URL
 * here, and the URL substring picks the stage. Each stage queues JavaScript through addJavaScript,
 * then runs it with runJavaScript. When a tagged printHtml is requested, the page HTML comes back
 * as a JieHTML whose tag the check methods branch on. The isAlreadyTryLogin flag on the content
 * object carries progress between stages, and the static JieRailTicketDAO.openTRAModifyMode flag
 * is used once and then cleared.
 */
package com.evsafen.rail.data.tra;

import com.evsafen.rail.activity.JieRailWebTicketDetailActivity;
import com.evsafen.rail.content.JieRailCancelWebContent;
import com.evsafen.rail.content.JieRailTicketDetailListContent;
import com.evsafen.rail.content.JieRailWebTicketDetailContent;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

import java.util.HashMap;

/*
    台鐵訂票詳細資訊類別
 */
public class JieRailTicketTRADAO {
    /**
     * Tags handed to printHtml and compared with html.tag in the check methods, so they know which
     * stage captured the HTML.
     */
    private static final String CHECK_LOGIN_STATUS = "checkLoginStatus", CHECK_CANCEL_TICKET_STATUS = "checkCancelTicketStatus";

    /**
     * Warns that three uncollected bookings within one month bring a one-month suspension, and
     * asks users to collect or cancel in time.
     */
    public static final String ticketAlertMessage = "請注意：若您在1個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";


    /**
     * Opens the same detail activity as openCancelPayTicket, passing the ticket along.
     */
    public static void openPayTicket(JieRailTicket ticket) {

        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    public static void openCancelPayTicket(JieRailTicket ticket) {

        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    /**
     * Entry page of the cancel flow; the stage checks below match its "tip115/query" part.
     */
    public static String getCancelTicketUrl() {

        return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query";
    }

    /**
     * Picks the loading message by URL stage; a URL matching none of the three substrings leaves
     * the layout as it is.
     */
    public static void setUpCancelTicketDataOnPageStarted(JieUIWebContent webContent, String url, final JieRailTicket ticket) {

        if (url.contains("tip115/query")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
        } else if (url.contains("mobile/queryHistory")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在取消訂票中", "請稍候");
        } else if (url.contains("complete")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "已取消訂票", "請稍候");
        }
    }

    /**
     * On the first visit to the query page, this fills and submits the form, then captures the
     * HTML for the login check. A later return to the query page means the submission did not get
     * through, so the cancel is reported as failed. The history and completion pages capture HTML
     * for checkCancelTicketStatus.
     */
    public static void setUpCancelTicketDataOnProgressComplete(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {

        final JieRailCancelWebContent cancelWebContent = (JieRailCancelWebContent) webContent;

        if (url.contains("tip115/query")) {
            if (!cancelWebContent.isAlreadyTryLogin) {
                setUpWebTicket(webContent, ticket);
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        webContent.printHtml(CHECK_LOGIN_STATUS, url);
                    }
                });
            } else cancelWebContent.cancelTicketResponse.onFailure("無法取消訂票");
        } else if (url.contains("mobile/queryHistory")) {
            // Marks that the query already succeeded, so any later load of the query page counts
            // as failure.
            cancelWebContent.isAlreadyTryLogin = true;
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
        } else if (url.contains("complete")) {
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
        }
    }

    /**
     * Reports failure once the query page has finished loading again after the flag was set.
     */
    public static void setUpCancelTicketDataOnPageFinished(JieUIWebContent webContent, String url, final JieRailTicket ticket) {

        final JieRailCancelWebContent cancelWebContent = (JieRailCancelWebContent) webContent;

        if (url.contains("tip115/query")) {
            if (cancelWebContent.isAlreadyTryLogin) {
                cancelWebContent.cancelTicketResponse.onFailure("無法取消訂票");
            }
        }
    }

    /**
     * Handles HTML captured by the cancel flow, choosing the branch by the tag set in
     * setUpCancelTicketDataOnProgressComplete.
     */
    public static void checkCancelTicketStatus(final JieUIWebContent webContent, JieHTML html, final JieRailTicket ticket, final JieResponse cancelTicketResponse) {

        final JieRailCancelWebContent cancelWebContent = (JieRailCancelWebContent) webContent;

        if (html.tag.equals(CHECK_LOGIN_STATUS)) {
            // A page saying there is no booking record or the date breaks the rules only sets the
            // flag. The next query-page callback then reports the failure.
            if (html.data.contains("無訂票記錄") || html.data.contains("日期不符合規定")) {
                cancelWebContent.isAlreadyTryLogin = true;
            } else if (html.data.contains("輸入資料有誤")) {
                // The page says the input was wrong, so the fill and submit are queued again. They
                // run without a callback, so no new login-status capture follows.
                JiePrint.print("查詢失敗，再重試一次...");
                setUpWebTicket(webContent, ticket);
                webContent.runJavaScript();
            }
        } else if (html.tag.equals(CHECK_CANCEL_TICKET_STATUS)) {
            if (html.url.contains("mobile/queryHistory")) {

                // A booking already shown as cancelled succeeds at once, without clicking
                // anything.
                if (html.data.contains("已取消")) {
                    JiePrint.print("原本就取消");
                    cancelTicketResponse.onSuccess("您訂的車票已取消");
                } else {

                    // Clicks the default-style button, and only after that script finishes clicks
                    // the primary one. The second click depends on the first having run.
                    webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-default btn-block")));
                    webContent.runJavaScript(new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {

                            webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-wide")));
                            webContent.runJavaScript();
                        }
                    });
                }
            } else if (html.url.contains("complete")) {
                // The completion page decides the result by whether it shows the cancelled text.
                if (html.data.contains("已取消")) {
                    cancelTicketResponse.onSuccess("您訂的車票已取消");
                } else cancelTicketResponse.onFailure("無法取消訂票");
            }
        }
    }

    /**
     * Queries the booking history with a direct form POST rather than through the web view. It
     * sends the person id as pid and the ticket code as recNo, with the query method set to order
     * number.
     */
    public static void checkTicketStatus(final JieRailTicketDetailListContent ticketDetailListContent, final JieRailTicket ticket) {

        HashMap<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put("Host", "tip.railway.gov.tw");
        httpHeaders.put("Origin", "https://tip.railway.gov.tw");
        httpHeaders.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query");
        httpHeaders.put("Upgrade-Insecure-Requests", "1");

        HashMap<String, String> httpBodyData = new HashMap<>();
        httpBodyData.put("_csrf", "a67596b1-4152-4d9d-a7a4-01e4ff5c117d");
        httpBodyData.put("custIdTypeEnum", "PERSON_ID");
        httpBodyData.put("pid", ticket.personId);
        httpBodyData.put("queryMethod", "ORD_NO");
        httpBodyData.put("recNo", ticket.code);

        JieHttpClient.post("https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/queryHistory", httpHeaders, httpBodyData, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {

                try {
                    // Status defaults to collected. Cancelled is tested before overdue, so a page
                    // with both texts yields cancelled. Trace: the response has the code and the
                    // overdue-unpaid text, so the status is overdue and the list item updates. It
                    // has the code but none of the three texts, so the status is empty and nothing
                    // changes. It lacks the code, so nothing changes.
                    String ticketStatus = "已取票", responseData = data.toString();

                    if (responseData.contains(ticket.code)) {

                        if (responseData.contains("已取消")) {
                            ticketStatus = "已取消";
                        } else if (responseData.contains("逾期未付款")) {
                            ticketStatus = "已逾期";
                        } else if (responseData.contains("已取票")) {
                        } else {
                            ticketStatus = "";
                        }

                        if (!ticketStatus.equals("")) {
                            ticketDetailListContent.status = ticketStatus;
                            ticketDetailListContent.update();
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while reading the response, such as toString on a null body,
                    // is only printed.
                    JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + ex.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + message);
            }
        });
    }

    /**
     * Once the flag is set, the page is not processed again and the not-found screen is shown
     * instead.
     */
    public static void setUpWebTicketOnProgressComplete(final JieUIWebContent webContent, final String url, JieRailTicket ticket) {

        if (!((JieRailWebTicketDetailContent) webContent).isAlreadyTryLogin) {

            setUpWebTicketHeaderAndFooter(webContent, ticket);

            if (url.contains("tip115/query")) {
                // A ticket whose code is the online-booking-record text has no record number, so
                // the query uses ride date and stations.
                if (ticket.code.equals("線上訂票紀錄")) setUpQueryWebTicket(webContent, ticket);
                else setUpWebTicket(webContent, ticket);
            } else if (url.contains("mobile/queryHistory")) {
                if (ticket.code.equals("線上訂票紀錄")) {
                    // For such a ticket, the small inverse-style button on the history page is
                    // hidden.
                    webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("btn btn-inverse btn-sm")));
                } else if (JieRailTicketDAO.openTRAModifyMode) {
                    // The flag is cleared before clicking modify, so the modify click happens for
                    // one history load only.
                    JieRailTicketDAO.openTRAModifyMode = false;
                    webContent.addJavaScript(webContent.clickElement(webContent.getElementById("modify")));
                }
            }

            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {

                    // The query page still needs the login check. Any other page is ready, so the
                    // default layout and loading indicator are removed.
                    if (url.contains("tip115/query")) webContent.printHtml(CHECK_LOGIN_STATUS, url);
                    else {
                        webContent.hideDefaultLayout();
                        webContent.activity.closeLoading();
                    }
                }
            });
        } else closeWebTicket(webContent);
    }

    /**
     * Checks the captured query-page HTML in the detail flow. It either shows the not-found screen
     * or retries the fill and submit once more per wrong-input page.
     */
    public static void checkWebTicketLoginStatus(JieUIWebContent webContent, JieHTML html, JieRailTicket ticket) {

        JieRailWebTicketDetailContent webTicketContent = (JieRailWebTicketDetailContent) webContent;

        if (html.tag.equals(CHECK_LOGIN_STATUS)) {
            if (html.data.contains("無訂票記錄") || html.data.contains("日期不符合規定")) {
                webTicketContent.isAlreadyTryLogin = true;
                closeWebTicket(webContent);
            } else if (html.data.contains("輸入資料有誤")) {
                JiePrint.print("查詢失敗，再重試一次...");
                setUpWebTicketHeaderAndFooter(webContent, ticket);
                if (ticket.code.equals("線上訂票紀錄")) setUpQueryWebTicket(webContent, ticket);
                else setUpWebTicket(webContent, ticket);
                webContent.runJavaScript();
            }
        }
    }

    /**
     * Hides the site header and footer, moves the wrapper to the top and restyles the container.
     * The page then fills the view without margin and scrolls.
     */
    private static void setUpWebTicketHeaderAndFooter(JieUIWebContent webContent, JieRailTicket ticket) {

        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("header")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("footer")));
        webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementById("wrapper")));
        webContent.addJavaScript(webContent.getElementByClassName("container-fluid") + ".style=\"margin-top: 0px; overflow: scroll;\";");
    }

    /**
     * Fills person id and record number, then clicks the submit button; the scripts run in the
     * order they are queued.
     */
    private static void setUpWebTicket(JieUIWebContent webContent, JieRailTicket ticket) {

        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("pid"), ticket.personId));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("recNo"), ticket.code));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block mvh")));
    }

    /**
     * by_info_btn is clicked before the ride fields are filled. Station values are built as id, a
     * dash, then name, so station id 1000 named X gives "1000-X".
     */
    private static void setUpQueryWebTicket(JieUIWebContent webContent, JieRailTicket ticket) {

        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("pid"), ticket.personId));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementById("by_info_btn")));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rideDate"), ticket.getGoTrain().date));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("startStation"), ticket.getFromStation().id + "-" + ticket.getFromStation().name));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("endStation"), ticket.getToStation().id + "-" + ticket.getToStation().name));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block mvh")));
    }

    /**
     * Shows a not-found error whose button finishes the activity, and closes loading right away
     * rather than waiting for the button.
     */
    private static void closeWebTicket(final JieUIWebContent webContent) {

        webContent.showErrorDefaultLayout("查無訂票記錄", "返回");
        webContent.enableDefaultLayoutDescButton(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {

                webContent.activity.finish();
            }
        });
        webContent.activity.closeLoading();
    }
}
