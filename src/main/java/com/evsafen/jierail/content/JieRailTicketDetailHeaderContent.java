/*
 * Builds the ticket detail header. It is coloured from the outbound train and shows the route
 * along with one or two train lines. Tapping the icon, the title or the description forwards to
 * the host JieRailTicketDetailActivity's openTrainDetail. ticket must be set before initView,
 * since each line here dereferences it and its outbound train.
 */
package com.evsafen.jierail.content;

import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailTicketDetailActivity;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;

public class JieRailTicketDetailHeaderContent extends JieUIHeaderContent {

    public JieRailTicket ticket = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        setHeaderBackgroundColor(ticket.getGoTrain().color);  //設定顏色
        headerIconImageView.setImageResource(R.drawable.ic_train);

        // The round-trip layout needs both a THSR ticket and a return train. Every other ticket,
        // including a non-THSR ticket with a return train, gets the one-way arrow and only the
        // outbound line.
        if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            headerTitleTextView.setText(ticket.getFromStation().name + " ↔ " + ticket.getToStation().name);
            // Each line is built as date, then train code followed by the train-number suffix,
            // then train type, with the return trip on a second line.
            headerDescTextView.setText(
                    "去程：" + ticket.getGoTrain().date + " " + ticket.getGoTrain().code + "次 " + ticket.getGoTrain().type +
                            "\n返程：" + ticket.getBackTrain().date + " " + ticket.getBackTrain().code + "次 " + ticket.getBackTrain().type
            );
        } else {
            headerTitleTextView.setText(ticket.getFromStation().name + " → " + ticket.getToStation().name);
            headerDescTextView.setText(ticket.getGoTrain().date + " " + ticket.getGoTrain().code + "次 " + ticket.getGoTrain().type);
        }

        //點擊圖示、標題與描述文字
        addClickListener(headerIconImageView, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                openTrainDetail();  //開啟車次資訊 Activity
            }
        });

        addClickListener(headerTitleTextView, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                openTrainDetail();  //開啟車次資訊 Activity
            }
        });

        addClickListener(headerDescTextView, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                openTrainDetail();  //開啟車次資訊 Activity
            }
        });
    }

    private void openTrainDetail() {
        // This cast requires the header to be hosted by JieRailTicketDetailActivity, which
        // performs the actual navigation.
        JieRailTicketDetailActivity ticketDetailActivity = (JieRailTicketDetailActivity) activity;
        ticketDetailActivity.openTrainDetail();
    }

}
