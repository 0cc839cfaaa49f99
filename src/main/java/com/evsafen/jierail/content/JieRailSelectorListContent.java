/*
 * A picker list whose contents depend on mode: 0 is the departure station, 1 the arrival station,
 * 2 the date and 3 the time. For THSR, all stations are listed at once. For other query types the
 * flow has two steps: the first instance lists cities, and tapping one opens a new selector with
 * that city's code and closes the current one, and the new instance lists that city's stations.
 * The chosen value goes back through returnActivity together with mode. currentSelectedData is
 * used to scroll to and highlight the current value. Each initView then adds a random choice of
 * advertising.
 */
package com.evsafen.jierail.content;

import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailSelectorActivity;
import com.evsafen.jierail.data.JieRailCityDAO;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.vo.JieRailCity;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;
import java.util.Date;

public class JieRailSelectorListContent extends JieUIListContent {

    /**
     * The default of -1 matches no case in initView, so no items are added, but the advertising
     * step still runs.
     */
    public int mode = -1;  //開啟模式
    public String queryType = null;  //車次類型
    public String currentSelectedData = "";  //目前選擇的資料
    /**
     * A null city code means the non-THSR station modes are still at the city step.
     */
    public String cityCode = null;  //地區代碼
    public String startDate = null;  //開始日期

    @Override
    protected void initView(View view) {
        super.initView(view);

        switch (mode) {
            case 0:  //出發車站
                // queryType must be set before initView, because calling equals on a null value
                // throws.
                if (queryType.equals("THSR")) {  //高鐵 (不需選擇地區)
                    activity.getSupportActionBar().setTitle("請選擇" + "出發車站");
                    ArrayList<JieRailStation> fromStationList = JieRailStationDAO.getStationList(queryType);
                    addAllItems(fromStationList);
                    // THSR lists scroll to the current selection, while the per-city lists below
                    // scroll to a big station instead.
                    scrollToCurrentSelectedStation(fromStationList);
                } else {  //其他類型 (需先選擇地區)
                    if (cityCode == null) {  //出發地區
                        activity.getSupportActionBar().setTitle("請選擇" + "出發地區");
                        addAllItems(JieRailCityDAO.getCityList(queryType));
                    } else {  //出發車站
                        activity.getSupportActionBar().setTitle("請選擇" + "出發車站");
                        ArrayList<JieRailStation> fromStationList = JieRailStationDAO
                                .getStationListByCityCode(queryType, cityCode);
                        // Removes the entry whose name field equals this key, and only from
                        // departure lists; the arrival list built below keeps it.
                        fromStationList.remove(  //移除不需要的車站
                                JieArrayListTools.getObjectByKey("name", "臺北-環島", fromStationList));
                        addAllItems(fromStationList);
                        scrollToBigStation(fromStationList);  //捲動至大車站
                    }
                }
                break;
            case 1:  //到達車站
                if (queryType.equals("THSR")) {  //高鐵 (不需選擇地區)
                    activity.getSupportActionBar().setTitle("請選擇" + "到達車站");
                    ArrayList<JieRailStation> toStationList = JieRailStationDAO.getStationList(queryType);
                    addAllItems(toStationList);
                    scrollToCurrentSelectedStation(toStationList);
                } else {  //其他類型 (需先選擇地區)
                    if (cityCode == null) {  //到達地區
                        activity.getSupportActionBar().setTitle("請選擇" + "到達地區");
                        addAllItems(JieRailCityDAO.getCityList(queryType));
                    } else {  //到達車站
                        activity.getSupportActionBar().setTitle("請選擇" + "到達車站");
                        ArrayList<JieRailStation> toStationList = JieRailStationDAO
                                .getStationListByCityCode(queryType, cityCode);
                        addAllItems(toStationList);
                        scrollToBigStation(toStationList);  //捲動至大車站
                    }
                }
                break;
            case 2: {  //出發日期
                activity.getSupportActionBar().setTitle("請選擇" + "出發日期");
                ArrayList<String> dateList;
                // When a start date is given, the date list is built from that date; otherwise the
                // DAO's default range is used.
                if (startDate != null)
                    dateList = JieRailQueryDAO.getQueryDateListFromStartDate(queryType, startDate);
                else
                    dateList = JieRailQueryDAO.getQueryDateList(queryType);

                addAllItems(dateList);
                scrollToCurrentSelectedData(dateList);
                break;
            }
            case 3: {  //出發時間
                activity.getSupportActionBar().setTitle("請選擇" + "出發時間");
                ArrayList<String> timeList = JieRailQueryDAO.getQueryTimeList(queryType);
                addAllItems(timeList);
                scrollToCurrentSelectedData(timeList);
                break;
            }
        }

        // Exactly one advertising form is chosen per open, either the banner or repeated inline ad
        // items, never both.
        if (JieRandomTools.getHalFProbability())  //50% 機率顯示 Banner 廣告
            activity.enableHeaderOrBodyBannerAd();
        else  //50% 機率顯示內容格廣告
            insertRepeatAdItem();
    }

    private void scrollToBigStation(ArrayList<JieRailStation> stationList) {
        // The DAO returns -1 when the list has no big station, and in that case the list is not
        // scrolled.
        int index = JieRailStationDAO.getBigStationIndex(stationList);
        if (index != -1)
            scrollToCenter(index, true);  //捲動至大車站
    }

    private void scrollToCurrentSelectedStation(ArrayList<JieRailStation> stationList) {
        // Matches by each station's name field, so currentSelectedData must hold the plain station
        // name.
        int index = JieArrayListTools.getObjectIndexByKey("name", currentSelectedData, stationList);
        if (index != -1)
            scrollToCenter(index, true);
    }

