/*
 * Computes the last date that high-speed-rail trips may be booked and labels an outbound trip as
 * bookable or not yet open. disableOrderMinute is the booking cutoff before departure that the
 * backup train parser reads.
 */
package com.evsafen.rail.data.thsr;

import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.util.JieDateTools;

public class JieRailFastTHSRDAO {
    public static int disableOrderMinute = 60;
    public static String disableOrderMinuteMessage = "1小時";

    public static String getOrderStatus(JieRailFast fast) {
        JieRailTrain goTrain = fast.getGoTrain();
        String orderStatus = "按此訂票";
        //超過開放訂票日且不是特殊開放日期則尚未開放
        if (JieDateTools.compareDate(fast.getGoTrain().date, getEnableOrderDate(), "yyyy/MM/dd") == 1 && !JieRailTrainTHSRDAO.checkSpicalTicketDate(goTrain.date)) {
            orderStatus = "未開放訂票";
        }
        return orderStatus;
    }

    public static String getEnableOrderDate() {
        // The window is today plus 30 days on Friday, plus 29 on Saturday and plus 28 on any other
        // day. Weekday names are matched in both Chinese and English.
        if (JieDateTools.getTodayString("EEEE").equals("星期五") || JieDateTools.getTodayString("EEEE").equals("Friday")) {
            return JieDateTools.getDateFromToday(30, "yyyy/MM/dd");
        } else if (JieDateTools.getTodayString("EEEE").equals("星期六") || JieDateTools.getTodayString("EEEE").equals("Saturday")) {
            return JieDateTools.getDateFromToday(29, "yyyy/MM/dd");
        }
        return JieDateTools.getDateFromToday(28, "yyyy/MM/dd");
    }
}
