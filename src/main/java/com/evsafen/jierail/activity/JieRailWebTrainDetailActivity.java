/*
 * Shows a train's live status as a web page from the railway's train-number query. The page URL is
 * built from the train's ride date and train number. It loads once the body pager is ready and
 * again whenever the refresh toolbar item is used.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailWebTrainDetailContent;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieRailWebTrainDetailActivity extends JieUIActivity {

    private JieRailWebTrainDetailContent webTrainDetailContent = null;
    private JieRailTrain train = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        //預先載入可能會用到的Interstitial Ad
        loadInterstitialAd();

        // The train must be at pass index 0; its date and code are used both for the subtitle and
        // for the query URL.
        train = (JieRailTrain)passObject.getObject(0);

        getSupportActionBar().setTitle("列車動態");
        getSupportActionBar().setSubtitle(train.date + " "+ train.code + "次 " + train.type);

        webTrainDetailContent = new JieRailWebTrainDetailContent();
        addBodyContent(webTrainDetailContent);
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The query parameters are the train's date and code. update builds the same URL,
                // so the two must be kept in step.
                String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + train.date +"&trainNo=" + train.code;
                webTrainDetailContent.loadUrl(url);
            }
        });

        // Unlike the other screens, this one lets the base class choose between a header banner
        // and a body banner.
        enableHeaderOrBodyBannerAd();
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("更新列車動態", R.drawable.ic_refresh);
    }

    @Override
    protected void clickToolbarMenu(int which) {
        super.clickToolbarMenu(which);

        String menuTitle = getMenuTitle(which);
        // Reload runs once, either after the ad closes or directly when showInterstitialAd reports
        // that no ad can be shown.
        if(menuTitle.equals("更新列車動態")) {
            //更新列車資料（看完Ad後才執行）
            if(!showInterstitialAd(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    update();
                }
            })) //無法視Ad，直接執行
            update();
        }
    }

    private void update() {
        // Rebuilt on each refresh from the unchanged train, so it reloads the same page rather
        // than querying a different train.
        String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + train.date +"&trainNo=" + train.code;
        webTrainDetailContent.loadUrl(url);
    }
}