    private void scrollToCurrentSelectedData(ArrayList<String> dataList) {
        // Matches by string equality against the date or time entries; a value not in the list
        // leaves the scroll position unchanged.
        int index = JieArrayListTools.getObjectIndex(currentSelectedData, dataList);
        if (index != -1)
            scrollToCenter(index, true);
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        // The item's runtime type picks the layout: cities, then stations, and otherwise the plain
        // strings of modes 2 and 3.
        if (getItem(position) instanceof JieRailCity) {
            //地區
            JieRailCity item = (JieRailCity) getItem(position);

            listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_place);
            listItemViewHolder.iconImageView.setColorFilter(JieColor.lightGreen);  //設定圖示顏色
            listItemViewHolder.titleTextView.setText(item.name);  //設定地區名稱
            listItemViewHolder.descTextView.setVisibility(View.GONE);
            listItemViewHolder.valueTextView.setText("選擇地區");
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
        } else if (getItem(position) instanceof JieRailStation) {
            //車站
            JieRailStation item = (JieRailStation) getItem(position);

            listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_place);
            listItemViewHolder.iconImageView.setColorFilter(JieColor.lightGreen);  //設定圖示顏色
            listItemViewHolder.descTextView.setVisibility(View.GONE);
            listItemViewHolder.valueTextView.setText("選擇車站");
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

            // THSR titles add a prefix and suffix around the name, but the highlight check uses
            // the raw name so it still equals currentSelectedData.
            if (queryType.equals("THSR")) {  //車站名稱顯示
                listItemViewHolder.titleTextView.setText("高鐵" + item.name + "站");

                //判斷是否為目前選擇的資料 (高鐵)
                checkCurrentSelectedData(listItemViewHolder, item.name);
            } else {
                listItemViewHolder.titleTextView.setText(item.name);

                //顯示常用大車站
                if (JieRailStationDAO.isBigStation(item.name)) {
                    listItemViewHolder.iconImageView.setColorFilter(JieColor.orange);  //設定圖示顏色
                    listItemViewHolder.setValueTextViewBackgroundColor(JieColor.orange);
                    listItemViewHolder.valueTextView.setText(
                            listItemViewHolder.valueTextView.getText().toString().replace("選擇", "常用"));
                }
            }

        } else {
            if (mode == 2) {
                //出發日期
                Date date = JieDateTools.getDateFromString(getItem(position).toString(), "yyyy/MM/dd");
                String dateString = JieDateTools.getStringFromDate(date, "yyyy/MM/dd EEEE");

                listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_date);
                listItemViewHolder.iconImageView.setColorFilter(JieColor.cyan);  //設定圖示顏色

                String[] parts = dateString.split(" ");
                listItemViewHolder.titleTextView.setText(parts[0]);
                listItemViewHolder.descTextView.setText(parts[1]);  //顯示星期
                listItemViewHolder.descTextView.setVisibility(View.VISIBLE);
                listItemViewHolder.valueTextView.setText("選擇日期");
                listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                //判斷是否為目前選擇的資料
                checkCurrentSelectedData(listItemViewHolder, getItem(position).toString());
            } else if (mode == 3) {
                //出發時間
                String timeString = getItem(position).toString();

                listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_time);
                listItemViewHolder.iconImageView.setColorFilter(JieColor.cyan);  //設定圖示顏色
                listItemViewHolder.titleTextView.setText(timeString);
                listItemViewHolder.descTextView.setVisibility(View.GONE);
                listItemViewHolder.valueTextView.setText("選擇時間");
                listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                //判斷是否為目前選擇的資料
                checkCurrentSelectedData(listItemViewHolder, timeString);
            }
        }
    }

    /**
     * Runs after the row's label is set, so the word replacement acts on whichever label the mode
     * wrote, keeping the rest of the label.
     */
    private void checkCurrentSelectedData(JieUIListItemViewHolder listItemViewHolder, String data) {
        if (currentSelectedData.equals(data)) {
            listItemViewHolder.iconImageView.setColorFilter(JieColor.orange);  //設定圖示顏色
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.orange);  //設定類型顏色
            listItemViewHolder.valueTextView.setText(
                    listItemViewHolder.valueTextView.getText().toString().replace("選擇", "預設"));
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        switch (mode) {
            case 0:  //出發車站
                if (queryType.equals("THSR")) {  //高鐵 (不需選擇地區)
                    returnActivity(mode, (JieRailStation) getItem(position));
                } else {  //其他類型 (需先選擇地區)
                    if (cityCode == null) {  //出發地區
                        // The city pick passes the same mode and currentSelectedData along with
                        // the city code. This instance then finishes, so only the station-level
                        // selector stays open.
                        openActivity(JieRailSelectorActivity.class,
                                queryType, mode, currentSelectedData, ((JieRailCity) getItem(position)).code);
                        activity.finish();
                    } else  //出發車站
                        returnActivity(mode, (JieRailStation) getItem(position));
                }
                break;
            case 1:  //到達車站
                if (queryType.equals("THSR")) {  //高鐵 (不需選擇地區)
                    returnActivity(mode, (JieRailStation) getItem(position));
                } else {  //其他類型 (需先選擇地區)
                    if (cityCode == null) {  //到達地區
                        openActivity(JieRailSelectorActivity.class,
                                queryType, mode, currentSelectedData, ((JieRailCity) getItem(position)).code);
                        activity.finish();
                    } else  //到達車站
                        returnActivity(mode, (JieRailStation) getItem(position));
                }
                break;
            case 2:  //出發日期
            // Date and time rows return their raw list string, in the same format the query form
            // passed in.
            case 3:  //出發時間
                returnActivity(mode, getItem(position).toString());
                break;
        }
    }

}
