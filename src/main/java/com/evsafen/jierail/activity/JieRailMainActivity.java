/*
 * Adds a JieRailMainListContent to the inherited weather main screen, together with a floating
 * action button. The button opens the query activity directly when the default query type is "TRA"
 * or "THSR"; otherwise it asks the list content to choose a type. Each time the view returns, both
 * train DAOs update their special ticket dates.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.content.JieRailMainListContent;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.jierail.data.THSR.JieRailTrainTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.weather.activity.JieWeatherMainActivity;

public class JieRailMainActivity extends JieWeatherMainActivity {

    private JieRailMainListContent mainListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        mainListContent = new JieRailMainListContent();
        addBodyContent(mainListContent);

        // The result of enabling the header or body banner ad is passed straight through as the
        // button's first argument.
        enableFloatingActionButton(enableHeaderOrBodyBannerAd(), new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                clickFloatingActionButton();
            }
        });
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // These updates run after super.returnView, on every return to this screen.
        JieRailTrainTRADAO.updateSpicalTicketDate();
        JieRailTrainTHSRDAO.updateSpicalTicketDate();
    }

    private void clickFloatingActionButton() {
        // Any type other than "TRA" or "THSR", such as "ALL", falls through to selectQueryType.
        // The interstitial ad is shown only when a query activity is opened.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("TRA")) {
            openActivity(JieRailQueryActivity.class, "TRA");
            showInterstitialAd();
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("THSR")) {
            openActivity(JieRailQueryActivity.class, "THSR");
            showInterstitialAd();
        } else {
            mainListContent.selectQueryType();
        }
    }
}
