/*
 * Drives a WebView through a ticket cancellation. loadCancelTicketUrl saves the response handler,
 * shows loading, and after a delay loads the cancel URL built for ticket. Page-started,
 * progress-complete and page-finished events, with the HTML callback, are all handed to
 * JieRailTicketDAO together with this content and the ticket.
 */
package com.evsafen.jierail.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.jierail.R;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieHTML;

public class JieRailCancelWebContent extends JieUIWebContent {
    /**
     * Set by loadCancelTicketUrl and handed to checkCancelTicketStatus when page HTML arrives.
     */
    public JieResponse cancelTicketResponse = null;
    /**
     * Must be set before loadCancelTicketUrl, because the cancel URL and every JieRailTicketDAO
     * hook read it.
     */
    public JieRailTicket ticket = null;
    public boolean isAlreadyTryLogin = false;

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Mobile mode is switched on only when it is not already on.
        if (!checkMobileMode()) {
            setMobileMode(true);
        }

        // The built-in loading display is off; loadCancelTicketUrl shows the activity's loading
        // and the default layout itself.
        showDefaultLoading = false;

        addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                cancelTicketResult((JieHTML) data);
            }
        });
    }

    public void loadCancelTicketUrl(JieResponse cancelTicketResponse) {
        this.cancelTicketResponse = cancelTicketResponse;

        activity.showLoading();

        updateDefaultLayout(R.drawable.ic_train, "取消訂票", "請稍候");
        showDefaultLayout();

        // The page load goes through JieDelayCall instead of running immediately, so the loading
        // layout set above is in place before the request starts.
        JieDelayCall.delay(0.5, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                loadUrl(JieRailTicketDAO.getCancelTicketUrl(ticket));
            }
        });
    }

    @Override
    protected void onPageStarted(WebView view, String url) {
        JiePrint.print("onPageStarted = " + url);

        // Each lifecycle hook passes the URL on, so JieRailTicketDAO decides per URL what to do at
        // each stage.
        JieRailTicketDAO.setUpCancelTicketDataOnPageStarted(this, url, ticket);
    }

    @Override
    protected void onProgressComplete(WebView view, String url, String javaScript) {
        super.onProgressComplete(view, url, javaScript);

        JieRailTicketDAO.setUpCancelTicketDataOnProgressComplete(this, url, ticket);
    }

    @Override
    protected void onPageFinished(WebView view, String url) {
        JiePrint.print("onPageFinished = " + url);

        JieRailTicketDAO.setUpCancelTicketDataOnPageFinished(this, url, ticket);
    }

    private void cancelTicketResult(JieHTML html) {
        // Receives the HTML delivered through the callback registered in initView.
        JieRailTicketDAO.checkCancelTicketStatus(this, html, ticket, cancelTicketResponse);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL, redirects included, itself.
        return false;
    }
}
