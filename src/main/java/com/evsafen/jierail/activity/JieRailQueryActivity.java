/*
 * Builds the rail query screen, with a header holding origin, destination, date and time, a body
 * listing past queries, and a floating button that runs the search. The launch arguments are a
 * query type string ("THSR" or "TRA") followed by either a mode flag or preset stations, and they
 * are cached in a static field so a later launch without them reuses the last set. Child screens
 * send their picks back through returnView, which writes them into queryContent. doQuery then
 * records the route in history and branches to the timetable, the remaining-seat order screen or
 * the early-discount train lookup. Toolbar entries add locating the nearest origin station and
 * clearing the history.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailQueryContent;
import com.evsafen.jierail.content.JieRailQueryListContent;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.data.THSR.JieRailTrainTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

public class JieRailQueryActivity extends JieUIActivity {

    /**
     * Shared by every instance; it holds the last arguments that carried an index 0 value, so
     * initView can fall back to them when a later launch passes none.
     */
    private static JiePassObject passObjectForSuspendResume = null;
    private String queryType = null;
    /**
     * True only when the launch argument at index 1 is a Boolean; doQuery then routes to the
     * special-ticket flows instead of the timetable.
     */
    private boolean isSpicalTicketQuery = false;
    private JieRailQueryListContent queryListContent = null;

    /**
     * The stations, date and time here are what doQuery, the location action and the hotel
     * override all read.
     */
    public JieRailQueryContent queryContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        // Index 0 marks that arguments are present. A fresh set replaces the cache, an empty one
        // is swapped for the cached set, and if neither exists the original object is kept.
        if (passObject.contains(0)) {
            passObjectForSuspendResume = passObject;
        } else if (passObjectForSuspendResume != null) {
            passObject = passObjectForSuspendResume;
        }

        loadInterstitialAd();

        queryType = passObject.getString(0);

        // A Boolean at index 1 switches the screen to special-ticket mode; a station there is the
        // origin of a preset route.
        if (passObject.getObject(1) instanceof Boolean) {
            isSpicalTicketQuery = true;
        }

        if (queryType.equals("THSR")) {
            getSupportActionBar().setTitle("高鐵查詢");

            if (isSpicalTicketQuery) {
                getSupportActionBar().setSubtitle("早鳥優惠票");

                // The subtitle is set before this check because showDisableQueryTrainMessage
                // builds its text from getSubtitle(), which is null if no subtitle was ever set.
                // Each of the four type and mode pairs compares the app version code with its own
                // minimum from the DAO.
                if (EvsaFenTools.getAppVersionCode() < JieRailTrainTHSRDAO.enableSpecialQueryTrainTHSR) {
                    showDisableQueryTrainMessage();
                }
            } else {
                getSupportActionBar().setSubtitle("列車時刻表/訂票");

                if (EvsaFenTools.getAppVersionCode() < JieRailTrainTHSRDAO.enableQueryTrainTHSR) {
                    showDisableQueryTrainMessage();
                }
            }
        } else if (queryType.equals("TRA")) {
            getSupportActionBar().setTitle("台鐵查詢");

            if (isSpicalTicketQuery) {
                getSupportActionBar().setSubtitle("可訂剩餘座位");

                if (EvsaFenTools.getAppVersionCode() < JieRailTrainTRADAO.enableSpecialQueryTrainTRA) {
                    showDisableQueryTrainMessage();
                }
            } else {
                getSupportActionBar().setSubtitle("列車時刻表/訂票");

                if (EvsaFenTools.getAppVersionCode() < JieRailTrainTRADAO.enableQueryTrainTRA) {
                    showDisableQueryTrainMessage();
                }
            }
        }

        setHeaderContentHeight(250);
        queryContent = new JieRailQueryContent();
        queryContent.queryType = queryType;
        // Preset stations are applied only when both index 1 and index 2 exist; otherwise the
        // stations stay as JieRailQueryContent sets them.
        if (passObject.contains(1) && passObject.contains(2)) {
            queryContent.fromStation = (JieRailStation) passObject.getObject(1);
            queryContent.toStation = (JieRailStation) passObject.getObject(2);
        }
        addHeaderContent(queryContent);

        queryListContent = new JieRailQueryListContent();
        queryListContent.queryType = queryType;
        addBodyContent(queryListContent);

        // The callback ignores its data and runs doQuery against whatever the header holds at that
        // moment.
        enableFloatingActionButton(false, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                doQuery();
            }
        });

        enableBodyBannerAd();
    }

    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);

        // Results from child screens arrive as a code and a value. Code 0 sets the origin and 1
        // the destination, each only if the value is a JieRailStation; 2 sets the date string and
        // 3 the time string. update() runs whenever both indices exist, even when the code is not
        // an Integer or matches no case.
        if (passObject.contains(0) && passObject.contains(1)) {
            if (passObject.getObject(0) instanceof Integer) {
                switch (passObject.getInt(0)) {
                    case 0: {
                        if (passObject.getObject(1) instanceof JieRailStation) {
                            queryContent.fromStation = (JieRailStation) passObject.getObject(1);
                        }
                    } break;

                    case 1: {
                        if (passObject.getObject(1) instanceof JieRailStation) {
                            queryContent.toStation = (JieRailStation) passObject.getObject(1);
                        }
                    } break;

                    case 2: {
                        queryContent.date = passObject.getString(1);
                    } break;

                    case 3: {
                        queryContent.time = passObject.getString(1);
                    } break;
                }
            }

            queryContent.update();
        }
    }

    public void doQuery() {
        // Nothing happens when the two stations share a name. Otherwise both DAOs' special-ticket
        // dates are refreshed and the route is stored in history, and the list is redrawn before
        // any screen is chosen, so the history changes even if the later early-discount check
        // turns the query away.
        if (!checkSameStation()) {
            JieRailTrainTRADAO.updateSpicalTicketDate();
            JieRailTrainTHSRDAO.updateSpicalTicketDate();

            JieRailQueryDAO.insertQuery(queryType, queryContent.fromStation, queryContent.toStation);
            queryListContent.update();

            // In special mode, "TRA" opens the order screen at once with an order labelled
            // "查詢剩餘座位", the same label JieRailSpicalTrainActivity tests for its seat footer. The
            // train in that order carries only date, departure time and type. "THSR" first checks
            // the early-discount window, and any other type does nothing further.
            if (isSpicalTicketQuery) {
                JieRailTrain train = new JieRailTrain();
                train.date = queryContent.date;
                train.departureTime = queryContent.time;

                if (queryType.equals("TRA")) {
                    train.queryType = "TRA";

                    JieRailOrder order = new JieRailOrder(
                            "查詢剩餘座位",
                            queryContent.fromStation,
                            queryContent.toStation,
                            train,
                            null,
                            "", "", 0, 0
                    );

                    openActivity(JieRailOrderActivity.class, order);
                } else if (queryType.equals("THSR")) {
                    train.queryType = "THSR";

                    checkEarlyDiscountDay(train);
                }
            } else {
                openActivity(
                        JieRailTrainActivity.class,
                        queryType,
                        queryContent.fromStation,
                        queryContent.toStation,
                        queryContent.date,
                        queryContent.time, 0
                );
            }
        }
    }

    /**
     * Button index 1 opens the report screen, and either button then finishes this activity, so
     * the screen cannot be used while the version is below the minimum.
     */
    private void showDisableQueryTrainMessage() {
        JieAlert.show(
                "暫時不開放查詢",
                getSupportActionBar().getSubtitle().toString() +
                        "查詢系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！",
                "返回", "回報問題", new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        if (getInt(data) == 1) { // 按下回報問題
                            EvsaFenTools.openReport();
                        }

                        finish();
                    }
                }
        );
    }

    private void checkEarlyDiscountDay(JieRailTrain train) {
        // The cutoff is the date four days after today, in the same "yyyy/MM/dd" pattern as
        // train.date. A compareDate result of zero or more goes on to the train lookup, and
        // anything less shows an alert naming that date, followed by the interstitial ad.
        final String now = JieDateTools.getDateFromToday(4, "yyyy/MM/dd");

        if (JieDateTools.compareDate(train.date, now, "yyyy/MM/dd") >= 0) {
            getTrainListForEarlyDiscount(train);
        } else {
            JieAlert.show(
                    "早鳥優惠時段已過",
                    "請於乘車日（含）前5日提早預訂，最早可預訂時間：" + now + "。\n\n" +
                            "提醒您：愈早訂位者，愈有機會訂得65折優惠車票。" +
                            "65折銷售完畢即改發售8折，8折銷售完畢即改發售9折，" +
                            "9折銷售完畢即提前截止並改發售原價車票。",
                    null, "我知道了", new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            showInterstitialAd();
                        }
                    }
            );
        }
    }

    private void getTrainListForEarlyDiscount(final JieRailTrain train) {
        // The app bar collapses during loading and the lookup runs after a 0.25 delay. Both
        // outcomes re-expand the bar and close loading, then either open the booking screen or
        // show the error in red.
        showLoading();
        appBarLayout.setExpanded(false, true);
        JieTips.show("正在查詢中，請稍候...");

        JieDelayCall.delay(0.25, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                JieRailTrainTHSRDAO.queryTrainList(
                        queryContent.fromStation,
                        queryContent.toStation,
                        queryContent.date,
                        queryContent.time, new JieResponse() {
                            @Override
                            public void onSuccess(Object data, JiePassObject passObject) {
                                appBarLayout.setExpanded(true, true);
                                closeLoading();

                                // The booking screen gets the "查詢早鳥優惠" label, which matches the
                                // early-discount branch in JieRailSpicalTrainActivity, along with
                                // the partial train and the two stations.
                                openActivity(
                                        JieRailBookingActivity.class,
                                        "查詢早鳥優惠",
                                        train,
                                        queryContent.fromStation,
                                        queryContent.toStation
                                );
                            }

                            @Override
                            public void onFailure(String error, JiePassObject passObject) {
                                appBarLayout.setExpanded(true, true);
                                closeLoading();

                                JieTips.show(error, JieColor.red);
                            }
                        }
                );
            }
        });
    }

    private boolean checkSameStation() {
        boolean isSameStation = false;

        // Stations are compared by name, so two distinct objects with the same name count as one
        // station. A true result means doQuery must stop, and the warning is already shown here.
        if (queryContent.fromStation.name.equals(queryContent.toStation.name)) {
            isSameStation = true;
            JieTips.show("出發與到達站不能相同喔！", JieColor.red);
        }

        return isSameStation;
    }

    @Override
    protected void addToolbarHotelMenu() {
        // clickToolbarMenu matches these titles literally, so any rename here must be made there
        // too. They are added before the superclass's own entries.
        addToolbarMenu("清除查詢記錄", R.drawable.ic_delete);
        addToolbarMenu("定位查詢", R.drawable.ic_my_location);

        super.addToolbarHotelMenu();
    }

    @Override
    protected void clickToolbarMenu(int position) {
        super.clickToolbarMenu(position);

        // Dispatch is by title text rather than position, and it happens after the superclass has
        // handled the click.
        final String menuTitle = getMenuTitle(position);

        if (menuTitle.equals("定位查詢")) {
            JieTips.show("正在定位中，請稍候...");
            showLoading();
            appBarLayout.setExpanded(false, true);

            JieDelayCall.delay(0.25, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    // The response can fire more than once. "lastLocation" looks up the nearest
                    // station for the current query type and offers it as origin unless the origin
                    // already has that name, while "changedLocation" only stops further updates.
                    JieLocationTools.getLocation(new JieResponse() {
                        @Override
                        public void onSuccess(Object data, JiePassObject passObject) {
                            if (data.equals("lastLocation")) {
                                closeLoading();
                                appBarLayout.setExpanded(true, true);

                                final JieRailStation nearestStation = JieRailStationDAO.getNearestFromStation(queryType);

                                if (queryContent.fromStation.name.equals(nearestStation.name)) { // 當前出發車站等於最近車站
                                    JieTips.show("目前出發車站『" + queryContent.fromStation.name + "』\n已經是目前最近的車站");
                                } else {
                                    JieTips.show("最近車站：" + nearestStation.name + "\n是否要設定為出發車站？", "設定為出發車站", JieColor.accent, new JieCallback() {
                                        @Override
                                        public void onComplete(Object data, JiePassObject passObject) {
                                            // Uses the final station captured from the enclosing
                                            // callback; update() then redraws the header with it.
                                            queryContent.fromStation = nearestStation;
                                            queryContent.update();

                                            JieTips.show("已設定『" + queryContent.fromStation.name + "』為出發車站", JieColor.green);
                                        }
                                    });
                                }
                            } else if (data.equals("changedLocation")) {
                                JieLocationTools.stopUpdate();
                            }
                        }

                        @Override
                        public void onFailure(String error, JiePassObject passObject) {
                            closeLoading();
                            // On failure, loading closes but the app bar stays collapsed, unlike
                            // on the success path.
                            appBarLayout.setExpanded(false, true);
                        }
                    });
                }
            });
        } else if (menuTitle.equals("清除查詢記錄")) {
            // When the current type has no history, a notice is shown instead of the confirmation
            // prompt.
            if (JieRailQueryDAO.getQueryList(queryType).size() == 0) {
                JieTips.show("目前沒有查詢記錄", JieColor.orange);
            } else {
                JieTips.show("要清除所有查詢記錄嗎？", "清除查詢記錄", JieColor.red, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        // When showInterstitialAd returns true, clearing is left to its callback;
                        // when it returns false, clearing runs here at once.
                        if (!showInterstitialAd(new JieCallback() {
                            @Override
                            public void onComplete(Object data, JiePassObject passObject) {
                                clearQuery();
                            }
                        })) {
                            clearQuery();
                        }
                    }
                });
            }
        }
    }

    private void clearQuery() {
        // The list is redrawn right after the DAO clear so it reflects the emptied store.
        JieRailQueryDAO.clear();
        queryListContent.update();

        JieTips.show("已清除所有查詢記錄", JieColor.orange);
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The given location is ignored; the hotel search opens at the destination station's name
        // and coordinates.
        super.openHotelSiteActivity(new JieLocation(
                queryContent.toStation.name,
                queryContent.toStation.lat,
                queryContent.toStation.lng
        ));
    }

}
