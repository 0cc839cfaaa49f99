/*
 * Discount-ticket count screen for an order passed at position 0. It sets the title from the
 * order's stations, using a two-way arrow for round trips and a one-way arrow for the other three
 * modes, and shows the mode as the subtitle. It then copies the order's mode, trains, stations,
 * person id, phone number and ticket count onto a list content, adds that content to the body and
 * enables the banner ad.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.content.JieRailBookingDiscountTicketCountListContent;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieRailBookingDiscountTicketCountActivity extends JieUIActivity {
    
    private JieRailOrder order = null;
    
    private JieRailBookingDiscountTicketCountListContent bookingDiscountTicketCountListContent = null;
    
    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        
        // The order must be present at position 0; every later line reads from it.
        order = (JieRailOrder) passObject.getObject(0);
        
        if (order.orderMode.equals("訂單程車票")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        } else if (order.orderMode.equals("訂來回車票")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " ↔ " + order.getToStation().name);
        } else if (order.orderMode.equals("查詢剩餘座位")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        } else if (order.orderMode.equals("查詢早鳥優惠")) {
            getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        }
        
        getSupportActionBar().setSubtitle(order.orderMode);
        
        bookingDiscountTicketCountListContent = new JieRailBookingDiscountTicketCountListContent();
        // The whole order is passed along with its parts copied into separate fields, and both are
        // set before the content is added.
        bookingDiscountTicketCountListContent.order = order;
        bookingDiscountTicketCountListContent.orderMode = order.orderMode;
        bookingDiscountTicketCountListContent.goTrain = order.getGoTrain();
        bookingDiscountTicketCountListContent.backTrain = order.getBackTrain();
        bookingDiscountTicketCountListContent.fromStation = order.getFromStation();
        bookingDiscountTicketCountListContent.toStation = order.getToStation();
        bookingDiscountTicketCountListContent.personId = order.personId;
        bookingDiscountTicketCountListContent.phoneNumber = order.phoneNumber;
        bookingDiscountTicketCountListContent.ticketCount = order.ticketCount;
        addBodyContent(bookingDiscountTicketCountListContent);
        
        enableBodyBannerAd();
    }
    
    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // Ignores the given location and always uses the order's destination station.
        super.openHotelSiteActivity(new JieLocation(order.getToStation().name, order.getToStation().lat, order.getToStation().lng));
    }
}
