/*
 * Shows a booking summary for a chosen outbound train between two stations and lets the user add
 * or remove that trip as a saved quick-booking entry. initView reads the mode, outbound train,
 * both stations and an optional fifth item from the pass object, copies them into the list content
 * and adds it to the body. A completion callback sets isInitComplete, so onResume rechecks the
 * saved entry only after the body has loaded. returnView walks the return-leg flow by the integer
 * code in slot 0: a date (2) opens a time selector, a time (3) opens the train list with the
 * stations swapped, and a train (0) is pushed into the content. checkFast, addFast and removeFast
 * each build a JieRailFast from the same five fields and keep toolbar menu 0's title in step with
 * whether the DAO holds it.
 */
package com.evsafen.rail.activity;

import com.evsafen.rail.R;
import com.evsafen.rail.content.JieRailBookingListContent;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailQueryDAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

/**
 * 訂票流程主Activity(僅負責顯示)
 */
public class JieRailBookingActivity extends JieUIActivity {

    //訂票資訊
    private JieRailBookingListContent bookingListContent = null;
    /**
     * orderMode is compared with fixed strings to pick the title, to decide whether the
     * quick-booking menu appears and to decide how adding is validated; an unmatched value gets no
     * title and no menu item.
     */
    private String orderMode = "";
    private JieRailTrain goTrain = null;
    private JieRailStation fromStation = null;
    private JieRailStation toStation = null;

    //回程訂票
    private JieRailTrain backTrain = null;
    /**
     * Set by result code 2 and read by result code 3, so the date must arrive before the time for
     * the return-train query to use it.
     */
    private String backDate = "";
    private String backTime = "";

