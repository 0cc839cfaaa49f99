/*
 * Replaces the ticket-order action of the train list, choosing what to do from orderMode. In
 * seat-query mode it opens booking with the train and the inherited stations. In early-bird mode
 * it writes the train as JSON into the shared order and opens the order screen. Any other mode
 * does nothing.
 */
package com.evsafen.jierail.content;

import com.evsafen.jierail.activity.JieRailBookingActivity;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.util.JieObjectTools;

public class JieRailSpicalTrainListContent extends JieRailTrainListContent {

    public String orderMode = "";
    public JieRailOrder order = null;

    @Override
    protected void clickOrderTicket(int position) {
        JieRailTrain train = (JieRailTrain) getItem(position);

        if (orderMode.equals("查詢剩餘座位")) {  //查詢剩餘座位
            openActivity(JieRailBookingActivity.class, "訂單程車票",
                    train, fromStation, toStation);
        } else if (orderMode.equals("查詢早鳥優惠")) {  //查詢早鳥優惠
            // order must be set before a tap. It is changed in place, so the caller's object
            // carries the new mode and train data.
            order.orderMode = "訂單程車票";
            order.goTrainData = JieObjectTools.objectToJSON(train);
            openActivity(JieRailOrderActivity.class, order);
        }
    }

}
