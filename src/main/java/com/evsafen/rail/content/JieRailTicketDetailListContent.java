/*
 * Builds the detail screen for one rail ticket as a list of fixed rows identified by small integer
 * ids (0 to 6) plus a native ad row. initView decides which ids are added; the row for id 3 is
 * added only for "TRA" tickets. setItemViewHolder turns each id back from getItem and fills that
 * row from the public ticket and status fields, and clickItemViewHolder uses the same id to choose
 * the action. Both fields are read while rows are built, so ticket must be set before initView
 * runs and update() must be called after status changes for the rows to redraw.
 */
package com.evsafen.rail.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailTicketDetailActivity;
import com.evsafen.rail.data.JieRailTicketDAO;
import com.evsafen.rail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

/**
 * The row ids added here are the same numbers that setItemViewHolder and clickItemViewHolder
 * switch on, so a new row needs a matching case in both.
 */
public class JieRailTicketDetailListContent extends JieUIListContent {

    /**
     * Must be non-null before initView, which reads queryType straight away; most rows also read
     * its code, personId, trains and stations.
     */
    public JieRailTicket ticket = null;
    /**
     * An empty string means no status; a non-empty value is shown in brackets after the pickup
     * code, and four of its values switch the row 1 button to the delete label.
     */
    public String status = "";

    @Override
    protected void initView(View view) {
        super.initView(view);

        //0.：身分證字號
        addItem(0);

        //1.：取票代碼
        addItem(1);

        //2.：訂票張數
        addItem(2);

        //3.：設定票種（僅台鐵顯示）
        if(ticket.queryType.equals("TRA")){
            addItem(3);
        }

        //4.：乘車時刻
        addItem(4);

        //5.：線上訂票紀錄
        addItem(5);

        //6.：訂房比價
        addItem(6);

        //廣告
        addAdItem();
    }

