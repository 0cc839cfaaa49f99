/*
 * Shows the results of a train timetable search as a list and sends taps on a row, or on its
 * booking-status button, to train details, booking screens, the fast-booking list or information
 * dialogs. The public fields are set by the caller, and update() turns trainList into one of three
 * screens: still loading (null), no trains (empty) or rows. Each row is filled by
 * setItemViewHolder. Its button calls clickOrderTicket, which picks a dialog from the train's
 * orderStatus. The choice made in that dialog goes to openOrderTicket, which can open a second
 * menu for high-speed seat classes and then call itself again with that menu's list.
 */
package com.evsafen.rail.content;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingActivity;
import com.evsafen.rail.activity.JieRailFastActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailTrainDetailActivity;
import com.evsafen.rail.data.JieRailFastDAO;
import com.evsafen.rail.data.JieRailTrainDAO;
import com.evsafen.rail.data.tra.JieRailTrainTRADAO;
import com.evsafen.rail.vo.JieRailFast;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailTrainListContent extends JieUIListContent {

    /**
     * Null means the query is still running and an empty list means no trains matched; update()
     * shows a different screen for each, so the caller must call update() after assigning this.
     */
    public ArrayList<JieRailTrain> trainList = null;
    /**
     * Passed with the train to every booking, detail and fast-booking screen opened from a row.
     */
    public JieRailStation fromStation = null;
    /**
     * Also read for its name in the lodging menu item, so it must be non-null before the booking
     * button is tapped.
     */
    public JieRailStation toStation = null;
    /**
     * 0 shows the booking menu for a bookable train; any other value hands the chosen train back
     * through activity.returnActivity(0, train) instead.
     */
    public int goBackMode = 0;

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_train;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // update() does nothing while isInitView is false, so calling it here renders whatever
        // trainList already held before the view existed.
        update();
    }

    /**
     * Calls made before the view is built are ignored; the caller needs to call again once it is
     * built, or rely on initView.
     */
    public void update() {
        if (isInitView) {
            if (trainList == null) {
                // Null list: a loading placeholder with no button.
                updateDefaultLayout(com.evsafen.ui.R.drawable.ic_train, "正在查詢時刻表中", "請稍候");
                showDefaultLayout();
            } else if (trainList.size() > 0) {
                hideDefaultLayout();
                updateAllItems(trainList);
            } else {
                showDefaultLayout();
                updateDefaultLayout(com.evsafen.ui.R.drawable.ic_train, "查無列車班次\n(請調整時間再試)", "重新查詢");
                // On an empty result the placeholder's button closes the activity, so the user
                // returns to the previous screen to change the search time.
                enableDefaultLayoutDescButton(new JieCallback() {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        activity.finish();
                    }
                });
            }
        }
    }

    @Override
    protected void setItemViewHolder(final JieUIListItemViewHolder holder, final int position) {
        // Rows are recycled, so every view below is set on each bind, including the empty cases,
        // to clear values left from an earlier train.
        final JieRailTrain train = (JieRailTrain) getItem(position);

        holder.tagTextView.setVisibility(View.VISIBLE);
        holder.tagTextView.setBackgroundColor(Color.TRANSPARENT);
        // The line name is added in brackets only when present, e.g. code "123" with line "A"
        // shows "123 (A)".
        if (train.line.equals("")) {
            holder.tagTextView.setText(train.code);
        } else {
            holder.tagTextView.setText(train.code + " (" + train.line + ")");
        }

        holder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);
        holder.iconImageView.setColorFilter(train.color);

        TextView typeTextView = holder.iconLayout.findViewById(R.id.typeTextView);
        typeTextView.setText(train.type);
        typeTextView.setTextColor(train.color);
        TextView pathTextView = holder.iconLayout.findViewById(R.id.pathTextView);
        pathTextView.setText(train.path);

        TextView priceTextView = holder.textLayout.findViewById(R.id.priceTextView);
        // A price appears only when numeric, e.g. "120" becomes "$120元"; any other text leaves the
        // field blank.
        if (JieObjectTools.isNumeric(train.price)) {
            priceTextView.setText("$" + train.price + "元");
        } else {
            priceTextView.setText("");
        }
        // Reset to green on every bind because the status branch below may turn it pink.
        priceTextView.setTextColor(JieColor.greenDark);

        TextView statusTextView = holder.textLayout.findViewById(R.id.statusTextView);
        // Branch order sets the badge colour: an exact on-time status gives green, then any status
        // containing the delay word gives red, then any containing "無" gives gray. Any other
        // non-empty status gets pink, and the price turns pink with it.
        if (!train.status.equals("")) {
            statusTextView.setText("  " + train.status + "  ");
            if (train.status.equals("準點")) {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.lightGreen));
            } else if (train.status.contains("誤點")) {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.red));
            } else if (train.status.contains("無")) {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.gray));
            } else {
                statusTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(8), JieColor.pink));
                priceTextView.setTextColor(JieColor.pink);
            }
        } else {
            statusTextView.setText("");
            // The background is cleared as well as the text so a recycled row keeps no badge.
            statusTextView.setBackground(null);
        }

        TextView departureAndArrivalTimeTextView = holder.textLayout.findViewById(R.id.departureAndArrivalTimeTextView);
        departureAndArrivalTimeTextView.setText(train.departureTime + " → " + train.arrivalTime);
        TextView timeTextView = holder.textLayout.findViewById(R.id.timeTextView);
        timeTextView.setText(train.time);

        holder.valueTextView.setText(train.orderStatus);
        // The button colour comes from JieRailTrainDAO for the same status text, and a tap passes
        // the row position on to clickOrderTicket.
        holder.setValueTextViewBackgroundColor(JieRailTrainDAO.getOrderStatusColor(train.orderStatus));
        addClickListener(holder.valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                clickOrderTicket(position);
            }
        });

        ImageView tipsIconImageView1 = holder.textLayout.findViewById(R.id.tipsIconImageView1);
        ImageView tipsIconImageView2 = holder.textLayout.findViewById(R.id.tipsIconImageView2);
        ImageView tipsIconImageView3 = holder.textLayout.findViewById(R.id.tipsIconImageView3);
        ImageView tipsIconImageView4 = holder.textLayout.findViewById(R.id.tipsIconImageView4);
        ImageView tipsIconImageView5 = holder.textLayout.findViewById(R.id.tipsIconImageView5);
        ImageView tipsIconImageView6 = holder.textLayout.findViewById(R.id.tipsIconImageView6);
        // All six icon slots are cleared first so icons from a recycled row do not remain.
        tipsIconImageView1.setImageResource(0);
        tipsIconImageView2.setImageResource(0);
        tipsIconImageView3.setImageResource(0);
        tipsIconImageView4.setImageResource(0);
        tipsIconImageView5.setImageResource(0);
        tipsIconImageView6.setImageResource(0);
        tipsIconImageView1.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView2.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView3.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView4.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView5.setBackgroundColor(Color.TRANSPARENT);
        tipsIconImageView6.setBackgroundColor(Color.TRANSPARENT);
        // Icons are drawn only when the list holds a comma, so a single name with no comma shows
        // nothing. An empty entry leaves its slot blank but still uses up its position, e.g.
        // "a,,b" fills slots 1 and 3. Entries after the sixth are ignored.
        if (train.tipsIcons.contains(",")) {
            String[] tipsIcons = train.tipsIcons.split(",");
            for (int i = 0; i < tipsIcons.length; i++) {
                String tipsIcon = tipsIcons[i];
                if (!tipsIcon.equals("")) {
                    if (i == 0) {
                        tipsIconImageView1.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView1.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (i == 1) {
                        tipsIconImageView2.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView2.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (i == 2) {
                        tipsIconImageView3.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView3.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (i == 3) {
                        tipsIconImageView4.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView4.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (i == 4) {
                        tipsIconImageView5.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView5.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    } else if (i == 5) {
                        tipsIconImageView6.setImageResource(JieResource.getDrawableByName(tipsIcon));
                        tipsIconImageView6.setBackgroundColor(JieRailTrainTRADAO.getTipsIconColor(tipsIcon));
                    }
                }
            }
        }

        TextView tipsTextView = holder.textLayout.findViewById(R.id.tipsTextView);
        tipsTextView.setText(train.tips);
        // Longer tips get smaller text: more than 60 characters gives size 6, 31–60 gives 8, 21–30
        // gives 10, and anything shorter gives 14, e.g. 45 characters gives 8.
        if (train.tips.length() > 60) {
            JieTextViewTools.setSize(tipsTextView, 6);
        } else if (train.tips.length() > 30) {
            JieTextViewTools.setSize(tipsTextView, 8);
        } else if (train.tips.length() > 20) {
            JieTextViewTools.setSize(tipsTextView, 10);
        } else {
            JieTextViewTools.setSize(tipsTextView, 14);
        }
    }

    /**
     * Handles a tap on the row's status button by matching the exact orderStatus text; any status
     * not listed falls through to the train detail screen.
     */
    protected void clickOrderTicket(final int position) {
        final JieRailTrain train = (JieRailTrain) getItem(position);
        switch (train.orderStatus) {
            case "按此訂票":
                if (goBackMode == 0) {
                    final ArrayList<String> itemsList = new ArrayList<>();
                    // High-speed trains get four seat or fare options and conventional trains get
                    // three; any other queryType gets only the fast-booking and lodging items.
                    if (train.queryType.equals("THSR")) {
                        itemsList.add("訂標準車廂車票");
                        itemsList.add("訂商務車廂車票");
                        itemsList.add("訂優惠車票(大學生/敬老/愛心)");
                        itemsList.add("訂高鐵國旅聯票72折(AD)");
                    } else if (train.queryType.equals("TRA")) {
                        itemsList.add("訂單程車票");
                        itemsList.add("訂來回車票");
                        itemsList.add("查詢剩餘座位");
                    }
                    // A one-way fast entry is built once. It both decides whether the "add to fast
                    // booking" item is shown and is passed on, so that choosing that item stores
                    // this same object.
                    final JieRailFast fast = new JieRailFast("訂單程車票", fromStation, toStation, train, null);
                    if (!JieRailFastDAO.contains(fast)) {
                        itemsList.add("加入搶票快手");
                    }
                    // The lodging item is always added last, after the optional fast-booking item.
                    itemsList.add("預訂" + toStation.name + "住宿");
                    JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(itemsList), new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            // The same list is passed so that the index chosen in the dialog can
                            // be turned back into its item text.
                            openOrderTicket(sender, itemsList, train, fast);
                        }
                    });
                } else {
                    activity.returnActivity(0, train);
                }
                break;
            case "自由座位":
                // For high-speed free seating the tips text is shown as a dialog; with no tips, or
                // for other rail types, the detail screen opens instead.
                if (train.queryType.equals("THSR") && !train.tips.equals("")) {
                    JieAlert.show("自由座位", train.tips, "", "我知道了", new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            activity.showInterstitialAd();
                        }
                    });
                } else {
                    openTrainDetail(train);
                }
                break;
            case "未開放訂票":
                // Offer the fast-booking button only when the train is not already added
                String fastButtonTitle = !JieRailFastDAO.contains(new JieRailFast("訂單程車票", fromStation, toStation, train, null)) ? "預先加入搶票快手" : null;

                // When fastButtonTitle is null the dialog has no fast-booking button. A result of
                // 0 from getInt is handled as that button and stores a one-way fast entry; any
                // other result shows an interstitial ad.
                JieAlert.show("開放預訂時間", JieRailTrainDAO.getOrderLimitDateMessage(train), fastButtonTitle, "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        if (activity.getInt(sender.toString()) == 0) {
                            JieRailFast fast = new JieRailFast("訂單程車票", fromStation, toStation, train, null);
                            addFast(fast);
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
                break;
            case "已截止訂票":
                // The cutoff time comes from JieRailFastDAO for this train's queryType.
                JieAlert.show("已截止訂票", "請於乘車當日開車" + JieRailFastDAO.getDisableOrderMinuteMessage(train.queryType) + "前預訂車票。", null, "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object sender, JiePassObject passObject) {
                        activity.showInterstitialAd();
                    }
                });
                break;
            default:
                openTrainDetail(train);
                break;
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieRailTrain train = (JieRailTrain) getItem(position);
        openTrainDetail(train);
    }

    /**
     * Handles a menu choice by its text, not its position, through contains() tests in order. A
     * second-level item such as the standard-seat one-way entry contains the plain one-way text,
     * so it reaches the first branch. The seat class has already been written to train.type, and
     * the booking screen gets the train with that type.
     */
    private void openOrderTicket(Object sender, final ArrayList<String> items, final JieRailTrain train, final JieRailFast fast) {
        int selectedIndex = activity.getInt(sender.toString());
        // An index of -1 is treated as the dialog being closed without a choice, which ends in an
        // interstitial ad.
        if (selectedIndex != -1) {
            String message = items.get(selectedIndex);
            if (message.contains("訂單程車票")) {
                openActivity(JieRailBookingActivity.class, "訂單程車票", train, fromStation, toStation);
            } else if (message.contains("訂來回車票")) {
                openActivity(JieRailBookingActivity.class, "訂來回車票", train, fromStation, toStation);
            } else if (message.contains("訂單程優惠車票(大學生/敬老/愛心)")) {
                openActivity(JieRailBookingActivity.class, "訂單程車票", train, fromStation, toStation, "預訂優惠車票");
            } else if (message.contains("訂來回優惠車票(大學生/敬老/愛心)")) {
                openActivity(JieRailBookingActivity.class, "訂來回車票", train, fromStation, toStation, "預訂優惠車票");
            } else if (message.contains("訂高鐵國旅聯票")) {
                EvsaFenTools.openURL("https://affiliate.klook.com/redirect?aid=857&aff_adid=565879&k_site=https%3A%2F%2Fwww.klook.com%2Fzh-TW%2Frails-24%2F1014-taiwan%2F", true);
            } else if (message.contains("訂標準車廂車票")) { //高鐵标准车票选项
                // Setting the seat class on the shared train object also changes the type label
                // this row shows the next time it is bound.
                train.type = "標準座";
                final ArrayList<String> subItemsList = new ArrayList<>();
                subItemsList.add("訂單程車票(標準座)");
                subItemsList.add("訂來回車票(標準座)");
                subItemsList.add("訂高鐵國旅聯票72折(AD)");

                subItemsList.add("預訂" + toStation.name + "住宿");
                JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(subItemsList), new JieCallback() {
                    @Override
                    public void onComplete(Object subSender, JiePassObject passObject) {
                        // Calls itself with the second-level list so that the chosen index is
                        // resolved against the items shown in this dialog.
                        openOrderTicket(subSender, subItemsList, train, fast);
                    }
                });
            } else if (message.contains("訂商務車廂車票")) { //高鐵商务车票选项
                // Business class follows the same two-step path as standard class, with its own
                // seat label.
                train.type = "商務座";
                final ArrayList<String> subItemsList = new ArrayList<>();
                subItemsList.add("訂單程車票(商務座)");
                subItemsList.add("訂來回車票(商務座)");
                subItemsList.add("訂高鐵國旅聯票72折(AD)");

                subItemsList.add("預訂" + toStation.name + "住宿");
                JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(subItemsList), new JieCallback() {
                    @Override
                    public void onComplete(Object subSender, JiePassObject passObject) {
                        openOrderTicket(subSender, subItemsList, train, fast);
                    }
                });
            } else if (message.contains("訂優惠車票(大學生/敬老/愛心)")) { //高铁优惠车票选项
                // The discount fare is booked as standard seating, and the later branches pass an
                // extra "預訂優惠車票" argument to the booking screen.
                train.type = "標準座";
                final ArrayList<String> subItemsList = new ArrayList<>();
                subItemsList.add("訂單程優惠車票(大學生/敬老/愛心)");
                subItemsList.add("訂來回優惠車票(大學生/敬老/愛心)");
                subItemsList.add("訂高鐵國旅聯票72折(AD)");

                subItemsList.add("預訂" + toStation.name + "住宿");
                JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(subItemsList), new JieCallback() {
                    @Override
                    public void onComplete(Object subSender, JiePassObject passObject) {
                        openOrderTicket(subSender, subItemsList, train, fast);
                    }
                });
            } else if (message.contains("查詢剩餘座位")) { //台铁剩余座位查询选项
                // Seat lookup is turned off while the installed app version code is below the
                // threshold in JieRailTrainTRADAO; in that case the second dialog button (index 1)
                // opens the problem report.
                if (EvsaFenTools.getAppVersionCode() < JieRailTrainTRADAO.enableSpecialQueryTrainTRA) {
                    JieAlert.show("暫時不開放查詢", "剩餘座位查詢系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！", "返回", "回報問題", new JieCallback() {
                        @Override
                        public void onComplete(Object sender, JiePassObject passObject) {
                            if (activity.getInt(sender) == 1) {
                                EvsaFenTools.openReport();
                            }
                        }
                    });
                } else {
                    // A seat-lookup order has no passenger data: empty strings and zero counts,
                    // with only the stations and train set.
                    JieRailOrder order = new JieRailOrder("查詢剩餘座位", fromStation, toStation, train, null, "", "", 0, 0);
                    openActivity(JieRailOrderActivity.class, order);
                }
            } else if (message.contains("加入搶票快手")) {
                addFast(fast);
            } else if (message.contains("住宿")) {
                activity.openHotelSiteActivity(null);
            }
        } else {
            activity.showInterstitialAd();
        }
    }

    /**
     * Stores the entry at once, then shows a tip whose button opens the fast-booking list for this
     * entry's rail type.
     */
    protected void addFast(final JieRailFast fast) {
        JieRailFastDAO.insert(fast);
        JieTips.show("已加入搶票快手", "查看搶票快手", JieColor.green, new JieCallback() {
            @Override
            public void onComplete(Object sender, JiePassObject passObject) {
                // If showInterstitialAd returns true, the list opens from the ad's callback; if it
                // returns false, the list opens right away, so it opens once in either case.
                if (!activity.showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object subSender, JiePassObject passObject) {
                        openActivity(JieRailFastActivity.class, fast.queryType);
                    }
                })) {
                    openActivity(JieRailFastActivity.class, fast.queryType);
                }
            }
        });
    }

    /**
     * Row taps, unknown statuses and free seating without tips all end here, with the same two
     * stations.
     */
    private void openTrainDetail(JieRailTrain train) {
        openActivity(JieRailTrainDetailActivity.class, train, fromStation, toStation);
    }

}
