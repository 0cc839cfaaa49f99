/*
 * Shows train search results for one route as swipeable tabbed pages. initView reads the query
 * from the pass object and adds one placeholder page. It runs getTrainList only after the body
 * view pager has finished loading. The first successful response splits the trains into labelled
 * pages: it rewrites the placeholder as page 0, appends the other pages and then adds the footers.
 * A response that arrives once isInitComplete is set only refills the existing pages by label and
 * redraws the visible one. Toolbar item 1 reflects whether the route is a favourite; it is checked
 * during initView and again on each resume after init completes.
 */
package com.evsafen.jierail.activity;

import android.widget.RelativeLayout;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailTrainListContent;
import com.evsafen.jierail.data.JieRailFavoriteDAO;
import com.evsafen.jierail.data.JieRailTrainDAO;
import com.evsafen.jierail.view.JieRailTHSRSearchDiscountFooter;
import com.evsafen.jierail.vo.JieRailFavorite;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUITabActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;
import java.util.HashMap;

public class JieRailTrainActivity extends JieUITabActivity {

    //保存pass object，在沒有傳入參數時用來復原
    private static JiePassObject passObjectForSuspendResume = null;

    private String queryType = null;
    private JieUIStatusFooter statusFooter = null;
    private JieRailStation fromStation = null;
    private JieRailStation toStation = null;
    private String date = "";
    private String time = "";
    private int goBackMode = 0;
    /**
     * Set only after the first successful response has built the pages. It decides whether a
     * response builds pages or refreshes them, and it gates the favourite check in onResume.
     */
    private boolean isInitComplete = false;

    private ArrayList<JieRailTrain> trainList = null;
    /**
     * Entries are added in the same order as addBodyContent calls, so a list index equals the view
     * pager page index. The change-page callback and the refresh loop both rely on this.
     */
    private ArrayList<JieRailTrainListContent> trainListContentList = new ArrayList<>();

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // A pass object that carries index 0 is saved. One without it is replaced by the last
        // saved object; if nothing was saved yet, the incoming object is used as is.
        if(passObject.contains(0)) {
            passObjectForSuspendResume = passObject;
        }
        else if(passObjectForSuspendResume != null) {
            passObject = passObjectForSuspendResume;
        }

        //預先載入可能會用到的Interstitial Ad
        loadInterstitialAd();

        queryType = passObject.getString(0);    //查詢類型
        fromStation = (JieRailStation)passObject.getObject(1);  //出發站
        toStation = (JieRailStation)passObject.getObject(2);    //抵達站
        date = passObject.getString(3); //日期
        time = passObject.getString(4); //時間
        goBackMode = passObject.getInt(5);  //去回程查詢模式

        // fromStation and toStation are dereferenced here and in later titles, so indices 1 and 2
        // must hold stations.
        getSupportActionBar().setTitle(fromStation.name + " → " + toStation.name);

