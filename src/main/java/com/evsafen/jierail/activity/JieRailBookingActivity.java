/*
 * Booking screen for one outbound train between two stations, driven by an order mode string that
 * picks the title arrow and which toolbar actions exist. initView reads the train, stations and an
 * optional return train or discount flag, and hands them to the list content. returnView steps
 * through the return-trip flow by result code: it picks a date, then a time, then opens the train
 * list in the reverse direction, and finally stores the chosen return train. In the two booking
 * modes a toolbar item adds the current trip to, or removes it from, JieRailFastDAO, and onResume
 * rechecks its state.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailBookingListContent;
import com.evsafen.jierail.data.JieRailFastDAO;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.vo.JieRailFast;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.vo.JieLocation;

public class JieRailBookingActivity extends JieUIActivity {
    
    private JieRailBookingListContent bookingListContent = null;
    
    /**
     * Compared against four fixed mode strings throughout; a value matching none of them gets no
     * title and no toolbar item.
     */
    private String orderMode = "";
    private JieRailTrain goTrain = null;
    private JieRailStation fromStation = null;
    private JieRailStation toStation = null;
    private JieRailTrain backTrain = null;
    /**
     * Filled by result code 2 and carried into the train list that result code 3 opens.
     */
    private String backDate = "";
    private String backTime = "";
    
    /**
     * Set once the body content has been added; onResume calls checkFast only after that, and the
     * first check runs when the toolbar menu is built.
     */
    private boolean isInitComplete = false;
    
    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        
        loadInterstitialAd();
        
        bookingListContent = new JieRailBookingListContent();
        
        // Positions 0 to 3 hold the mode, the outbound train and the two stations; position 4 is
        // optional and holds either a return train or a string.
        orderMode = passObject.getString(0);
        goTrain = (JieRailTrain) passObject.getObject(1);
        fromStation = (JieRailStation) passObject.getObject(2);
        toStation = (JieRailStation) passObject.getObject(3);
        
        if (passObject.contains(4)) {
            if (passObject.getObject(4) instanceof JieRailTrain) {
                backTrain = (JieRailTrain) passObject.getObject(4);
            } else if (passObject.getObject(4) instanceof String) {
                JiePrint.print(passObject.getString(4));
                // The string itself is only printed; its presence alone switches the list into
                // discount-ticket ordering.
                bookingListContent.isOrderDiscountTicket = true;
            }
        }
        
        // Round trips use a two-way arrow and the other three modes a one-way arrow.
        if (orderMode.equals("訂單程車票")) {
            getSupportActionBar().setTitle(fromStation.name + " → " + toStation.name);
        } else if (orderMode.equals("訂來回車票")) {
            getSupportActionBar().setTitle(fromStation.name + " ↔ " + toStation.name);
        } else if (orderMode.equals("查詢剩餘座位")) {
            getSupportActionBar().setTitle(fromStation.name + " → " + toStation.name);
        } else if (orderMode.equals("查詢早鳥優惠")) {
            getSupportActionBar().setTitle(fromStation.name + " → " + toStation.name);
        }
        
        getSupportActionBar().setSubtitle(orderMode);
        
        // These values are set on the content before it is added to the body.
        bookingListContent.orderMode = orderMode;
        bookingListContent.goTrain = goTrain;
        bookingListContent.backTrain = backTrain;
        bookingListContent.fromStation = fromStation;
        bookingListContent.toStation = toStation;
        
        addBodyContent(bookingListContent);
        
        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                isInitComplete = true;
            }
        });
        
        enableBodyBannerAd();
    }
    
    @Override
    protected void returnView(JiePassObject passObject) {
        super.returnView(passObject);
        
        // Only results with an Integer at position 0 and some value at position 1 are handled; any
        // other result, or a code outside 0 to 3, is ignored.
        if (passObject.contains(0) && passObject.contains(1) && passObject.getObject(0) instanceof Integer) {
            
            switch (passObject.getInt(0)) {
                
                case 0:
                    // Code 0 carries the chosen return train; it is stored on both this screen and
                    // the content before the refresh.
                    backTrain = (JieRailTrain) passObject.getObject(1);
                    bookingListContent.backTrain = backTrain;
                    bookingListContent.update();
                    break;
                    
                case 1:
                    bookingListContent.update();
                    break;
                    
                case 2:
                    backDate = passObject.getString(1);
                    
                    String currentQueryTime = JieRailQueryDAO.getCurrentQueryTime(goTrain.queryType);
                    // A return date equal to today's date in yyyy/MM/dd uses the current query
                    // time; a later date starts from the first entry of the query time list.
                    String queryTime = backDate.equals(JieDateTools.getTodayString("yyyy/MM/dd"))? currentQueryTime : JieRailQueryDAO.getQueryTimeList(goTrain.queryType).get(0);
                    
                    openActivity(JieRailSelectorActivity.class, goTrain.queryType, 3, queryTime);
                    break;
                    
                case 3:
                    backTime = passObject.getString(1);
                    // Trains whose type is 商務座 pass 2 and every other type passes 1.
                    int discountUnitCount = goTrain.type.equals("商務座") ? 2 : 1;
                    // The stations are swapped, so the return search runs from toStation back to
                    // fromStation on backDate at backTime.
                    openActivity(JieRailTrainActivity.class, goTrain.queryType, toStation, fromStation, backDate, backTime, discountUnitCount);
                    break;
            }
        }
    }
    
    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        
        addToolbarMenuComplete(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                // Only the two booking modes get the toolbar item; the two query modes show none.
                if (orderMode.equals("訂單程車票") || orderMode.equals("訂來回車票")) {
                    addToolbarMenu("加入搶票快手", R.drawable.ic_flash_border);
                    checkFast();
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (isInitComplete && (orderMode.equals("訂單程車票") || orderMode.equals("訂來回車票"))) {
            checkFast();
        }
    }
    
    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // Ignores the given location and always uses the destination station's name and
        // coordinates.
        super.openHotelSiteActivity(new JieLocation(toStation.name, toStation.lat, toStation.lng));
    }
    
    private void checkFast() {
        
        // The trip is rebuilt from the current fields each time, so once a return train is chosen
        // the lookup includes it.
        JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);
        
        // The result sets the item at toolbar position 1 to whichever title matches the stored
        // state.
        if (JieRailFastDAO.contains(fast)) {
            updateToolbarMenu(1, "取消搶票快手", R.drawable.ic_flash);
        } else {
            updateToolbarMenu(1, "加入搶票快手", R.drawable.ic_flash_border);
        }
    }
    
    @Override
    protected void clickToolbarMenu(int position) {
        super.clickToolbarMenu(position);
        
        String menuTitle = getMenuTitle(position);
        
        // Dispatch goes by the current title, because the same menu item switches between the add
        // and cancel titles.
        if (menuTitle.equals("加入搶票快手")) {
            
            if (orderMode.equals("訂單程車票")) {
                addFast();
            } else if (orderMode.equals("訂來回車票") && bookingListContent.checkBackTrain()) {
                addFast();
            }
        } else if (menuTitle.equals("取消搶票快手")) {
            removeFast();
        }
    }
    
    private void addFast() {
        
        final JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);
        
        JieRailFastDAO.insert(fast);
        
        updateToolbarMenu(1, "取消搶票快手", R.drawable.ic_flash);
        
        JieTips.show("已加入搶票快手", "查看搶票快手", JieColor.green, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                
                // The list screen opens from the ad callback when showInterstitialAd returns true,
                // or directly when it returns false.
                if(!showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        openActivity(JieRailFastActivity.class, fast.queryType);
                    }
                })) {
                    openActivity(JieRailFastActivity.class, fast.queryType);
                }
            }
        });
    }
    
    private void removeFast() {
        
        final JieRailFast fast = new JieRailFast(orderMode, fromStation, toStation, goTrain, backTrain);
    
        // Nothing is removed until the confirmation tip's callback runs; only then is the entry
        // deleted and the toolbar item reset.
        JieTips.show("確定要取消搶票快手嗎？", "取消搶票快手", JieColor.red, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                JieRailFastDAO.remove(fast);
                updateToolbarMenu(1, "加入搶票快手", R.drawable.ic_flash_border);
    
                if (!showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        JieTips.show("已取消搶票快手", JieColor.orange);
                    }
                })) {
                    JieTips.show("已取消搶票快手", JieColor.orange);
                }
            }
        });
    }
}
