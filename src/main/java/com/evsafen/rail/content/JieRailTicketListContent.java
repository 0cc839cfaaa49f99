/*
 * Lists saved rail tickets, one row per ticket, with rows the user can long-press to drag into a
 * new order. update() loads ticketList into the list and places ads, and checkDefault() shows an
 * empty-state layout with a booking button when the list is empty. Tapping a row opens the detail
 * screen for that ticket. A drag swap changes both the stored order, through JieRailTicketDAO, and
 * ticketList, so they stay in the same order.
 */
package com.evsafen.rail.content;

import android.graphics.Color;
import android.view.View;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailQueryActivity;
import com.evsafen.rail.activity.JieRailTicketDetailActivity;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.rail.vo.JieRailTrain;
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
     * Set by the host before display; while it is null, update() does nothing.
     */
    public ArrayList<JieRailTicket> ticketList = null;

    @Override
    protected void initView(View view) {
        super.initView(view);
        enableLongPressDrag(true);
        // initView calls update itself, so a ticketList assigned before the view exists is shown
        // once the view is ready.
        update();
    }

    public void update(){
        // Calls made before the view is initialised or before a list is assigned are ignored, not
        // failed.
        if(!isInitView || ticketList==null){
            return;
        }

        updateAllItems(ticketList);

        if(ticketList.size() > 0){
            activity.disableBodyBannerAd();
            // A long list uses the body banner and a short list gets an inline ad row: if
            // getVisibleItemCount(80) returns 8, lists of 7 or more tickets use the banner and
            // shorter ones get an ad row.
            if(ticketList.size() >= activity.getVisibleItemCount(80)-1){
                activity.enableBodyBannerAd();
            }else{
                addAdItem();
            }
        }

        checkDefault();
    }

    private void checkDefault() {
        if (ticketList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_label, "目前沒有" + label, "按此訂票");
            enableDefaultLayoutDescButton(new JieCallback(){
                @Override
                public void onComplete(Object data, JiePassObject passObject){
                    // The button picks the query mode from the label text and then closes this
                    // screen; a label naming neither rail type only closes the screen.
                    if(label.contains("台鐵")){
                        openActivity(JieRailQueryActivity.class, "TRA");
                    }else if(label.contains("高鐵")){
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
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieRailTicket ticket = (JieRailTicket) getItem(position);
        // The row's tag, icon colour and times come from the outbound train; a return train is
        // added to the text only for THSR round trips.
        JieRailTrain train = ticket.getGoTrain();

        //車種
        holder.tagTextView.setVisibility(View.VISIBLE);
        holder.tagTextView.setText(train.type);
        holder.tagTextView.setTextColor(train.color);
        holder.setTagTextViewBackgroundColor(Color.TRANSPARENT);

        holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);
        holder.iconImageView.setColorFilter(train.color);

        //起訖站
        if(ticket.queryType.equals("THSR") && ticket.getBackTrain()!=null){
            JieRailTrain train2 = ticket.getBackTrain();
            holder.titleTextView.setText(ticket.getFromStation().name + " ↔ " + ticket.getToStation().name);
            holder.descTextView.setText(train.code + "次 " + train.date + " " + train.departureTime + "\n"
                    + train2.code + "次 " + train2.date + " " + train2.departureTime);
        }else{
            holder.titleTextView.setText(ticket.getFromStation().name + " → " + ticket.getToStation().name);
            holder.descTextView.setText(train.code + "次 " + train.date + " " + train.departureTime);
        }
        JieTextViewTools.setAutoSize( holder.descTextView, 14, 12, 10);


        //取票代碼
        if(JieRailTicketDAO.checkExpired(ticket)){
            holder.valueTextView.setText("已過期");
            holder.setValueTextViewBackgroundColor(JieColor.gray);
        }else{
            if(ticket.code.equals("線上訂票紀錄")){
                holder.valueTextView.setText("查詢線上\n訂票紀錄");
            }else{
                holder.valueTextView.setText("取票代碼\n" + ticket.code);
            }
            holder.setValueTextViewBackgroundColor(JieColor.red);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position){
        openActivity(JieRailTicketDetailActivity.class, (JieRailTicket) getItem(position));
    }

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_ticket;
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder holder1, JieUIListItemViewHolder holder2, int position1, int position2){
        super.swapItemViewHolder(holder1, holder2, position1, position2);
        JieRailTicket ticket1 = (JieRailTicket) getItem(position1);
        // The stored order is swapped using the queryType of the first ticket, so this relies on
        // every ticket in the list having the same type; ticketList is then swapped too so the
        // next update() keeps the dragged order.
        JieRailTicketDAO.swap(ticket1.queryType, position1, position2);
        JieArrayListTools.swap(ticketList, position1, position2);
    }
}
