/*
 * Builds the main rail menu, sends each menu tap to the right query screen, and copies remote
 * config values into static fields of the rail DAO classes. initView chooses the first two entries
 * from JieRailQueryTypeDAO.defaultQueryType ("ALL", "TRA" or "THSR") and then adds the shared
 * entries. openMenu finds entries by their title text, so a title changed in initView must be
 * changed in openMenu too. getConfigComplete writes static fields that the TRA and THSR DAOs read
 * later, so its values hold for the rest of the process.
 */
package com.evsafen.jierail.content;

import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailFastActivity;
import com.evsafen.jierail.activity.JieRailFavoriteActivity;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailTicketActivity;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.jierail.data.THSR.JieRailOrderTHSRDAO;
import com.evsafen.jierail.data.THSR.JieRailTrainTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailOrderTRADAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.ui.activity.JieUIHotelSiteActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieMenu;

public class JieRailMainListContent extends JieUIMainListContent {

    @Override
    protected void initView(View view) {
        super.initView(view);

        // If defaultQueryType is none of the three values, no query entries are added and the list
        // starts with the shared entries. Under "ALL" the entries pass "" instead of an activity
        // class, so they open only because openMenu matches their exact titles and shows a
        // chooser.
        if (JieRailQueryTypeDAO.defaultQueryType.equals("ALL")) {
            addMenu(JieMenu.TYPE_ACTIVITY, "時刻表查詢/訂票", "雙鐵列車動態時刻表查詢與快速訂票", "", "", R.drawable.ic_train, JieColor.primary);
            addMenu(JieMenu.TYPE_ACTIVITY, "剩餘座位/早鳥優惠查詢", "台鐵可訂剩餘座位/高鐵早鳥優惠票查詢", "", "", R.drawable.ic_seat, JieColor.blue);
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("TRA")) {
            // The class given here does not decide what opens: openMenu matches this title first
            // and calls openActivity with "TRA" itself.
            addMenu(JieMenu.TYPE_ACTIVITY, "台鐵查詢/訂票", "台鐵列車動態時刻表查詢與快速訂票", JieRailQueryActivity.class, "", R.drawable.ic_train, JieColor.lightGreen);
            addMenu(JieMenu.TYPE_ACTIVITY, "剩餘座位查詢", "台鐵可訂剩餘座位查詢與快速訂票", "", "", R.drawable.ic_seat, JieColor.blue);
        } else if (JieRailQueryTypeDAO.defaultQueryType.equals("THSR")) {
            addMenu(JieMenu.TYPE_ACTIVITY, "高鐵查詢/訂票", "高鐵列車動態時刻表查詢與快速訂票", JieRailQueryActivity.class, "", R.drawable.ic_train, JieColor.orangeDark);
            addMenu(JieMenu.TYPE_ACTIVITY, "早鳥優惠查詢", "高鐵早鳥優惠票查詢與快速訂票", "", "", R.drawable.ic_seat, JieColor.blue);
        }

        // None of the titles from here on matches any branch in openMenu, so these entries reach
        // super.openMenu.
        addMenu(JieMenu.TYPE_ACTIVITY, "最愛路線", "常搭路線一鍵收藏，再次查詢省時快速", JieRailFavoriteActivity.class, "", R.drawable.ic_favorite, JieColor.red);
        addMenu(JieMenu.TYPE_ACTIVITY, "搶票快手", "幫助您可以快速進入訂票頁面搶訂車票", JieRailFastActivity.class, "", R.drawable.ic_flash, JieColor.cyanDark);
        addMenu(JieMenu.TYPE_ACTIVITY, "訂票紀錄", "取票代碼與搭乘資訊輕鬆查詢方便快速", JieRailTicketActivity.class, "", R.drawable.ic_label, JieColor.yellowDark);
        // The route planning entry is left out whenever EvsaFenTools.isHWDevice() returns true.
        if (!EvsaFenTools.isHWDevice()) addMenu(JieMenu.TYPE_ACTIVITY, "路線規劃", "大眾運輸工具搭乘建議路徑與規劃系統", JieUINearbyActivity.class, "", R.drawable.ic_directions, JieColor.purple);
        addMenu(JieMenu.TYPE_ACTIVITY, "預訂飯店住宿", "全球飯店搜尋引擎讓您輕鬆訂房比價", JieUIHotelSiteActivity.class, "", R.drawable.ic_hotel, JieColor.blue);
        // Called after every rail entry, so whatever it adds comes at the end of the list.
        addMoreMenu();
    }

    @Override
    public void openMenu(JieMenu menu) {
        // The order of checks matters. The exact "ALL" titles are tested before the contains()
        // tests because "剩餘座位/早鳥優惠查詢" contains "早鳥優惠查詢". If the contains() tests ran first, that
        // entry would open the THSR early-bird query directly and skip the chooser.
        if (menu.title.equals("時刻表查詢/訂票")) {
            selectQueryType();
        } else if (menu.title.equals("剩餘座位/早鳥優惠查詢")) {
            selectSpicalTicketQueryType();
        } else if (menu.title.contains("台鐵查詢/訂票")) {
            openActivity(JieRailQueryActivity.class, "TRA");
        } else if (menu.title.contains("高鐵查詢/訂票")) {
            openActivity(JieRailQueryActivity.class, "THSR");
        } else if (menu.title.contains("剩餘座位查詢")) {
            // The extra true argument is the only thing that separates the seat or early-bird
            // query from the plain timetable query for the same rail type.
            openActivity(JieRailQueryActivity.class, "TRA", true);
        } else if (menu.title.contains("早鳥優惠查詢")) {
            openActivity(JieRailQueryActivity.class, "THSR", true);
        } else {
            super.openMenu(menu);
        }
    }

