/*
 * Drives an embedded web page that looks up or cancels a rail booking. It queues JavaScript that
 * fills the page's query form with the ticket's person id and booking code, then reads the
 * resulting HTML back through printHtml tags to choose the next step. Page callbacks branch on URL
 * fragments: the query page, the history page and the completion page. The isAlreadyTryLogin flag
 * on the content object is shared between calls. Once it is set, a later return to the query page
 * is treated as a failure or as no record, rather than as a reason to submit the form again.
 * checkTicketStatus skips the web view: it posts the same query over HTTP and updates a list row's
 * status from the reply.
 */
package com.evsafen.jierail.data.TRA;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailWebTicketDetailActivity;
import com.evsafen.jierail.content.JieRailCancelWebContent;
import com.evsafen.jierail.content.JieRailTicketDetailListContent;
import com.evsafen.jierail.content.JieRailWebTicketDetailContent;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieHttpClient;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

import java.util.HashMap;

public class JieRailTicketTRADAO {

    /**
     * Tags passed to printHtml and compared against html.tag in the status checkers, so each HTML
     * dump is routed to the right check.
     */
    private static String CHECK_LOGIN_STATUS = "checkLoginStatus";
    private static String CHECK_CANCEL_TICKET_STATUS = "checkCancelTicketStatus";
    public static final String ticketAlertMessage = "請注意：若您在3個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";

    /**
     * This method and openCancelPayTicket both open the same detail activity with the ticket as
     * payload.
     */
    public static void openPayTicket(final JieRailTicket ticket) {
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    public static void openCancelPayTicket(final JieRailTicket ticket) {
        JieActivity.currentActivity.openActivity(JieRailWebTicketDetailActivity.class, ticket);
    }

    /**
     * Only changes the loading overlay's text for the stage shown by the URL. A URL matching none
     * of the three fragments leaves the overlay as it is.
     */
    public static void setUpCancelTicketDataOnPageStarted(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        if (url.contains("tip115/query")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在設定訂票資訊中", "請稍候");
        } else if (url.contains("mobile/queryHistory")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "正在取消訂票中", "請稍候");
        } else if (url.contains("complete")) {
            webContent.updateDefaultLayout(R.drawable.ic_train, "已取消訂票", "請稍候");
        }
    }

