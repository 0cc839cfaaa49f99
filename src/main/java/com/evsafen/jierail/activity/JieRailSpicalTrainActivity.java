/*
 * Shows the trains for a given order, titled by its origin and destination and subtitled by its
 * order mode. The list content is filled only in the completion callback registered after it is
 * added, which hands it the order, its stations and the passed train list before update() draws
 * it. The order mode also chooses a status footer: a seat-availability time window, or an
 * early-discount time with a ticket count.
 */
package com.evsafen.jierail.activity;

import android.widget.RelativeLayout;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailSpicalTrainListContent;
import com.evsafen.jierail.data.THSR.JieRailEarlyDiscountTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailAvailableTRADAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieRailSpicalTrainActivity extends JieUIActivity {

    private JieUIStatusFooter statusFooter = null;
    private JieRailOrder order = null;
    private ArrayList<JieRailTrain> trainList = null;
    private JieRailSpicalTrainListContent spicalTrainListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        order = (JieRailOrder) passObject.getObject(0);
        // Unchecked cast, so index 1 has to hold an ArrayList of JieRailTrain for the list content
        // to work.
        trainList = (ArrayList<JieRailTrain>) passObject.getObject(1);

        getSupportActionBar().setTitle(order.getFromStation().name + " → " + order.getToStation().name);
        getSupportActionBar().setSubtitle(order.orderMode);

        spicalTrainListContent = new JieRailSpicalTrainListContent();
        addBodyContent(spicalTrainListContent);

        addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                spicalTrainListContent.orderMode = order.orderMode;
                spicalTrainListContent.order = order;
                spicalTrainListContent.fromStation = order.getFromStation();
                spicalTrainListContent.toStation = order.getToStation();
                spicalTrainListContent.trainList = trainList;

                spicalTrainListContent.update();
            }
        });

        // Only "查詢剩餘座位" adds the icon-description tips layout, and its footer shows the go train's
        // date and the query window from JieRailAvailableTRADAO. A mode other than the two tested
        // leaves statusFooter null.
        if (order.orderMode.equals("查詢剩餘座位")) {
            RelativeLayout tipsLayout = (RelativeLayout) getLayoutInflater(R.layout.jie_rail_layout_tips_icon_desc_footer);
            footerLayout.addView(tipsLayout);

            statusFooter = new JieUIStatusFooter(this);
            statusFooter.valueTextView.setText(order.getGoTrain().date + " " +
                    JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(order.getGoTrain()) + " - " +
                    JieRailAvailableTRADAO.getAvailableTicketQueryToTime(order.getGoTrain()) + " 可訂剩餘座位");
        } else if (order.orderMode.equals("查詢早鳥優惠")) {
            statusFooter = new JieUIStatusFooter(this);
            statusFooter.valueTextView.setText(order.getGoTrain().date + " " +
                    JieRailEarlyDiscountTHSRDAO.getEarlyDiscountQueryTime(order.getGoTrain()) +
                    "出發 早鳥優惠票 x " + order.getAllTicketCount() + "張");
        }

        enableBodyBannerAd();
    }

    @Override
    public void openHotelSiteActivity(JieLocation location) {
        // Points the hotel search at the order's destination station instead of the supplied
        // location.
        super.openHotelSiteActivity(new JieLocation(
                order.getToStation().name,
                order.getToStation().lat,
                order.getToStation().lng
        ));
    }

}
