/*
 * Shows a train's stop list as a vertical timeline, highlighting the stretch between fromStation
 * and toStation and coloring each stop by its status. initView shows a loading placeholder. Once
 * the caller fills train, fromStation, toStation and stationList and calls update, it binds the
 * rows, finds the two endpoint indexes by name, and scrolls to where the train currently is.
 * Tapping a stop opens a map at that station's location.
 */
package com.evsafen.jierail.content;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.evsafen.jierail.R;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.activity.JieUILocationMapActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieRailTrainDetailListContent extends JieUIListContent {

    public JieRailTrain train = null;
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    public ArrayList<JieRailStation> stationList = null;
    /**
     * Row indexes of the boarding and alighting stations, found by name in update. They bound both
     * the highlighted range and the scroll target.
     */
    private int fromStationIndex = -1;
    private int toStationIndex = -1;

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_station;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        updating();
    }

    public void updating() {
        updateDefaultLayout(R.drawable.ic_train, "正在載入列車動態中", "請稍候");
        showDefaultLayout();
    }

    public void update() {
        // Rows are handed over before the indexes are looked up, and the lookups need fromStation
        // and toStation to be non-null.
        updateAllItems(stationList);
        hideDefaultLayout();

        fromStationIndex = JieArrayListTools.getObjectIndexByKey("name", fromStation.name, stationList);
        toStationIndex = JieArrayListTools.getObjectIndexByKey("name", toStation.name, stationList);

        scrollToStation();
    }

    private void scrollToStation() {
        // 250 ms, passed to JieDelayCall in seconds as 0.25, so the scroll runs after the new rows
        // have had time to lay out.
        int delay = 250;

        JieDelayCall.delay(delay / 1000.0, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                int index = fromStationIndex;

                // The first stop whose status is on time or contains 誤點 is treated as the train's
                // current position, then clamped into the trip. For example, with from index 2 and
                // to index 8, a match at 5 scrolls to 5, a match at 1 to 2, and a match at 10 to
                // 8. With no match the scroll stays at the boarding station.
                for (int i = 0; i < stationList.size(); i++) {
                    JieRailStation station = stationList.get(i);

                    if (station.status.equals("準點") || station.status.contains("誤點")) {
                        if (i <= fromStationIndex) {
                            index = fromStationIndex;
                        } else if (i >= toStationIndex) {
                            index = toStationIndex;
                        } else {
                            index = i;
                        }
                        break;
                    }
                }

                scrollToCenter(index, true);
            }
        });
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        JieRailStation station = (JieRailStation) getItem(position);

        if (Build.VERSION.SDK_INT >= 21) {
            itemViewHolder.iconImageView.setElevation(10.0F);
        }

        RelativeLayout topLineLayout = itemViewHolder.itemView.findViewById(R.id.topLineLayout);
        RelativeLayout bottomLineLayout = itemViewHolder.itemView.findViewById(R.id.bottomLineLayout);
        // Both connector lines are reset to visible because a recycled holder may carry a hidden
        // line from another position. The first row then hides its upper line and the last row its
        // lower one.
        topLineLayout.setVisibility(View.VISIBLE);
        bottomLineLayout.setVisibility(View.VISIBLE);

        if (position == 0) {
            topLineLayout.setVisibility(View.INVISIBLE);
        } else if (position == getItemListSize() - 1) {
            bottomLineLayout.setVisibility(View.INVISIBLE);
        }

        itemViewHolder.titleTextView.setText(JieStringTools.breakLine(station.name, 4));
        itemViewHolder.descTextView.setText(station.timeDesc);
        itemViewHolder.valueTextView.setText(station.status);

        int color = JieColor.grayLight;

        // Rows within the trip are drawn in primary colors, and the boarding and alighting stops
        // also get an accent-filled marker.
        if (position >= fromStationIndex && position <= toStationIndex) {
            if (station.name.equals(fromStation.name) || station.name.equals(toStation.name)) {
                itemViewHolder.iconImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(18), JieColor.accent, EvsaFenTools.dpToPx(6), JieColor.primary));
                itemViewHolder.titleTextView.setTextColor(JieColor.primaryDark);
                itemViewHolder.descTextView.setTextColor(JieColor.primaryDark);

                // Gray on the outer half of each endpoint makes the primary line run only between
                // the two stations.
                if (station.name.equals(fromStation.name)) {
                    topLineLayout.setBackgroundColor(JieColor.grayLight);
                    bottomLineLayout.setBackgroundColor(JieColor.primary);
                } else {
                    topLineLayout.setBackgroundColor(JieColor.primary);
                    bottomLineLayout.setBackgroundColor(JieColor.grayLight);
                }
            } else {
                itemViewHolder.iconImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(18), JieColor.white, EvsaFenTools.dpToPx(6), JieColor.primary));
                itemViewHolder.titleTextView.setTextColor(JieColor.grayDark);
                itemViewHolder.descTextView.setTextColor(JieColor.grayDark);

                topLineLayout.setBackgroundColor(JieColor.primary);
                bottomLineLayout.setBackgroundColor(JieColor.primary);
            }

            // The status picks the badge color: passed is gray, on time or expected is light
            // green, arrived or estimated is cyan, and any delay is red. Any other status keeps
            // grayLight.
            if (station.status.equals("已過站")) {
                color = JieColor.gray;
            } else if (station.status.equals("準點") || station.status.equals("預計抵達")) {
                color = JieColor.lightGreen;
            } else if (station.status.equals("已抵達") || station.status.equals("預估時間")) {
                color = JieColor.cyan;
            } else if (station.status.contains("誤點")) {
                color = JieColor.red;
            }

            JieTextViewTools.setBlod(itemViewHolder.titleTextView, true);
            JieTextViewTools.setBlod(itemViewHolder.descTextView, true);
        } else {
            itemViewHolder.iconImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(18), JieColor.white, EvsaFenTools.dpToPx(6), JieColor.grayLight));
            itemViewHolder.titleTextView.setTextColor(JieColor.grayLight);
            itemViewHolder.descTextView.setTextColor(JieColor.grayLight);
            JieTextViewTools.setBlod(itemViewHolder.titleTextView, false);
            JieTextViewTools.setBlod(itemViewHolder.descTextView, false);

            topLineLayout.setBackgroundColor(JieColor.grayLight);
            bottomLineLayout.setBackgroundColor(JieColor.grayLight);
        }

        itemViewHolder.setValueTextViewBackgroundColor(color);

        itemViewHolder.arrowImageView.setVisibility(View.VISIBLE);
        itemViewHolder.lineLayout.setVisibility(View.GONE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        JieRailStation station = (JieRailStation) getItem(position);

        // The location is looked up by the train's queryType and the station name, then given the
        // train icon and color before the map screen opens.
        JieLocation location = JieRailStationDAO.getStationLocation(train.queryType, station.name);
        location.iconResource = R.drawable.ic_train;
        location.color = JieColor.primaryDark;
        openActivity(JieUILocationMapActivity.class, location);
    }
}
