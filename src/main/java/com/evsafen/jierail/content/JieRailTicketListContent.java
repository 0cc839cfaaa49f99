/*
 * Shows the saved tickets in ticketList as draggable rows, each with its route, train times, and
 * either its pickup code or an expired marker; tapping a row opens the detail screen. Callers set
 * ticketList and call update, which rebinds the rows, chooses between a banner ad and an in-list
 * ad row, and shows an empty-state prompt when there are no tickets. Drag reordering is written to
 * JieRailTicketDAO and mirrored in ticketList, so both keep the same order.
 */
package com.evsafen.jierail.content;

import android.graphics.Color;
import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailTicketDetailActivity;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailTicketListContent extends JieUIListContent {

    /**
     * Must be set before update; it is the list passed to updateAllItems and the one swapped on
     * drag.
     */
    public ArrayList<JieRailTicket> ticketList = null;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        // Long-press dragging is what triggers swapItemViewHolder below.
        enableLongPressDrag(true);
    }

    public void update() {
        updateAllItems(ticketList);

        // For a non-empty list the banner is first disabled, then re-enabled only when the tickets
        // nearly fill the screen. For example, if getVisibleItemCount(80) returns 8, seven or more
        // tickets use the banner and fewer get an ad row inside the list.
        if (ticketList.size() > 0) {
            activity.disableBodyBannerAd();

            if (ticketList.size() >= activity.getVisibleItemCount(80) - 1) {
                activity.enableBodyBannerAd();
            } else {
                addAdItem();
            }
        }

        checkDefault();
    }

    private void checkDefault() {
        if (ticketList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_label, "目前沒有" + label, "按此訂票");
            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    // The query type comes from the inherited label text: 台鐵 opens the TRA query
                    // and 高鐵 the THSR query, while any other label opens nothing. The list screen
                    // is finished in every case.
                    if (label.contains("台鐵")) {
                        openActivity(JieRailQueryActivity.class, "TRA");
                    } else if (label.contains("高鐵")) {
                        openActivity(JieRailQueryActivity.class, "THSR");
                    }

                    activity.finish();
                }
            });
            showDefaultLayout();

            activity.enableBodyBannerAd(1);
        } else {
            hideDefaultLayout();
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        JieRailTicket ticket = (JieRailTicket) getItem(position);
        JieRailTrain train = ticket.getGoTrain();

        itemViewHolder.tagTextView.setVisibility(View.VISIBLE);
        itemViewHolder.tagTextView.setText(train.type);
        itemViewHolder.tagTextView.setTextColor(train.color);
        itemViewHolder.setTagTextViewBackgroundColor(Color.TRANSPARENT);

        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_train);
        itemViewHolder.iconImageView.setColorFilter(train.color);

        // Round-trip high-speed tickets show a two-way arrow and both trains on two lines; all
        // others show one train with a one-way arrow.
        if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
            JieRailTrain train2 = ticket.getBackTrain();
            itemViewHolder.titleTextView.setText(ticket.getFromStation().name + " ↔ " + ticket.getToStation().name);
            itemViewHolder.descTextView.setText(train.code + "次 " + train.date + " " + train.departureTime + "\n" + train2.code + "次 " + train2.date + " " + train2.departureTime);
        } else {
            itemViewHolder.titleTextView.setText(ticket.getFromStation().name + " → " + ticket.getToStation().name);
            itemViewHolder.descTextView.setText(train.code + "次 " + train.date + " " + train.departureTime);
        }

        JieTextViewTools.setAutoSize(itemViewHolder.descTextView, 14, 12, 10);

        // Unexpired tickets show their pickup code, or a lookup prompt for online bookings, on
        // red. Expired ones show a gray expired label.
        if (!JieRailTicketDAO.checkExpired(ticket)) {
            if (ticket.code.equals("線上訂票紀錄")) {
                itemViewHolder.valueTextView.setText("查詢線上\n訂票紀錄");
            } else {
                itemViewHolder.valueTextView.setText("取票代碼\n" + ticket.code);
            }
            itemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
        } else {
            itemViewHolder.valueTextView.setText("已過期");
            itemViewHolder.setValueTextViewBackgroundColor(JieColor.gray);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        openActivity(JieRailTicketDetailActivity.class, (JieRailTicket) getItem(position));
    }

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_ticket;
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder sourceItemViewHolder, JieUIListItemViewHolder targetItemViewHolder, int sourcePosition, int targetPosition) {
        super.swapItemViewHolder(sourceItemViewHolder, targetItemViewHolder, sourcePosition, targetPosition);

        // The ticket is read before the local swap, and its queryType tells the DAO which stored
        // list to reorder. The DAO and ticketList are then swapped with the same indexes so they
        // stay aligned.
        JieRailTicket ticket = (JieRailTicket) getItem(sourcePosition);
        JieRailTicketDAO.swap(ticket.queryType, sourcePosition, targetPosition);
        JieArrayListTools.swap(ticketList, sourcePosition, targetPosition);
    }
}
