/*
 * Shows the stop-by-stop status of a single train. initView takes the train and its boarding and
 * destination stations, adds one list page and loads the station list once the pager is ready. A
 * non-empty result fills the page, and an empty one shows a "no status" message. A failure closes
 * this activity and opens the web train detail page for the same train. The refresh toolbar item
 * sets isUpdateMode so that the next successful load shows a confirmation tip.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailTrainDetailListContent;
import com.evsafen.jierail.data.JieRailTrainDAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieRailTrainDetailActivity extends JieUIActivity {

    private JieRailTrain train = null;
    private JieRailTrainDetailListContent trainDetailListContent = null;
    /**
     * Starts as an empty list so setBodyBannerAdViewHolder can test its size before any response
     * arrives.
     */
    private ArrayList<JieRailStation> stationList = new ArrayList<>();

    /**
     * Cleared once the tip is shown, so only loads triggered by refresh produce it.
     */
    private boolean isUpdateMode = false;   //是否是手動更新模式

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        //預先載入可能會用到的Interstitial Ad
        loadInterstitialAd();

        train = (JieRailTrain)passObject.getObject(0);

        getSupportActionBar().setTitle("列車動態");
        getSupportActionBar().setSubtitle(train.date + " "+ train.code + "次 " + train.type);

        trainDetailListContent = new JieRailTrainDetailListContent();
        trainDetailListContent.train = train;
        // Indices 1 and 2 hold the boarding and destination stations; the destination is used
        // later for the hotel search.
        trainDetailListContent.fromStation = (JieRailStation)passObject.getObject(1);
        trainDetailListContent.toStation = (JieRailStation)passObject.getObject(2);
        addBodyContent(trainDetailListContent);
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                getTrainDetailStationList();
            }
        });

        JieUIStatusFooter statusFooter = new JieUIStatusFooter(this);
        statusFooter.descTextView.setText("※ 本時刻表僅供預估時間參考，實際以現場公告時間為準。");
    }

    private void getTrainDetailStationList() {
        showLoading();

        JieRailTrainDAO.getTrainDetailStationList(train, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                closeLoading();

                // An empty result is treated as no status data rather than as an error.
                stationList = (ArrayList<JieRailStation>)object;
                if(stationList.size() > 0) {
                    trainDetailListContent.stationList = stationList;
                    trainDetailListContent.update();

                    if(isUpdateMode) {
                        isUpdateMode = false;
                        JieTips.show("已更新列車動態", JieColor.green);
                    }
                }
                else {
                    trainDetailListContent.showErrorDefaultLayout("查無列車動態", "乘車時間已過");
                }

                // Called on both success and failure, after stationList has been assigned.
                enableBodyBannerAd();
            }

            @Override
            public void onFailure(String errorDesc, JiePassObject passObject) {
                closeLoading();

                JiePrint.print(errorDesc);

                trainDetailListContent.showErrorDefaultLayout("查詢失敗", errorDesc);

                enableBodyBannerAd();

                //轉到台鐵官網
                finish();
                openActivity(JieRailWebTrainDetailActivity.class, train);
            }
        });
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
        // Refresh runs once, either after the ad closes or directly when no ad can be shown.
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
        // The flag must be set before the reload so the success handler shows the tip.
        isUpdateMode = true;

        //顯示更新中狀態
        trainDetailListContent.updating();

        getTrainDetailStationList();
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        super.openHotelSiteActivity(new JieLocation(trainDetailListContent.toStation.name, trainDetailListContent.toStation.lat, trainDetailListContent.toStation.lng));
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);

        // With no stations the ad shows its media at the top; with a station list the media is
        // turned off.
        if(stationList.size() == 0) {
            adViewHolder.enableTopMedia();
        } else {
            adViewHolder.disableMedia();
        }
    }
}