    public static void setUpCancelTicketDataOnProgressComplete(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        // The cast requires the cancel flow to run inside a JieRailCancelWebContent; any other
        // content type throws ClassCastException.
        JieRailCancelWebContent content = (JieRailCancelWebContent) webContent;
        if (url.contains("tip115/query")) {
            // On the first visit, fill and submit the form, then dump the page under
            // CHECK_LOGIN_STATUS once the script has run. Reaching the query page again after the
            // flag is set means the site sent the user back, which is reported as a failure.
            if (!content.isAlreadyTryLogin) {
                setUpWebTicket(webContent, ticket);
                webContent.runJavaScript(new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        webContent.printHtml(CHECK_LOGIN_STATUS, url);
                    }
                });
            } else {
                content.cancelTicketResponse.onFailure("無法取消訂票");
            }
        } else if (url.contains("mobile/queryHistory")) {
            // Reaching the history page sets the flag, so any later return to the query page fails
            // instead of resubmitting in a loop.
            content.isAlreadyTryLogin = true;
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
        } else if (url.contains("complete")) {
            webContent.printHtml(CHECK_CANCEL_TICKET_STATUS, url);
        }
    }

    /**
     * Reports the same failure condition as the progress-complete callback, for a query page
     * reached after the flag is set.
     */
    public static void setUpCancelTicketDataOnPageFinished(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        JieRailCancelWebContent content = (JieRailCancelWebContent) webContent;
        if (url.contains("tip115/query")) {
            if (content.isAlreadyTryLogin) {
                content.cancelTicketResponse.onFailure("無法取消訂票");
            }
        }
    }

    /**
     * Branches first on the tag given to printHtml, then on the page URL. Results go to the
     * cancelTicketResponse argument, not to the field on the content object.
     */
    public static void checkCancelTicketStatus(final JieUIWebContent webContent, JieHTML html, final JieRailTicket ticket, JieResponse cancelTicketResponse) {
        JieRailCancelWebContent content = (JieRailCancelWebContent) webContent;
        if (html.tag.equals(CHECK_LOGIN_STATUS)) {
            // The no-record text only sets the flag; the failure is then reported by the
            // query-page callbacks, which check that flag.
            if (html.data.contains("無訂票記錄")) {
                content.isAlreadyTryLogin = true;
            } else if (html.data.contains("輸入資料有誤")) {
                JiePrint.print("查詢失敗，再重試一次...");
                setUpWebTicket(webContent, ticket);
                webContent.runJavaScript();
            }
        } else if (html.tag.equals(CHECK_CANCEL_TICKET_STATUS)) {
            if (html.url.contains("mobile/queryHistory")) {
                // If the history already shows the cancelled text, success is reported without
                // clicking anything.
                if (html.data.contains("已取消")) {
                    JiePrint.print("原本就取消");
                    cancelTicketResponse.onSuccess("您訂的車票已取消");
                } else {
                    // The second click is queued inside the first script's callback, so it runs
                    // only after the first click has taken effect on the page.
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
                // On the completion page, the presence of the cancelled text alone decides between
                // success and failure.
                if (html.data.contains("已取消")) {
                    cancelTicketResponse.onSuccess("您訂的車票已取消");
                } else {
                    cancelTicketResponse.onFailure("無法取消訂票");
                }
            }
        }
    }

    /**
     * Start address of the cancel flow; it is the query page matched by the tip115/query checks
     * above.
     */
    public static String getCancelTicketUrl() {
        return "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query";
    }

    /**
     * Posts the query form directly, with headers set the way a browser submitting from the query
     * page would send them. The query is by ID type, personal id and order number.
     */
    public static void checkTicketStatus(final JieRailTicketDetailListContent ticketDetailListContent, final JieRailTicket ticket) {
        HashMap<String, String> header = new HashMap<>();
        header.put("Host", "tip.railway.gov.tw");
        header.put("Origin", "https://tip.railway.gov.tw");
        header.put("Referer", "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/query");
        header.put("Upgrade-Insecure-Requests", "1");
        HashMap<String, String> params = new HashMap<>();
        params.put("_csrf", "a67596b1-4152-4d9d-a7a4-01e4ff5c117d");
        params.put("custIdTypeEnum", "PERSON_ID");
        params.put("pid", ticket.personId);
        params.put("queryMethod", "ORD_NO");
        params.put("recNo", ticket.code);
        JieHttpClient.post("https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/queryHistory", header, params, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                // Status starts as cancelled and is narrowed only when the reply mentions this
                // ticket's code. For example, a reply with the code and the overdue text gives
                // 已逾期; a reply with the code and the picked-up text gives 已取票; a reply with none
                // of these gives an empty status, and the row is left unchanged.
                try {
                    String status = "已取消";
                    String rawData = data.toString();
                    if (rawData.contains(ticket.code)) {
                        if (!rawData.contains("已取消")) {
                            if (rawData.contains("逾期")) {
                                status = "已逾期";
                            } else if (rawData.contains("已取票")) {
                                status = "已取票";
                            } else {
                                status = "";
                            }
                        }
                        if (!status.equals("")) {
                            ticketDetailListContent.status = status;
                            ticketDetailListContent.update();
                        }
                    }
                } catch (Exception ex) {
                    JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + ex.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String errorMessage, JiePassObject passObject) {
                JiePrint.print("檢查線上訂票紀錄狀態失敗 = " + errorMessage);
            }
        });
    }

    /**
     * The header and footer are hidden on every page. The query page then gets a filled form. When
     * the code is the literal 線上訂票紀錄, the search is by date and stations instead of by record
     * number, and the history page hides one button. After the script runs, the query page is
     * dumped for the login check, while any other page drops the overlay and closes loading. Once
     * the flag is set, every call shows the no-record screen instead.
     */
    public static void setUpWebTicketOnProgressComplete(final JieUIWebContent webContent, final String url, final JieRailTicket ticket) {
        if (!((JieRailWebTicketDetailContent) webContent).isAlreadyTryLogin) {
            setUpWebTicketHeaderAndFooter(webContent, ticket);
            if (url.contains("tip115/query")) {
                if (ticket.code.equals("線上訂票紀錄")) {
                    setUpQueryWebTicket(webContent, ticket);
                } else {
                    setUpWebTicket(webContent, ticket);
                }
            } else if (url.contains("mobile/queryHistory")) {
                if (ticket.code.equals("線上訂票紀錄")) {
                    webContent.addJavaScript(webContent.hideElement(webContent.getElementByClassName("btn btn-inverse btn-sm")));
                }
            }
            webContent.runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    if (url.contains("tip115/query")) {
                        webContent.printHtml(CHECK_LOGIN_STATUS, url);
                    } else {
                        webContent.hideDefaultLayout();
                        webContent.activity.closeLoading();
                    }
                }
            });
        } else {
            closeWebTicket(webContent);
        }
    }

    /**
     * Content that matches neither marker is ignored, leaving the page to go on to its next load.
     */
    public static void checkWebTicketLoginStatus(final JieUIWebContent webContent, JieHTML html, final JieRailTicket ticket) {
        JieRailWebTicketDetailContent content = (JieRailWebTicketDetailContent) webContent;
        if (html.tag.equals(CHECK_LOGIN_STATUS)) {
            if (html.data.contains("無訂票記錄")) {
                content.isAlreadyTryLogin = true;
                closeWebTicket(webContent);
            } else if (html.data.contains("輸入資料有誤")) {
                JiePrint.print("查詢失敗，再重試一次...");
                setUpWebTicketHeaderAndFooter(webContent, ticket);
                if (ticket.code.equals("線上訂票紀錄")) {
                    setUpQueryWebTicket(webContent, ticket);
                } else {
                    setUpWebTicket(webContent, ticket);
                }
                webContent.runJavaScript();
            }
        }
    }

    /**
     * Hides the site header and footer, moves the wrapper to the top and resets the container's
     * margin and overflow, so only the query content shows and it can scroll.
     */
    private static void setUpWebTicketHeaderAndFooter(final JieUIWebContent webContent, final JieRailTicket ticket) {
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("header")));
        webContent.addJavaScript(webContent.hideElement(webContent.getElementById("footer")));
        webContent.addJavaScript(webContent.insertElementToTop(webContent.getElementById("wrapper")));
        webContent.addJavaScript(webContent.getElementByClassName("container-fluid") + ".style=\"margin-top: 0px; overflow: scroll;\";");
    }

    /**
     * The submit click is queued last, so it runs after both fields are filled.
     */
    private static void setUpWebTicket(final JieUIWebContent webContent, final JieRailTicket ticket) {
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("pid"), ticket.personId));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("recNo"), ticket.code));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block mvh")));
    }

    /**
     * by_info_btn is clicked before the date and station fields are filled. Each station value is
     * written as id, a hyphen, then name.
     */
    private static void setUpQueryWebTicket(final JieUIWebContent webContent, final JieRailTicket ticket) {
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("pid"), ticket.personId));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementById("by_info_btn")));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("rideDate"), ticket.getGoTrain().date));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("startStation"), ticket.getFromStation().id + "-" + ticket.getFromStation().name));
        webContent.addJavaScript(webContent.setElementValue(webContent.getElementById("endStation"), ticket.getToStation().id + "-" + ticket.getToStation().name));
        webContent.addJavaScript(webContent.clickElement(webContent.getElementByClassName("btn btn-embossed btn-primary btn-block mvh")));
    }

    /**
     * Shows the no-record error screen; its button finishes the activity, and the loading
     * indicator is closed at the same time.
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
