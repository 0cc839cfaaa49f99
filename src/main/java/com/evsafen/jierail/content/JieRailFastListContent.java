/*
 * Shows the saved quick-booking entries (JieRailFast) as a draggable list and marks each row as
 * bookable now, not yet open, or closed, judged by its outbound train. Callers fill fastList and
 * then call update, which loads the rows, picks a banner or an in-list ad, and shows an
 * empty-state screen when nothing is saved. A row tap branches on the label text that
 * setItemViewHolder wrote, so both methods must use the same strings. In delete mode every row
 * shows a cancel look, and cancelling removes the entry from fastList, the shown items and
 * JieRailFastDAO. Drag reorders are copied into both the DAO and fastList.
 */
package com.evsafen.jierail.content;

import android.graphics.Color;
import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailBookingActivity;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.data.JieRailFastDAO;
import com.evsafen.jierail.data.THSR.JieRailTrainTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailFast;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailFastListContent extends JieUIListContent{
    /**
     * Must be assigned before update runs, since update reads its size with no null check.
     * Positions from the list view index this list directly in cancelFast and swapItemViewHolder,
     * so its order must match the shown rows.
     */
    public ArrayList<JieRailFast> fastList = null;
    /**
     * Read on every bind and tap; change it through enableDeleteMode so the rows are bound again.
     */
    public boolean isDeleteMode = false;

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_ticket;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // Long-press dragging lets the user reorder entries, and swapItemViewHolder saves the new
        // order.
        enableLongPressDrag(true);
    }

    public void update(){
        updateAllItems(fastList);

        // With entries present, the body banner is turned off first and then brought back only for
        // a long list; a short list gets an ad row instead. Example: if getVisibleItemCount(80)
        // returns 8, seven or more entries show the banner and three entries get an ad row
        // appended.
        if(fastList.size() > 0){
            activity.disableBodyBannerAd();

            if(fastList.size() >= (activity.getVisibleItemCount(80)-1)){
                activity.enableBodyBannerAd();
            }
            else{
                addAdItem();
            }
        }

        checkDefault();
    }

    private void checkDefault(){
        if(fastList.size() == 0) {
            // The empty-state button opens the query screen for TRA or THSR, chosen from the label
            // text, and then finishes this activity in every case, even when the label names
            // neither.
            updateDefaultLayout(R.drawable.ic_flash, "目前沒有"+label, "按此查詢");
            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object source, JiePassObject passObject) {
                    if(label.contains("台鐵")){
                        openActivity(JieRailQueryActivity.class, "TRA");
                    }
                    else if(label.contains("高鐵")){
                        openActivity(JieRailQueryActivity.class, "THSR");
                    }

                    activity.finish();
                }
            });
            showDefaultLayout();

            activity.enableBodyBannerAd(1);
        }
        else{
            hideDefaultLayout();
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        final JieRailFast fast = (JieRailFast)getItem(position);

        if(isDeleteMode == false) {
            listItemViewHolder.tagTextView.setTextColor(fast.getGoTrain().color);
            listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_train);
            listItemViewHolder.iconImageView.setColorFilter(fast.getGoTrain().color);

            // Joins the outbound date and departure time, parses them as yyyy/MM/dd HH:mm, and
            // takes the minutes from now. Sixty or more minutes leads to the booking checks;
            // anything less shows the row as closed.
            int timeInterval = JieDateTools.timeIntervalSinceNowMinute(JieDateTools.getDateFromString(fast.getGoTrain().date + " " + fast.getGoTrain().departureTime, "yyyy/MM/dd HH:mm"));

            if(timeInterval >= 60)
            {
                listItemViewHolder.valueTextView.setText("按此訂票");
                listItemViewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);

                if(fast.queryType.equals("TRA")){
                    String lastDate = "";

                    // The last open date is today plus 28 days, or plus 30 on a Friday and plus 29
                    // on a Saturday. The weekday name is matched in Chinese or English so both
                    // device languages work. Example: from a Friday, +30 lands on the Sunday four
                    // weeks later, and from a Saturday, +29 lands on that same Sunday.
                    if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
                        lastDate = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
                    } else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
                        lastDate = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
                    } else {
                        lastDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
                    }

                    // A compareDate result of 1 against the last open date marks the row as not
                    // yet open. The DAO's special-date check can then reopen booking for that
                    // train date.
                    if(JieDateTools.compareDate(fast.getGoTrain().date, lastDate, "yyyy/MM/dd") == 1) {
                        listItemViewHolder.valueTextView.setText("未開放訂票");
                        listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                        if(JieRailTrainTRADAO.spicalTicketDate.equals("") == false && JieRailTrainTRADAO.checkSpicalTicketDate(fast.getGoTrain().date) == true){
                            listItemViewHolder.valueTextView.setText("按此訂票");
                            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                        }
                    }
                }
                else if(fast.queryType.equals("THSR")){
                    // Uses the same booking window as the TRA branch, but the special-date
                    // override comes from the THSR DAO.
                    String lastDate = "";

                    if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
                        lastDate = JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
                    } else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
                        lastDate = JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
                    } else {
                        lastDate = JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
                    }

                    if(JieDateTools.compareDate(fast.getGoTrain().date, lastDate, "yyyy/MM/dd") == 1) {
                        listItemViewHolder.valueTextView.setText("未開放訂票");
                        listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                        if(JieRailTrainTHSRDAO.spicalTicketDate.equals("") == false && JieRailTrainTHSRDAO.checkSpicalTicketDate(fast.getGoTrain().date) == true){
                            listItemViewHolder.valueTextView.setText("按此訂票");
                            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                        }
                    }
                }
            }
            else{
                listItemViewHolder.valueTextView.setText("已截止訂票");
                listItemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
            }
        }
        else{
            // In delete mode the row ignores the train's times and colours and shows only the red
            // cancel look.
            listItemViewHolder.tagTextView.setTextColor(JieColor.red);
            listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
            listItemViewHolder.iconImageView.setColorFilter(JieColor.red);

            listItemViewHolder.valueTextView.setText("取消搶票");
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
        }

        listItemViewHolder.tagTextView.setVisibility(View.VISIBLE);
        // Strips every 訂 and 車 from the order mode to form the tag, so 訂來回車票 becomes 來回票 and 訂單程車票
        // becomes 單程票.
        listItemViewHolder.tagTextView.setText(fast.orderMode.replace("訂", "").replace("車", ""));
        listItemViewHolder.setTagTextViewBackgroundColor(Color.TRANSPARENT);

        JieTextViewTools.setAutoSize(listItemViewHolder.descTextView, 14, 12, 10);

        // A round trip shows both legs on two lines with a two-way arrow; every other mode shows
        // only the outbound train.
        if (fast.orderMode.equals("訂來回車票")){
            listItemViewHolder.titleTextView.setText(fast.getFromStation().name+" ↔ "+fast.getToStation().name);
            listItemViewHolder.descTextView.setText(fast.getGoTrain().date+" "+fast.getGoTrain().code+"次 "+fast.getGoTrain().type+"\n"
                    +fast.getBackTrain().date+" "+fast.getBackTrain().code+"次 "+fast.getBackTrain().type);
        }
        else{
            listItemViewHolder.titleTextView.setText(fast.getFromStation().name+" → "+fast.getToStation().name);
            listItemViewHolder.descTextView.setText(fast.getGoTrain().date+" "+fast.getGoTrain().code+"次 "+fast.getGoTrain().type);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder listItemViewHolder, final int position) {
        final JieRailFast fast = (JieRailFast)getItem(position);

        if(isDeleteMode == false) {
            // The tap is routed by the label text bound in setItemViewHolder rather than by
            // computing the state again.
            if (listItemViewHolder.valueTextView.getText().toString().equals("按此訂票")) {
                openBookingActivity(fast);
            } else if (listItemViewHolder.valueTextView.getText().toString().equals("未開放訂票")){
                JieAlert.show("開放預訂時間",
                        "乘車前四週（二十八天）開始預訂，即週一可預訂至四週之後的週一期間內之乘車票，但每逢週五可多預訂二天至四週後之週日乘車票（即逢週五可預訂至四週後之週五、六、日之乘車票）。",
                        "預先設定搶票", "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object source, JiePassObject passObject) {
                        // A button result of 0 opens booking at once; any other result only shows
                        // an interstitial ad.
                        if(activity.getInt(source.toString()) == 0) {
                            openBookingActivity(fast);
                        }
                        else{
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
            else{
                JieAlert.show("已截止訂票",
                        "請於乘車當日開車一小時前預訂車票。",
                        "刪除搶票快手", "我知道了", new JieCallback(){
                    @Override
                    public void onComplete(Object source, JiePassObject passObject) {
                        if(activity.getInt(source.toString()) == 0) {
                            // If the call returns false the entry is cancelled right away;
                            // otherwise the ad's callback does the cancelling.
                            if(activity.showInterstitialAd(new JieCallback(){
                                @Override
                                public void onComplete(Object source, JiePassObject passObject) {
                                    cancelFast(position);
                                }
                            }) == false) {
                                cancelFast(position);
                            }
                        }
                        else{
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        }
        else{
            confirmCancelFast(position);
        }
    }

    private void openBookingActivity(JieRailFast fast){
        // Only these two order modes open the booking screen; the round trip also passes the
        // return train, and any other mode does nothing.
        if(fast.orderMode.equals("訂單程車票")){
            openActivity(JieRailBookingActivity.class, fast.orderMode, fast.getGoTrain(), fast.getFromStation(), fast.getToStation());
        }
        else if(fast.orderMode.equals("訂來回車票")){
            openActivity(JieRailBookingActivity.class, fast.orderMode, fast.getGoTrain(), fast.getFromStation(), fast.getToStation(), fast.getBackTrain());
        }
    }

    private void confirmCancelFast(final int position){
        // The position travels through the JieCallback constructor and is read back with
        // passObject.getObject(0), both here and in the nested ad callback.
        JieTips.show("確定要取消搶票快手嗎?", "取消搶票快手", JieColor.red, new JieCallback(position){
            @Override
            public void onComplete(Object source, JiePassObject passObject) {
                final int finalPosition = (Integer)passObject.getObject(0);

                if(activity.showInterstitialAd(new JieCallback(finalPosition){
                    @Override
                    public void onComplete(Object source, JiePassObject passObject) {
                        final int finalPosition = (Integer)passObject.getObject(0);

                        cancelFast(finalPosition);
                    }
                }) == false) {
                    cancelFast(finalPosition);
                }
            }
        });
    }

    private void cancelFast(final int position){
        // The entry is read before it is removed, because the same position points at a different
        // item after removal.
        final JieRailFast fast = (JieRailFast)getItem(position);

        fastList.remove(position);
        removeItem(position);

        JieRailFastDAO.remove(fast);

        // Rows are bound again so positions stay correct for later taps. When the list ends up
        // empty, toolbar menu item 2 is set back to white.
        refreshAllItems();
        JieTips.show("已取消搶票快手", JieColor.orange);

        checkDefault();
        if(getItemListSize() == 0){
            activity.updateToolbarMenuColor(2, JieColor.white);
        }
    }

    public void enableDeleteMode(boolean enable){
        // Every row is bound again in the new look. Leaving delete mode also calls update, which
        // sets up the ads and the empty state again.
        isDeleteMode = enable;

        refreshAllItems();
        if(isDeleteMode == false){
            update();
        }
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder listItemViewHolder, JieUIListItemViewHolder clickedItemViewHolder, int from, int to) {
        super.swapItemViewHolder(listItemViewHolder, clickedItemViewHolder, from, to);

        // The entry's queryType picks which saved list the DAO reorders. The same from and to
        // indexes are applied to fastList so it keeps the shown order.
        final JieRailFast fast = (JieRailFast)getItem(from);
        JieRailFastDAO.swap(fast.queryType, from, to);
        JieArrayListTools.swap(fastList, from, to);
    }
}
