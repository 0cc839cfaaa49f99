/*
 * Loads the order page for order in a WebView and passes each page event and each captured HTML to
 * JieRailOrderDAO, which fills in and reads the page. loadTicketUrl shows a waiting overlay and
 * loads the order URL after a short delay. loadTicketUrlComplete removes that overlay and calls
 * the callback registered with addLoadTicketUrlCallback. sendOrder stores its callback and hands
 * the code to the DAO after a delay, and each later HTML capture passes that callback on to the
 * DAO.
 */
package com.evsafen.jierail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.jierail.R;
import com.evsafen.jierail.data.JieRailOrderDAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailOrderWebContent extends JieUIWebContent {

    /**
     * It is false and never changed here. If it were true, the overlay and loading spinner would
     * be skipped in both loading methods, so the page itself would show.
     */
    private boolean isDebugMode = false;
    public JieRailOrder order = null;
    private JieCallback loadTicketUrlCallback = null;
    private JieCallback sendOrderCallback = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        if (!checkMobileMode()) {
            setMobileMode(true);
        }
        // Turns off the parent's built-in loading so that this class runs its own overlay and
        // spinner.
        showDefaultLoading = false;

        addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieHTML html = (JieHTML) object;
                loadHTMLComplete(html);
            }
        });
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void loadTicketUrl() {
        updateDefaultLayout(R.drawable.ic_train, order.orderMode, "請稍候");
        if (!isDebugMode) {
            showDefaultLayout();
            activity.showLoading();
        }

        // The URL loads 0.5 seconds after the overlay is shown.
        JieDelayCall.delay(0.5, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                loadUrl(JieRailOrderDAO.getOrderUrl(order));
            }
        });
    }

    @Override
    protected void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every page hook passes this content and order, so the DAO can act on the live page for
        // the current order.
        JieRailOrderDAO.setUpOrderDataOnLoadResource(this, url, order);
    }

    @Override
    protected void onPageStarted(WebView view, String url) {
        JiePrint.print("onPageStarted = " + url);
        JieRailOrderDAO.setUpOrderDataOnPageStarted(this, url, order);
    }

    @Override
    protected void onProgressComplete(WebView view, String url, String title) {
        super.onProgressComplete(view, url, title);
        JieRailOrderDAO.setUpOrderDataOnProgressComplete(this, url, order);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        JiePrint.print("onPageFinished = " + url);
        JieRailOrderDAO.setUpOrderDataOnPageFinished(this, url, order);
    }

    private void loadHTMLComplete(JieHTML html) {
        // Passes the current sendOrderCallback, which stays null until sendOrder or
        // addSendOrderCallback sets it.
        JieRailOrderDAO.loadHTMLComplete(this, order, html, sendOrderCallback);
    }

    public void addLoadTicketUrlCallback(JieCallback callback) {
        loadTicketUrlCallback = callback;
    }

    /**
     * loadTicketUrlCallback must already be set through addLoadTicketUrlCallback. If it is null,
     * this call throws after the overlay has been hidden.
     */
    public void loadTicketUrlComplete() {
        activity.closeLoading();
        hideDefaultLayout();
        loadTicketUrlCallback.onComplete();
    }

    /**
     * Replaces any earlier send callback. Any mode containing "查詢" gets the querying message, and
     * the others get the order warning.
     */
    public void sendOrder(final String code, JieCallback callback) {
        sendOrderCallback = callback;
        if (order.orderMode.contains("查詢")) {
            updateDefaultLayout(R.drawable.ic_train, "正在查詢中", "請耐心等候");
        } else {
            updateDefaultLayout(R.drawable.ic_train, "正在送出訂票中", "提醒您：訂票尚未完成前\n請勿離開或關閉此頁面");
        }
        if (!isDebugMode) {
            showDefaultLayout();
            activity.showLoading();
        }

        // After 0.75 seconds the code typed by the user goes to the DAO as it is.
        JieDelayCall.delay(0.75, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieRailOrderDAO.sendOrder(JieRailOrderWebContent.this, order, code);
            }
        });
    }

    public void addSendOrderCallback(JieCallback callback) {
        // Writes the same field as sendOrder, so whichever sets it last is used.
        sendOrderCallback = callback;
    }
}
