/*
 * Holds the rail query form's state (query type, departure and arrival stations, date and time)
 * and writes it into the from/to, date and time views inherited from the base content. initView
 * fills in defaults and then calls update. Each tap on a field opens JieRailSelectorActivity with
 * a mode number and the field's current value: 0 and 1 are the stations, 2 is the date and 3 is
 * the time. The arrow swaps the two stations in place. The views are not bound to the fields, so
 * update must run after any field changes.
 */
package com.evsafen.jierail.content;

import android.view.View;
import android.widget.TextView;

import com.evsafen.jierail.activity.JieRailSelectorActivity;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.ui.content.JieUIQueryFromToContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;

public class JieRailQueryContent extends JieUIQueryFromToContent {

    public String queryType = null;  //車次類型
    public JieRailStation fromStation = null, toStation = null;  //出發/到達車站物件
    public String date = "", time = "";  //出發日期時間

    @Override
    protected void initView(View view) {
        super.initView(view);

        //設定預設出發/到達車站
        if (fromStation == null)
            fromStation = JieRailStationDAO.getDefaultFromStation(queryType);

        // The default arrival station is chosen from the already resolved departure station, so
        // this step must stay after the departure default.
        if (toStation == null)
            toStation = JieRailStationDAO.getDefaultToStation(queryType, fromStation);

        //設定預設日期時間
        date = JieDateTools.getTodayString("yyyy/MM/dd");
        time = JieRailQueryDAO.getCurrentQueryTime(queryType);
        tipsTextView.setText("請選擇出發/到達車站、設定出發日期與時間：");

        // update dereferences both stations, so both must be non-null by this point.
        update();  //更新畫面
    }

    public void update() {
        //車站
        fromTextView.setText(fromStation.name);  //設定出發車站
        toTextView.setText(toStation.name);  //設定到達車站

        //自動調整車站文字大小
        updateTextViewSize(fromTextView, fromStation.name);
        updateTextViewSize(toTextView, toStation.name);

        //日期時間
        dateTextView.setText(date);
        timeTextView.setText(time + " 出發");
    }

    /**
     * Picks a font size from the character count: 2 characters give 35, 3 give 30, and anything
     * else gives 25, so a 4-character name gets 25.
     */
    private void updateTextViewSize(TextView textView, String stationName) {
        if (stationName.length() == 2)  //長度為 2 個字
            JieTextViewTools.setSize(textView, 35);
        else if (stationName.length() == 3)  //長度為 3 個字
            JieTextViewTools.setSize(textView, 30);
        else  //其他長度
            JieTextViewTools.setSize(textView, 25);
    }

    @Override
    protected void clickFromCircle() {
        // The current station name is sent along so the selector can highlight it and scroll to
        // it.
        openActivity(JieRailSelectorActivity.class,
                queryType, 0, fromStation.name);
    }

    @Override
    protected void clickToCircle() {
        openActivity(JieRailSelectorActivity.class,
                queryType, 1, toStation.name);
    }

    @Override
    protected void clickArrow() {
        // Stations are compared by name, not by object identity.
        if (fromStation.name.equals(toStation.name))  //車站相同，無法互換
            JieTips.show("出發車站與到達車站不能相同喔!", JieColor.red);
        else {
            JieRailStation tempStation = fromStation;  //交換車站
            fromStation = toStation;
            toStation = tempStation;

            // update redraws both names and recalculates their text sizes after the swap.
            update();  //更新畫面
            JieTips.show("出發車站與到達車站已互換", JieColor.green);
        }
    }

    @Override
    protected void clickDate() {
        // The date and time are passed as the display strings that the selector matches against
        // its list entries.
        openActivity(JieRailSelectorActivity.class,
                queryType, 2, date);
    }

    @Override
    protected void clickTime() {
        openActivity(JieRailSelectorActivity.class,
                queryType, 3, time);
    }

}
