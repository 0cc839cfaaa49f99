/*
 * Shows an online booking record for one ticket by loading a cancel-ticket web page built from
 * that ticket. The page loads once the body pager is ready. The refresh toolbar item reloads it
 * and shows an interstitial ad.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailWebTicketDetailContent;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieRailWebTicketDetailActivity extends JieUIActivity {

    private JieRailTicket ticket = null;
    private JieRailWebTicketDetailContent webTicketDetailContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        //預先載入可能會用到的Interstitial Ad
        loadInterstitialAd();

        // The ticket must be at pass index 0; its queryType also selects the title prefix.
        ticket = (JieRailTicket)passObject.getObject(0);

        getSupportActionBar().setTitle(JieRailQueryTypeDAO.getQueryTypeName(ticket.queryType) + "線上訂票紀錄");

        webTicketDetailContent = new JieRailWebTicketDetailContent();
        webTicketDetailContent.ticket = ticket;
        addBodyContent(webTicketDetailContent);
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // Loading waits for the completion callback so the web content view exists before
                // loadUrl is called.
                String webUrl = JieRailTicketDAO.getCancelTicketUrl(ticket);
                webTicketDetailContent.loadUrl(webUrl);
            }
        });

        enableBodyBannerAd();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("更新線上訂票紀錄", R.drawable.ic_refresh);
    }

    @Override
    protected void clickToolbarMenu(int which) {
        super.clickToolbarMenu(which);

        String menuTitle = getMenuTitle(which);
        if(menuTitle.equals("更新線上訂票紀錄")) {
            // The URL is rebuilt from the same ticket on each refresh, the default layout is shown
            // while it loads, and the ad is shown without waiting for it.
            webTicketDetailContent.loadUrl(JieRailTicketDAO.getCancelTicketUrl(ticket));
            webTicketDetailContent.showDefaultLayout();

            showInterstitialAd();
        }
    }
}