    /**
     * Redraws every row so that changes to ticket or status made after initView become visible.
     */
    public void update(){
        refreshAllItems();
    }


    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position){
        Object item = getItem(position);
        // Each item holds one of the ids added in initView, so toString() followed by parseInt
        // gets back 0 to 6.
        int id = Integer.parseInt(item.toString());

        JieTextViewTools.setSize(holder.titleTextView, 14);

        switch(id){
            case 0:
                holder.iconImageView.setImageResource(R.drawable.ic_person);
                holder.iconImageView.setColorFilter(JieColor.blueDark);
                holder.titleTextView.setText("身分證字號");
                // Masks the middle of the ID number: "A123456789" becomes "A12****789". The value
                // needs at least 7 characters, or substring(7) throws.
                holder.descTextView.setText(ticket.personId.substring(0, 3) + "****" + ticket.personId.substring(7));
                holder.valueTextView.setText("畫面截圖");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);

                JieTextViewTools.setSize(holder.descTextView, 18);
                return;
            case 1:
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_info);
                holder.iconImageView.setColorFilter(JieColor.red);
                // When the code holds the online-record placeholder there is nothing to copy, so
                // the title asks the user to tap to look it up instead; clickItemViewHolder checks
                // the same value.
                if(ticket.code.equals("線上訂票紀錄")){
                    holder.titleTextView.setText("取票代碼（按此查詢）");
                }else{
                    holder.titleTextView.setText("取票代碼 (按此複製）");
                }
                holder.descTextView.setText(ticket.code);
                if(!status.equals("")){
                    holder.descTextView.setText(ticket.code +" (" + status + ")");
                }
                holder.descTextView.setTextColor(JieColor.red);
                JieTextViewTools.setBlod(holder.descTextView);

                // A status that already ends the booking always offers deletion; otherwise the
                // label reads cancel only while checkExpired reports the ticket as still valid.
                if(status.equals("已逾期") || status.equals("已取消") || status.equals("已取票") || status.equals("已過期")){
                    holder.valueTextView.setText("刪除紀錄");
                }else{
                    if(!JieRailTicketDAO.checkExpired(ticket)){
                        holder.valueTextView.setText("取消訂票");
                    }else{
                        holder.valueTextView.setText("刪除紀錄");
                    }
                }
                holder.setValueTextViewBackgroundColor(JieColor.red);

                // Whatever the label says, the button calls cancelTicket on the host activity, so
                // that activity has to be a JieRailTicketDetailActivity and decide between
                // cancelling and deleting itself.
                addClickListener(holder.valueTextView, new JieCallback(){
                    @Override
                    public void onComplete(Object data, JiePassObject passObject){
                        ((JieRailTicketDetailActivity)activity).cancelTicket();
                    }
                });

                JieTextViewTools.setSize(holder.descTextView, 18);
                return;
            case 2:
                holder.iconImageView.setImageResource(R.drawable.ic_label);
                holder.iconImageView.setColorFilter(JieColor.yellowDark);
                holder.titleTextView.setText("訂票張數（座位資訊）");
                // Only THSR tickets with a return train show a per-direction count: with
                // ticketCount 2 the text is "來回票各2張"; every other ticket shows "2張".
                if(ticket.queryType.equals("THSR")){
                    if(ticket.getBackTrain()!=null){
                        holder.descTextView.setText("來回票各" + ticket.ticketCount + "張");
                    }else{
                        holder.descTextView.setText(ticket.ticketCount + "張");
                    }
                }else{
                    holder.descTextView.setText(ticket.ticketCount + "張");
                }
                holder.valueTextView.setText("取票期限");
                holder.setValueTextViewBackgroundColor(Color.TRANSPARENT);
                holder.setValueTextViewBackgroundColor(JieColor.cyan);

                JieTextViewTools.setSize(holder.descTextView, 18);
                return;
            case 3:
                holder.iconImageView.setImageResource(R.drawable.ic_seat);
                holder.iconImageView.setColorFilter(JieColor.pink);
                holder.titleTextView.setText("設定票種");
                holder.descTextView.setText("可在取票前預先設定全票/孩童/敬老/愛心票");
                holder.valueTextView.setText("按此設定");
                holder.setValueTextViewBackgroundColor(Color.TRANSPARENT);
                holder.setValueTextViewBackgroundColor(JieColor.cyan);

                JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);
                return;
            case 4:
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_date);
                holder.iconImageView.setColorFilter(JieColor.green);
                holder.titleTextView.setText("乘車時刻");
                // The same THSR-with-return check as row 2 decides whether there are two lines,
                // one for the outbound train and one for the return train, or just one line for
                // the outbound train.
                if(ticket.queryType.equals("THSR") && ticket.getBackTrain()!=null){
                    holder.descTextView.setText("去程：" + ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime + "\n返程：" + ticket.getBackTrain().date + " " + ticket.getBackTrain().departureTime);
                }else{
                    holder.descTextView.setText(ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime);
                }

                holder.valueTextView.setText("列車動態");
                holder.setValueTextViewBackgroundColor(Color.TRANSPARENT);
                holder.setValueTextViewBackgroundColor(JieColor.cyan);

                JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);
                return;
            case 5:
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_public);
                holder.iconImageView.setColorFilter(JieColor.cyan);
                holder.valueTextView.setText("按此查詢");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);

                // For TRA the row keeps its title and adds a warning line about unclaimed
                // bookings; for other types the title is hidden and the button is widened to 92 dp
                // so the short text lines up with row 6.
                if(ticket.queryType.equals("TRA")){
                    holder.titleTextView.setText("線上訂票紀錄（避免停權）");
                    holder.descTextView.setText("請確認有無逾期未取或重複誤訂車票");
                    holder.descTextView.setTextColor(JieColor.orange);
                    JieTextViewTools.setBlod(holder.descTextView);
                    JieTextViewTools.setAutoSize(holder.descTextView, 14, 12, 10);
                }else{
                    holder.titleTextView.setVisibility(View.GONE);
                    holder.descTextView.setText("線上訂票紀錄");
                    ViewGroup.LayoutParams params = holder.valueTextView.getLayoutParams();
                    params.width = EvsaFenTools.dpToPx(92);
                    holder.valueTextView.setLayoutParams(params);

                    JieTextViewTools.setSize(holder.descTextView, 18);
                }
                return;
            case 6:
                holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_hotel);
                holder.iconImageView.setColorFilter(JieColor.blue);
                holder.titleTextView.setVisibility(View.GONE);
                // The hotel row names the destination station from the ticket's to-station.
                holder.descTextView.setText("預訂" + ticket.getToStation().name + "住宿");
                holder.valueTextView.setText("訂房比價");
                holder.setValueTextViewBackgroundColor(JieColor.cyan);
                ViewGroup.LayoutParams params = holder.valueTextView.getLayoutParams();
                params.width = EvsaFenTools.dpToPx(92);
                holder.valueTextView.setLayoutParams(params);

                JieTextViewTools.setSize(holder.descTextView, 18);
                return;
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position){
        Object item = getItem(position);
        // The id is decoded the same way as in setItemViewHolder, so taps on a row match what that
        // row shows.
        int id = Integer.parseInt(item.toString());

        switch(id){
            case 0:
                screenshot();
                return;
            case 1:
                // The placeholder code opens the payment or lookup flow; a real code is copied and
                // confirmed with a green tip instead.
                if(ticket.code.equals("線上訂票紀錄")){
                    JieRailTicketDAO.openPayTicket(activity, ticket);
                    return;
                }
                EvsaFenTools.copyText(ticket.code);
                JieTips.show("已複製取票代碼：" + ticket.code, JieColor.green);
                return;
            case 2:
                // The seat information text comes from the ticket's HTML tips; TRA tickets also
                // get the suspension warning appended.
                String msg = JieStringTools.fromHtml(ticket.tips);
                if(ticket.queryType.equals("TRA")){
                    msg += "\n\n請注意：若您在1個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
                    JieAlert.show("座位資訊", msg, "前往線上付款", "我知道了", new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            //0：前往線上付款
                            if(activity.getInt(data.toString()) == 0){
                                JieRailTicketDAO.openPayTicket(activity, ticket);
                            }else{
                                activity.showInterstitialAd();
                            }
                        }
                    });
                }else{
                    JieAlert.show("座位資訊", msg, "前往線上付款", "我知道了", new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            //0：前往線上付款
                            if(activity.getInt(data.toString()) == 0){
                                JieRailTicketDAO.openPayTicket(activity, ticket);
                            }else{
                                activity.showInterstitialAd();
                            }
                        }
                    });
                }
                return;
            case 3:
                // The static flag is set before openPayTicket is called, so it is already in place
                // while that call runs for this TRA ticket.
                JieRailTicketDAO.openTRAModifyMode = true;
                JieRailTicketDAO.openPayTicket(activity, ticket);
                return;
            case 4:
                ((JieRailTicketDetailActivity)activity).openTrainDetail();
                return;
            case 5:
                JieRailTicketDAO.openWebTicket(activity, ticket);
                return;
            case 6:
                activity.openHotelSiteActivity(null);
                return;
        }
    }




    /**
     * Captures the activity's whole decor view as a bitmap and hands it to the share sheet so the
     * user can save the masked ticket details.
     */
    private void screenshot(){
        Bitmap screenshot = EvsaFenTools.getScreenshot(activity.getWindow().getDecorView());
        EvsaFenTools.shareImage(screenshot, "請選擇儲存畫面截圖至");
    }

    @Override
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int position) {
        super.setNativeAdViewHolder(holder, position);
        // The ad row here uses the bottom media layout instead of the default one from the base
        // class.
        holder.enableBottimMedia();
    }
}