    /**
     * Shows a two-item chooser. The index follows the array order, so 0 opens the TRA timetable
     * and 1 opens THSR. Reordering the array swaps them.
     */
    public void selectQueryType() {
        JieAlert.showItems("請選擇", new String[]{"台鐵時刻表查詢/訂票", "高鐵時刻表查詢/訂票"}, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                // An index of -1 opens nothing. The interstitial ad below still runs whether or
                // not an item was picked.
                int index = activity.getInt(object);
                if (index != -1) {
                    if (index == 0) {
                        openActivity(JieRailQueryActivity.class, "TRA");
                    } else if (index == 1) {
                        openActivity(JieRailQueryActivity.class, "THSR");
                    }
                }
                activity.showInterstitialAd();
            }
        });
    }

    /**
     * Works like selectQueryType, but each choice passes true so the special query mode opens.
     * Index 0 is the TRA seat query and 1 is the THSR early-bird query.
     */
    public void selectSpicalTicketQueryType() {
        JieAlert.showItems("請選擇", new String[]{"台鐵剩餘座位查詢", "高鐵早鳥優惠查詢"}, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                int index = activity.getInt(object);
                if (index != -1) {
                    if (index == 0) {
                        openActivity(JieRailQueryActivity.class, "TRA", true);
                    } else if (index == 1) {
                        openActivity(JieRailQueryActivity.class, "THSR", true);
                    }
                }
                activity.showInterstitialAd();
            }
        });
    }

    @Override
    protected void getConfigComplete(JieJSONObject object) {
        // The parent handles the config first. After that, each key is applied only when it is
        // present, so a missing key keeps the current static value.
        super.getConfigComplete(object);

        if (object.contains("enableQueryTrainTRA")) {
            JieRailTrainTRADAO.enableQueryTrainTRA = object.getInt("enableQueryTrainTRA");
            JiePrint.print("台鐵時刻表開放查詢版本："+JieRailTrainTRADAO.enableQueryTrainTRA);
        }
        if (object.contains("enableSpecialQueryTrainTRA")) {
            JieRailTrainTRADAO.enableSpecialQueryTrainTRA = object.getInt("enableSpecialQueryTrainTRA");
            JiePrint.print("台鐵剩餘座位開放查詢版本："+JieRailTrainTRADAO.enableSpecialQueryTrainTRA);
        }
        if (object.contains("enableOrderTicketTRA")) {
            JieRailOrderTRADAO.enableOrderTicketTRA = object.getInt("enableOrderTicketTRA");
            JiePrint.print("台鐵訂票系統開放訂票版本："+JieRailOrderTRADAO.enableOrderTicketTRA);
        }
        // Both keys must be present, or neither array changes. Each comma-separated string becomes
        // an array, so "a,b" gives two entries. updateSpicalTicketDate runs only after both arrays
        // are assigned, so it sees the new pair together.
        if (object.contains("spicalTicketOpenDatesTRA") && object.contains("spicalTicketLastDatesTRA")) {
            String spicalTicketOpenDatesTRA = object.getString("spicalTicketOpenDatesTRA");
            String spicalTicketLastDatesTRA = object.getString("spicalTicketLastDatesTRA");
            JiePrint.print("台鐵特殊節日開放訂票日期："+spicalTicketOpenDatesTRA);
            JiePrint.print("台鐵特殊節日最後訂票日期："+spicalTicketLastDatesTRA);
            JieRailTrainTRADAO.spicalTicketOpenDatesTRAArray = spicalTicketOpenDatesTRA.split(",");
            JieRailTrainTRADAO.spicalTicketLastDatesTRAArray = spicalTicketLastDatesTRA.split(",");
            JieRailTrainTRADAO.updateSpicalTicketDate();
        }

        // The THSR keys follow the same pattern as the TRA block above, and they write to the THSR
        // DAO fields.
        if (object.contains("enableQueryTrainTHSR")) {
            JieRailTrainTHSRDAO.enableQueryTrainTHSR = object.getInt("enableQueryTrainTHSR");
            JiePrint.print("高鐵時刻表開放查詢版本："+JieRailTrainTHSRDAO.enableQueryTrainTHSR);
        }
        if (object.contains("enableSpecialQueryTrainTHSR")) {
            JieRailTrainTHSRDAO.enableSpecialQueryTrainTHSR = object.getInt("enableSpecialQueryTrainTHSR");
            JiePrint.print("高鐵早鳥優惠開放查詢版本："+JieRailTrainTHSRDAO.enableSpecialQueryTrainTHSR);
        }
        if (object.contains("enableOrderTicketTHSR")) {
            JieRailOrderTHSRDAO.enableOrderTicketTHSR = object.getInt("enableOrderTicketTHSR");
            JiePrint.print("高鐵訂票系統開放訂票版本："+JieRailOrderTHSRDAO.enableOrderTicketTHSR);
        }
        if (object.contains("spicalTicketOpenDatesTHSR") && object.contains("spicalTicketLastDatesTHSR")) {
            String spicalTicketOpenDatesTHSR = object.getString("spicalTicketOpenDatesTHSR");
            String spicalTicketLastDatesTHSR = object.getString("spicalTicketLastDatesTHSR");
            JiePrint.print("高鐵特殊節日開放訂票日期："+spicalTicketOpenDatesTHSR);
            JiePrint.print("高鐵特殊節日最後訂票日期："+spicalTicketLastDatesTHSR);
            JieRailTrainTHSRDAO.spicalTicketOpenDatesTHSRArray = spicalTicketOpenDatesTHSR.split(",");
            JieRailTrainTHSRDAO.spicalTicketLastDatesTHSRArray = spicalTicketLastDatesTHSR.split(",");
            JieRailTrainTHSRDAO.updateSpicalTicketDate();
        }
    }
}