    /**
     * Until the body-complete callback sets this, onResume skips the quick-booking check.
     */
    private boolean isInitComplete = false; //初始化是否完成

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Only slot 0 is null-checked; slots 1 to 3 are cast directly, so a caller must pass the
        // train, the from station and the to station in that order.
        if(checkPassObjectNotNull(passObject.getObject(0))) {
            loadInterstitialAd();   //開始準備進場廣告

            bookingListContent = new JieRailBookingListContent();

            //取得傳遞物件資料
            orderMode = passObject.getString(0);
            goTrain = (JieRailTrain)passObject.getObject(1);
            fromStation = (JieRailStation)passObject.getObject(2);
            toStation = (JieRailStation)passObject.getObject(3);

            //取得(選) 回程訂票資料
            if(passObject.contains(4)) {
                // Slot 4 is either a return train or a string; the string form only flags a
                // discount-ticket order and leaves backTrain null.
                if(passObject.getObject(4) instanceof JieRailTrain) {
                    backTrain = (JieRailTrain) passObject.getObject(4);
                } else if(passObject.getObject(4) instanceof String) {  //訂早鳥優惠車票
                    JiePrint.print(passObject.getString(4));

                    bookingListContent.isOrderDiscountTicket = true;
                }
            }

            //訂票標題
            switch(orderMode) {
                // The two search modes and one-way share the one-way arrow, and the round trip
                // uses the two-way arrow; any other mode leaves the title unset while the subtitle
                // below still shows the mode.
                case "查詢早鳥優惠": case "查詢剩餘座位":
                    setTitle(fromStation.name + " → " + toStation.name);
                    break;
                case "訂來回車票": //來回票
                    setTitle(fromStation.name + " ↔ " + toStation.name);
                    break;
                case "訂單程車票": //單程票
                    setTitle(fromStation.name + " → " + toStation.name);
                    break;
            }

            setSubtitle(orderMode);

            //初始化訂票明細資訊
            bookingListContent.orderMode = orderMode;
            bookingListContent.goTrain = goTrain;
            bookingListContent.backTrain = backTrain;
            bookingListContent.fromStation = fromStation;
            bookingListContent.toStation = toStation;
            //傳遞進Body顯示
            addBodyContent(bookingListContent);

            //載入完畢標記初始化完成
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject newPassObject) {
                    isInitComplete = true;
                }
            });

            enableBodyBannerAd();   //開始嘗試載入內容廣告
        }
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // A result is handled only when slot 0 holds an Integer action code and slot 1 exists;
        // anything else is ignored.
        if(passObject.contains(0) && passObject.contains(1) && passObject.getObject(0) instanceof Integer) {
            switch (passObject.getInt(0)) {
                case 0: //選擇回程
                    backTrain = (JieRailTrain)passObject.getObject(1); //回程車次
                    bookingListContent.backTrain = backTrain;
                    bookingListContent.update();
                    break;
                case 1: //更新訂票明細
                    bookingListContent.update();
                    break;
                case 2:  //選擇回程日期後回傳
                    backDate = passObject.getString(1); //取得選擇日期
                    //今天從目前查詢時間開始，其他日期從第一個查詢時間開始
                    final String currentQueryTime = JieRailQueryDAO.getCurrentQueryTime(goTrain.queryType);
                    // For example, a date equal to today's yyyy/MM/dd string starts from the
                    // current query time, while tomorrow starts from entry 0 of the query-time
                    // list for the outbound query type.
                    final String startTime = (backDate.equals(JieDateTools.getTodayString("yyyy/MM/dd")))?
                            currentQueryTime: JieRailQueryDAO.getQueryTimeList(goTrain.queryType).get(0);

                    openActivity(JieRailSelectorActivity.class, goTrain.queryType, 3, startTime);
                    break;
                case 3: //選擇回程時間後回傳
                    backTime = passObject.getString(1); //取得選擇的時間
                    //最後查詢回程車次
                    final int trainKind = (goTrain.type.equals("商務座"))? //商務座
                            2: 1;
                    // The to and from stations are swapped, so the search runs from the
                    // destination back to the origin using the backDate and backTime collected
                    // earlier.
                    openActivity(JieRailTrainActivity.class, goTrain.queryType, toStation, fromStation, backDate, backTime, trainKind);
                    break;
            }
        }
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        // The item is added inside the completion callback, so index 0 exists before checkFast
        // updates it; only the one-way and round-trip modes get it.
        addToolbarMenuComplete(new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                //出現加入鍵(已存在則為取消)
                if(orderMode.equals("訂單程車票") || orderMode.equals("訂來回車票")) {
                    addToolbarMenu("加入搶票快手", R.drawable.ic_flash_border);
                    checkFast();    //檢查是否存在
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isInitComplete) {
            //返回確認是否有快手
            if(orderMode.equals("訂單程車票") || orderMode.equals("訂來回車票"))
                checkFast();
        }
    }

    @Override
    public void openHotelSiteActivity(JieLocation site) {
        // The passed site is ignored; the hotel search always centres on the destination station's
        // name and coordinates.
        super.openHotelSiteActivity(new JieLocation(toStation.name, toStation.lat, toStation.lng));
    }

    //檢查是否有加入快手(change menu)
    private void checkFast() {
        // The lookup key is built from the current fields, so a return train chosen later changes
        // which saved entry matches.
        JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);

        if(JieRailFastDAO.contains(fast)) { //存在搶票快手
            updateToolbarMenu(0, "取消搶票快手", R.drawable.ic_flash);
        } else {
            updateToolbarMenu(0, "加入搶票快手", R.drawable.ic_flash_border);
        }
    }

    @Override
    protected void clickToolbarMenu(int menuIndex, String menuTitle) {
        super.clickToolbarMenu(menuIndex, menuTitle);

        // Dispatch follows the current menu title, which the check, add and remove methods switch
        // between the two labels; a round trip is added only when checkBackTrain returns true.
        if(menuTitle.equals("加入搶票快手")) {
            if(orderMode.equals("訂單程車票")) {
                addFast();
            } else if(orderMode.equals("訂來回車票")) {
                //檢查有無選取回程
                if(bookingListContent.checkBackTrain()) {
                    addFast();
                }
            }
        } else if(menuTitle.equals("取消搶票快手")) {
            removeFast();
        }
    }

    //加入快手
    private void addFast() {
        final JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);

        JieRailFastDAO.insert(fast);

        // The menu flips to the cancel label right after the insert, before the tip is acted on.
        updateToolbarMenu(0, "取消搶票快手", R.drawable.ic_flash);
        JieTips.show("已加入搶票快手", "查看搶票快手", JieColor.green, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // When showInterstitialAd returns false, the list is opened directly; otherwise it
                // opens from the ad's callback, so both paths end at the quick-booking list for
                // this query type.
                if(!showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        openActivity(JieRailFastActivity.class, fast.queryType);
                    }
                })) {
                    openActivity(JieRailFastActivity.class, fast.queryType);
                }
            }
        });
    }

    //取消快手
    private void removeFast() {
        // The entry is built before the dialog and captured, so the removal uses the field values
        // as they were when the menu was tapped.
        final JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);

        JieTips.show("確定要取消搶票快手嗎？", "取消搶票快手", JieColor.red, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                //移除搶票快手
                JieRailFastDAO.remove(fast);

                updateToolbarMenu(0, "加入搶票快手", R.drawable.ic_flash_border); //更換動作

                if(!showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object object, JiePassObject passObject) {
                        JieTips.show("已取消搶票快手", JieColor.orange);
                    }
                })) {
                    JieTips.show("已取消搶票快手", JieColor.orange);
                }

            }
        });
    }
}