        //開始查詢車次
        trainListContentList.add(new JieRailTrainListContent());
        // This placeholder page is already in the pager. The first successful response reuses it
        // as the first labelled page instead of adding a new one.
        trainListContentList.get(0).label = "列車時刻表";    //初始title，查詢成功後會被取代
        trainListContentList.get(0).fromStation = fromStation;
        trainListContentList.get(0).toStation = toStation;
        trainListContentList.get(0).goBackMode = goBackMode;
        addBodyContent(trainListContentList.get(0));
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                //Body View Pager載入完成後才載入資料
                getTrainList();
            }
        });
        addBodyContentChangePageCallback(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // The page index reported by the pager callback; it indexes trainListContentList
                // directly.
                int index = getInt(object);

                //切換頁面時重繪該頁
                trainListContentList.get(index).update();
            }
        });

        // Toolbar item 1 is the favourite toggle, and its title is what clickToolbarMenu
        // dispatches on.
        checkFavorite();

        enableBodyBannerAd();
    }

    //查詢車次
    private void getTrainList() {
        showLoading();

        // The query is asynchronous. A loading indicator stays up until onSuccess or onFailure
        // closes it.
        JieRailTrainDAO.queryTrainList(queryType, fromStation, toStation, date, time, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                closeLoading();

                // The response object is cast without a check; it must be an ArrayList of
                // JieRailTrain.
                trainList = (ArrayList<JieRailTrain>)object;

                if(!isInitComplete) {
                    // Example: with three labels, page 0 takes the first label, two new pages are
                    // appended and the list size becomes 3. With an empty label array, the
                    // placeholder keeps its initial title and gets no trains.
                    String[] labelArray = JieRailTrainDAO.getTrainListContentLabelArray(queryType, goBackMode);
                    HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = JieRailTrainDAO.getTrainListContentMap(queryType, trainList, goBackMode);

                    for(int labelIndex = 0; labelIndex < labelArray.length; labelIndex++) {
                        String label = labelArray[labelIndex];

                        if(labelIndex == 0) {
                            trainListContentList.get(0).label = label;
                            // A label missing from the map leaves the page with a null trainList.
                            trainListContentList.get(0).trainList = trainListContentMap.get(label);
                            trainListContentList.get(0).update();
                        }
                        else {
                            JieRailTrainListContent trainListContent = new JieRailTrainListContent();
                            trainListContent.label = label;
                            trainListContent.fromStation = fromStation;
                            trainListContent.toStation = toStation;
                            trainListContent.trainList = trainListContentMap.get(label);
                            trainListContent.goBackMode = goBackMode;

                            trainListContentList.add(trainListContent);

                            addBodyContent(trainListContent);
                        }
                    }

                    isInitComplete = true;

                    // Runs once only, because the flag set just above routes every later response
                    // to the refresh branch.
                    addFooter();
                }
                else {
                    //資料更新後，將更新後的資料填入原Page，再進行重繪
                    HashMap<String, ArrayList<JieRailTrain>> trainListContentMap = JieRailTrainDAO.getTrainListContentMap(queryType, trainList, goBackMode);
                    // Pages are matched to the new map by their label; a label absent from the new
                    // data gets null. Only the page equal to the pager's current item is redrawn
                    // now; the others are redrawn by the change-page callback when shown.
                    for(int index = 0; index < trainListContentList.size(); index++) {
                        JieRailTrainListContent trainListContent = trainListContentList.get(index);
                        trainListContent.trainList = trainListContentMap.get(trainListContent.label);
                        //只重繪目前顯示的頁面
                        if(bodyContentViewPager.getCurrentItem() == index) trainListContent.update();
                    }
                }
            }

            @Override
            public void onFailure(String errorDesc, JiePassObject passObject) {
                closeLoading();

                JiePrint.print(errorDesc);

                // Before init, the error and a report button replace the placeholder page. After
                // init, a failure is only printed and the old pages stay on screen.
                if(!isInitComplete) {
                    trainListContentList.get(0).showErrorDefaultLayout(errorDesc, "回報錯誤");
                    trainListContentList.get(0).enableDefaultLayoutDescButton(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            EvsaFenTools.openReport();
                        }
                    });
                }
            }
        });
    }

    private void addFooter() {
        // queryType must not be null. Values other than THSR and TRA get only the status footer.
        if(queryType.equals("THSR")) {
            //高鐵：加上優惠查詢Footer
            JieRailTHSRSearchDiscountFooter footer = new JieRailTHSRSearchDiscountFooter(this);
            // The footer receives the same list object, not a copy, so it sees the pages built
            // above.
            footer.trainListContentList = trainListContentList;
        }
        else if(queryType.equals("TRA")) {
            //台鐵：加上Icon說明提示
            RelativeLayout tipsIconDescView = (RelativeLayout) getLayoutInflater(R.layout.jie_rail_layout_tips_icon_desc_footer);
            footerLayout.addView(tipsIconDescView);
        }

        statusFooter = new JieUIStatusFooter(this);
        // Summarises the query as date, route and departure time.
        statusFooter.valueTextView.setText("目前查詢：" + date + " "
                + fromStation.name + " → " + toStation.name + " " + time + " 出發");
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("加入最愛路線", R.drawable.ic_favorite_border);
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The passed location is ignored; the hotel search always uses the destination station's
        // name and coordinates.
        super.openHotelSiteActivity(new JieLocation(toStation.name, toStation.lat, toStation.lng));
    }

    private void checkFavorite() {
        // A favourite is identified by query type plus both stations; JieRailFavoriteDAO decides
        // whether an equal entry exists.
        JieRailFavorite favorite = new JieRailFavorite(queryType, fromStation, toStation);
        if(JieRailFavoriteDAO.contains(favorite)) {
            updateToolbarMenu(1, "取消最愛路線", R.drawable.ic_favorite);
        }
        else {
            updateToolbarMenu(1, "加入最愛路線", R.drawable.ic_favorite_border);
        }
    }

    @Override
    protected void clickToolbarMenu(int which) {
        super.clickToolbarMenu(which);

        // Dispatch is by title text, so these strings must match those passed to addToolbarMenu
        // and updateToolbarMenu exactly.
        String menuTitle = getMenuTitle(which);
        if(menuTitle.equals("加入最愛路線")) {
            final JieRailFavorite favorite = new JieRailFavorite(queryType, fromStation, toStation);
            // The route is inserted and the icon flipped at once. The tip only offers a shortcut
            // to the favourite list.
            JieRailFavoriteDAO.insert(favorite);

            updateToolbarMenu(1, "取消最愛路線", R.drawable.ic_favorite);

            // showInterstitialAd returns false when no ad can be shown; the favourite list then
            // opens directly. Otherwise it opens from the ad's completion callback, so it opens
            // once either way.
            JieTips.show("『" + favorite.fromStationName + " → " + favorite.toStationName + "』\n已加入最愛路線", "查看最愛路線", JieColor.green, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    //查看最愛路線（看完Ad後才執行）
                    if(!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            openActivity(JieRailFavoriteActivity.class, favorite.queryType);
                        }
                    })) //無法視Ad，直接執行
                    openActivity(JieRailFavoriteActivity.class, favorite.queryType);
                }
            });
        }
        else if(menuTitle.equals("取消最愛路線")) {
            final JieRailFavorite favorite = new JieRailFavorite(queryType, fromStation, toStation);
            String title = "『" + favorite.fromStationName + " → " + favorite.toStationName + "』\n確定要取消最愛路線嗎？";
            // Removal happens only when the confirm action of this tip is pressed. The
            // confirmation message follows the ad in the same way as the add flow.
            JieTips.show(title, "取消最愛", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    //取消最愛路線，看完Ad後才顯示提示
                    JieRailFavoriteDAO.remove(favorite);
                    updateToolbarMenu(1, "加入最愛路線", R.drawable.ic_favorite_border);
                    if(!showInterstitialAd(new JieCallback() {
                        @Override
                        public void onComplete(Object object, JiePassObject passObject) {
                            JieTips.show("已取消最愛路線『" + favorite.fromStationName + " → " + favorite.toStationName + "』", JieColor.orange);
                        }
                    })) //無法視Ad，直接執行
                    JieTips.show("已取消最愛路線『" + favorite.fromStationName + " → " + favorite.toStationName + "』", JieColor.orange);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks the favourite state when returning, for example after the route was removed in
        // another screen. The guard skips it while the query is still loading.
        if(isInitComplete) {
            checkFavorite();
        }
    }
}
