/*
 * Drives a rail ticket order screen: a JieRailOrder passed in titles the action bar and feeds a
 * header content for code entry and a web content that loads the ticket page and submits orders.
 * Header input is enabled only after the web content reports the page loaded. A send click passes
 * the entered value to sendOrder, which locks input and raises isSendingMode until a result
 * arrives. Each result is routed by status code to an alert or exit handler, and while sending is
 * flagged, the back key and toolbar menu are refused.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailOrderHeaderContent;
import com.evsafen.jierail.content.JieRailOrderWebContent;
import com.evsafen.jierail.data.TRA.JieRailOrderTRADAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;

public class JieRailOrderActivity extends JieUIActivity {

    /**
     * Set once in initView from slot 0 of the pass object and handed to both contents; the result
     * handlers use the order object delivered in each callback instead of this field.
     */
    private JieRailOrder order = null;
    private JieRailOrderHeaderContent orderHeaderContent = null;
    private JieRailOrderWebContent orderWebContent = null;
    /**
     * True from the moment sendOrder starts until a send callback arrives; checkSendingMode reads
     * it to block back and menu actions in the meantime.
     */
    private boolean isSendingMode = false;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        loadInterstitialAd();

        // Precondition: slot 0 must hold a JieRailOrder with a non-null orderMode, or the cast or
        // the equals calls below throw.
        order = (JieRailOrder) passObject.getObject(0);

        // Only the round-trip mode uses the two-way arrow, and the other three listed modes get a
        // one-way arrow. A mode matching none leaves the title as it was, while the subtitle still
        // shows the mode text.
        if (order.orderMode.equals("訂單程車票")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        } else if (order.orderMode.equals("訂來回車票")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " ↔ " + order.getToStation().name);
        } else if (order.orderMode.equals("查詢剩餘座位")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        } else if (order.orderMode.equals("查詢早鳥優惠")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        }
        getSupportActionBar().setSubtitle(order.orderMode);

        setHeaderContentHeight(125);
        orderHeaderContent = new JieRailOrderHeaderContent();
        orderHeaderContent.order = order;
        addHeaderContent(orderHeaderContent);
        // The send-click listener is registered inside the header's completion callback, so it is
        // attached only once the header content has completed.
        addHeaderContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                orderHeaderContent.addClickSendCallback(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        String value = getString(object);
                        sendOrder(value);
                    }
                });
            }
        });

        orderWebContent = new JieRailOrderWebContent();
        orderWebContent.order = order;
        addBodyContent(orderWebContent);
        // Once the body has completed, the ticket page is requested and a listener is added that
        // enables header input on load, so the user cannot submit before the page is ready.
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                orderWebContent.loadTicketUrl();
                orderWebContent.addLoadTicketUrlCallback(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        orderHeaderContent.enableInput();
                    }
                });
            }
        });
        enableBodyBannerAd();

        // Dispatches like the callback passed in sendOrder and also clears the sending flag.
        // Unlike that callback, it first removes the unfinished ticket through JieRailOrderTRADAO
        // before choosing a handler.
        orderWebContent.addSendOrderCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieRailOrder orderVO = (JieRailOrder) object;

                isSendingMode = false;

                JieRailOrderTRADAO.removeUnfinishTicket();
                // STATUS_CODE_SUCCESS_ASK_RETRY shows a failure alert that still offers the ticket
                // record. Any other code asks for an error report.
                switch (orderVO.statusCode) {
                    case JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY:
                        orderFailAskRetry(orderVO);
                        break;
                    case JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN:
                        orderFailAskReturn(orderVO);
                        break;
                    case JieRailOrder.STATUS_CODE_FAIL_AUTO_RETURN:
                        orderFailAutoReturn();
                        break;
                    case JieRailOrder.STATUS_CODE_SUCCESS:
                        orderSuccess(orderVO);
                        break;
                    case JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY:
                        orderSuccessAskRetry(orderVO);
                        break;
                    default:
                        orderFailAskReport(orderVO);
                        break;
                }
            }
        });
    }

    @Override
    protected void addToolbarMenu() {
        addToolbarMenu("更新驗證碼", R.drawable.ic_refresh);
    }

    /**
     * While sending, the tap is refused entirely, including the superclass handling. The refresh
     * entry disables and clears the header input and reloads the ticket page; input returns only
     * through the load callback registered in initView.
     */
    @Override
    protected void clickToolbarMenu(int position) {
        if (!checkSendingMode()) {
            super.clickToolbarMenu(position);

            if (getMenuTitle(position).equals("更新驗證碼")) {
                orderHeaderContent.disableAndClearInput();
                orderWebContent.loadTicketUrl();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!checkSendingMode()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns the flag so callers can skip their action, and shows an orange tip as a side effect
     * when it is true.
     */
    private boolean checkSendingMode() {
        if (isSendingMode) {
            JieTips.show("正在送出訂票中，請稍候...", JieColor.orange);
        }
        return isSendingMode;
    }

    /**
     * The flag is raised and input disabled before the request goes out, so back, menu and a
     * second send cannot start while this one runs.
     */
    public void sendOrder(String code) {
        isSendingMode = true;
        orderHeaderContent.disableInput();
        orderWebContent.sendOrder(code, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieRailOrder orderVO = (JieRailOrder) object;

                isSendingMode = false;
                // Any status outside the five named codes falls to the report handler.
                switch (orderVO.statusCode) {
                    case JieRailOrder.STATUS_CODE_FAIL_ASK_RETRY:
                        orderFailAskRetry(orderVO);
                        break;
                    case JieRailOrder.STATUS_CODE_FAIL_ASK_RETURN:
                        orderFailAskReturn(orderVO);
                        break;
                    case JieRailOrder.STATUS_CODE_FAIL_AUTO_RETURN:
                        orderFailAutoReturn();
                        break;
                    case JieRailOrder.STATUS_CODE_SUCCESS:
                        orderSuccess(orderVO);
                        break;
                    case JieRailOrder.STATUS_CODE_SUCCESS_ASK_RETRY:
                        orderSuccessAskRetry(orderVO);
                        break;
                    default:
                        orderFailAskReport(orderVO);
                        break;
                }
            }
        });
    }

    /**
     * Index 1 is the second button, so retry clears the input and reloads the ticket page. Any
     * other index, the first button included, closes the screen.
     */
    private void orderFailAskRetry(final JieRailOrder orderVO) {
        JieAlert.show("訂票失敗", orderVO.message, "返回", "再試一次", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                int index = getInt(object);

                if (index == 1) {
                    orderHeaderContent.disableAndClearInput();
                    orderWebContent.loadTicketUrl();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Offers a single button, and any answer closes the screen.
     */
    private void orderFailAskReturn(final JieRailOrder orderVO) {
        JieAlert.show("訂票失敗", orderVO.message, "返回", null, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                finish();
            }
        });
    }

    /**
     * showInterstitialAd returns whether an ad was shown. If it was, finish runs from the ad
     * callback; otherwise finish runs here at once, so only one of the two paths calls it.
     */
    private void orderFailAutoReturn() {
        boolean hasShowAd = showInterstitialAd(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                finish();
            }
        });

        if (!hasShowAd) {
            finish();
        }
    }

    /**
     * Once the alert is answered, the report screen is opened and then this screen finishes.
     */
    private void orderFailAskReport(final JieRailOrder orderVO) {
        JieAlert.show("訂票失敗", orderVO.message, "按此回報錯誤", null, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                EvsaFenTools.openReport();
                finish();
            }
        });
    }

    /**
     * The ad show time is reset before the ad is attempted. On either path the screen finishes and
     * the ticket record screen opens with the outbound train's queryType, after the ad if one was
     * shown.
     */
    private void orderSuccess(final JieRailOrder orderVO) {
        JieAlert.show("訂票成功", orderVO.message, "開啟訂票紀錄", null, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                EvsaFenTools.resetAdShowTime();
                boolean successShowInterstitialAd = showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        finish();
                        openActivity(JieRailTicketActivity.class, orderVO.getGoTrain().queryType);
                    }
                });

                if (!successShowInterstitialAd) {
                    finish();
                    openActivity(JieRailTicketActivity.class, orderVO.getGoTrain().queryType);
                }
            }
        });
    }

    /**
     * Index 1 retries the same way as orderFailAskRetry. Any other index follows the same reset,
     * ad and ticket record path as orderSuccess.
     */
    private void orderSuccessAskRetry(final JieRailOrder orderVO) {
        JieAlert.show("訂票失敗", orderVO.message, "開啟訂票紀錄", "再試一次", new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                int index = getInt(object);

                if (index == 1) {
                    orderHeaderContent.disableAndClearInput();
                    orderWebContent.loadTicketUrl();
                } else {
                    EvsaFenTools.resetAdShowTime();
                    boolean successShowInterstitialAd = showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            finish();
                            openActivity(JieRailTicketActivity.class, orderVO.getGoTrain().queryType);
                        }
                    });

                    if (!successShowInterstitialAd) {
                        finish();
                        openActivity(JieRailTicketActivity.class, orderVO.getGoTrain().queryType);
                    }
                }
            }
        });
    }

}
