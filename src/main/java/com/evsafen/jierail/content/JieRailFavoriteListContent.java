/*
 * Lists saved favourite routes (JieRailFavorite) with drag reordering and a delete mode, using the
 * same update, ad and empty-state steps as the quick-booking list. In normal mode, a row tap
 * searches today's trains starting from the current query time, and the value button opens the
 * query screen so a time can be set first. In delete mode, a row tap asks for confirmation, may
 * show an interstitial ad, and then removes the route from favoriteList, the shown items and
 * JieRailFavoriteDAO. Callers must set favoriteList before calling update.
 */
package com.evsafen.jierail.content;

import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.jierail.data.JieRailFavoriteDAO;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.vo.JieRailFavorite;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailFavoriteListContent extends JieUIListContent{
    /**
     * Positions from the list view index this list directly when removing or swapping, so its
     * order must match the shown rows.
     */
    public ArrayList<JieRailFavorite> favoriteList = null;
    public boolean isDeleteMode = false;

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        // Long-press dragging reorders routes, and swapItemViewHolder saves the new order.
        enableLongPressDrag(true);
    }

    public void update(){
        updateAllItems(favoriteList);

        if(favoriteList.size() > 0){
            activity.disableBodyBannerAd();

            // The banner comes back only when the routes fill at least one less than the count
            // from getVisibleItemCount(80); a shorter list gets an ad row instead.
            if(favoriteList.size() >= (activity.getVisibleItemCount(80)-1)){
                activity.enableBodyBannerAd();
            }
            else{
                addAdItem();
            }
        }

        checkDefault();
    }

    private void checkDefault(){
        if(favoriteList.size() == 0) {
            // The empty-state button opens the query screen for the railway named in the label,
            // then finishes this activity either way.
            updateDefaultLayout(R.drawable.ic_favorite, "目前沒有"+label, "按此查詢");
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
        final JieRailFavorite favorite = (JieRailFavorite)getItem(position);

        if(isDeleteMode == false) {
            listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_place);
            listItemViewHolder.iconImageView.setColorFilter(JieColor.lightGreen);

            // The description is made visible again because delete mode hides it on reused views.
            listItemViewHolder.descTextView.setVisibility(View.VISIBLE);
            listItemViewHolder.descTextView.setText("以目前時間查詢");
            listItemViewHolder.valueTextView.setText("設定時間");
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

            // A listener is attached on every normal-mode bind and holds this row's favourite, so
            // the button opens the query screen for this route's stations.
            addClickListener(listItemViewHolder.valueTextView, new JieCallback() {
                @Override
                public void onComplete(Object source, JiePassObject passObject) {
                    openActivity(JieRailQueryActivity.class, favorite.queryType, favorite.getFromStation(), favorite.getToStation());
                }
            });
        }
        else{
            listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
            listItemViewHolder.iconImageView.setColorFilter(JieColor.red);

            listItemViewHolder.descTextView.setVisibility(View.GONE);
            listItemViewHolder.valueTextView.setText("取消最愛");
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
            // The button's normal-mode listener is dropped, so a tap on it reaches the row, which
            // asks to remove the route.
            listItemViewHolder.valueTextView.setOnClickListener(null);
            listItemViewHolder.valueTextView.setClickable(false);
        }

        // The title uses the stored station name fields, not the station objects passed to the
        // other screens.
        listItemViewHolder.titleTextView.setText(favorite.fromStationName+" → "+favorite.toStationName);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder clickedItemViewHolder, final int position) {
        final JieRailFavorite favorite = (JieRailFavorite)getItem(position);

        if(isDeleteMode == false) {
            // Searches today's trains from the current query time that JieRailQueryDAO holds for
            // this route's railway, with 0 as the last argument.
            String date = JieDateTools.getTodayString("yyyy/MM/dd");
            String fromTime = JieRailQueryDAO.getCurrentQueryTime(favorite.queryType);
            openActivity(JieRailTrainActivity.class, favorite.queryType, favorite.getFromStation(), favorite.getToStation(), date, fromTime, 0);
        }
        else{
            // The position is carried through the JieCallback constructor and read back as
            // passObject.getObject(0). Removal happens in the ad callback, or at once when
            // showInterstitialAd returns false.
            JieTips.show("『"+favorite.fromStationName+" → "+favorite.toStationName+"』\n確定要取消最愛路線嗎?", "取消最愛", JieColor.red, new JieCallback(position){
                @Override
                public void onComplete(Object source, JiePassObject passObject) {
                    final int finalPosition = (Integer)passObject.getObject(0);

                    if(activity.showInterstitialAd(new JieCallback(finalPosition){
                        @Override
                        public void onComplete(Object source, JiePassObject passObject) {
                            final int finalPosition = (Integer)passObject.getObject(0);

                            cancelFavorite(finalPosition);
                        }
                    }) == false) {
                        cancelFavorite(finalPosition);
                    }
                }
            });
        }
    }

    private void cancelFavorite(int position){
        // The route is read before removal so its names are still there for the confirmation tip.
        final JieRailFavorite favorite = (JieRailFavorite)getItem(position);

        favoriteList.remove(position);
        removeItem(position);

        JieRailFavoriteDAO.remove(favorite);

        // Rows are bound again so positions stay correct. When nothing is left, toolbar menu item
        // 2 is set back to white.
        refreshAllItems();
        JieTips.show("已取消最愛路線『"+favorite.fromStationName+" → "+favorite.toStationName+"』", JieColor.orange);

        checkDefault();
        if(getItemListSize() == 0){
            activity.updateToolbarMenuColor(2, JieColor.white);
        }
    }

    public void enableDeleteMode(boolean enable){
        // Rows are bound again in the new look. Leaving delete mode also calls update, which sets
        // up the ads and the empty state again.
        isDeleteMode = enable;
        refreshAllItems();

        if(isDeleteMode == false){
            update();
        }
    }

    @Override
    protected void swapItemViewHolder(JieUIListItemViewHolder listItemViewHolder, JieUIListItemViewHolder clickedItemViewHolder, int from, int to) {
        super.swapItemViewHolder(listItemViewHolder, clickedItemViewHolder, from, to);

        // The route's queryType picks which saved list the DAO reorders, and favoriteList gets the
        // same swap so it keeps the shown order.
        final JieRailFavorite favorite = (JieRailFavorite)getItem(from);
        JieRailFavoriteDAO.swap(favorite.queryType, from, to);
        JieArrayListTools.swap(favoriteList, from, to);
    }
}
