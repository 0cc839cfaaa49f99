/*
 * Lists the recent queries stored for queryType and shows a placeholder layout when there are
 * none. update reloads the history from JieRailQueryDAO each time it is called. Tapping an entry
 * copies its stations into the query form of the hosting JieRailQueryActivity, refreshes that form
 * and runs doQuery, so this content only works inside that activity.
 */
package com.evsafen.jierail.content;

import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.vo.JieRailQuery;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailQueryListContent extends JieUIListContent {

    public String queryType = null;  //車次類型

    @Override
    protected void initView(View view) {
        super.initView(view);
        update();
    }

    public void update() {
        ArrayList<JieRailQuery> queryList = JieRailQueryDAO.getQueryList(queryType);  //取得最近查詢記錄

        //更新清單
        if (queryList.size() == 0) {  //無任何最近查詢記錄
            // The placeholder layout is updated before it is shown, and the list is left untouched
            // in that branch.
            updateDefaultLayout(R.drawable.ic_update, "最近查詢", "目前沒有查詢記錄");
            showDefaultLayout();
        } else {
            hideDefaultLayout();
            // The default layout is hidden before the items are replaced with the fresh history.
            updateAllItems(queryList);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        JieRailQuery item = (JieRailQuery) getItem(position);

        listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_update);
        listItemViewHolder.iconImageView.setColorFilter(JieColor.gray);  //設定圖示顏色
        listItemViewHolder.titleTextView.setText(item.fromStationName + " → " + item.toStationName);  //設定出發/到達車站
        listItemViewHolder.descTextView.setText("最近查詢記錄");
        // Rows hide the value label and show only the arrow.
        listItemViewHolder.valueTextView.setVisibility(View.GONE);
        listItemViewHolder.arrowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        JieRailQuery item = (JieRailQuery) getItem(position);  //選擇的最近查詢項目

        //複製查詢選項並開始查詢
        JieRailQueryActivity queryActivity = (JieRailQueryActivity) activity;
        queryActivity.queryContent.fromStation = item.getFromStation();
        queryActivity.queryContent.toStation = item.getToStation();
        // The form is redrawn before the query runs, and its date and time are left as they were.
        queryActivity.queryContent.update();
        queryActivity.doQuery();  //重新讀取資料
    }

}
