/*
 * Discount-ticket person id screen for an order passed at position 0. The title shows the order's
 * stations, joined by a two-way arrow when the mode is a round trip and a one-way arrow for the
 * other three modes, and the subtitle shows the mode itself. The order, its trains and stations,
 * person id, phone number and ticket count are copied onto a list content, which is added to the
 * body before the banner ad is enabled.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.content.JieRailBookingDiscountTicketPersonIdListContent;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

public class JieRailBookingDiscountTicketPersonIdActivity extends JieUIActivity {
    
    private JieRailOrder order = null;
    
    private JieRailBookingDiscountTicketPersonIdListContent bookingDiscountTicketPersonIdListContent = null;
    
    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        
        // The cast assumes position 0 holds a JieRailOrder; every later step reads from this
        // order.
        order = (JieRailOrder) passObject.getObject(0);
        
        // A mode matching none of the four strings leaves the title unchanged.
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
        
        bookingDiscountTicketPersonIdListContent = new JieRailBookingDiscountTicketPersonIdListContent();
        // The content gets the whole order as well as copies of its fields, all set before
        // addBodyContent.
        bookingDiscountTicketPersonIdListContent.order = order;
        bookingDiscountTicketPersonIdListContent.orderMode = order.orderMode;
        bookingDiscountTicketPersonIdListContent.goTrain = order.getGoTrain();
        bookingDiscountTicketPersonIdListContent.backTrain = order.getBackTrain();
        bookingDiscountTicketPersonIdListContent.fromStation = order.getFromStation();
        bookingDiscountTicketPersonIdListContent.toStation = order.getToStation();
        bookingDiscountTicketPersonIdListContent.personId = order.personId;
        bookingDiscountTicketPersonIdListContent.phoneNumber = order.phoneNumber;
        bookingDiscountTicketPersonIdListContent.ticketCount = order.ticketCount;
        addBodyContent(bookingDiscountTicketPersonIdListContent);
        
        enableBodyBannerAd();
    }
    
    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // The hotel lookup always uses the order's destination name and coordinates, whatever
        // location is passed in.
        super.openHotelSiteActivity(new JieLocation(order.getToStation().name, order.getToStation().lat, order.getToStation().lng));
    }
}
