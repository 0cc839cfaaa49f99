/*
 * Shows timetable search results as a list, one row per train, and sends taps to booking,
 * seat-query, fast-ticket, hotel or detail screens. The caller fills trainList, fromStation,
 * toStation and goBackMode, then calls update() once the view exists; until then initView shows a
 * "searching" placeholder. setItemViewHolder builds each row from a JieRailTrain and wires its
 * order button to clickOrderTicket. That method's branch depends on the train's orderStatus text
 * and, for bookable trains, on goBackMode and queryType. addFast stores an entry through
 * JieRailFastDAO and offers a shortcut to JieRailFastActivity, shown either directly or after an
 * interstitial ad.
 */
package com.evsafen.jierail.content;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailBookingActivity;
import com.evsafen.jierail.activity.JieRailFastActivity;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.activity.JieRailTrainDetailActivity;
import com.evsafen.jierail.data.JieRailFastDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailFast;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailTrainListContent extends JieUIListContent {

    // MARK: - UIParameter
    public ArrayList<JieRailTrain> trainList = null;
    /**
     * Both stations are passed to every booking, order, fast-entry and detail screen.
     * toStation.name labels the hotel item, so toStation must be set before the bookable menu can
     * open.
     */
    public JieRailStation fromStation = null, toStation = null;
    /**
     * 0 shows the action menu for a bookable train. Any other value skips the menu and hands the
     * chosen train back to the calling activity through returnActivity(0, train).
     */
    public int goBackMode = 0;

    // MARK: - Init method
    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_train;
    }

    // MARK: - Override method
    @Override
    protected void initView(View view) {
        super.initView(view);

        // This placeholder stays visible until update() either hides it or swaps in the "no
        // trains" text.
        updateDefaultLayout(R.drawable.ic_train, "正在查詢時刻表中", "請稍候");
        showDefaultLayout();
    }

    // MARK: - Event handler
    // MARK: 更新列表內容（必須於初始後才有效）
    public void update() {
        // trainList must be assigned before this runs, because size() is called on it directly. An
        // empty list shows the "no trains, adjust the time" message, and its button finishes the
        // activity so the user returns to the search screen.
        if (trainList.size() > 0) {
            hideDefaultLayout();
            updateAllItems(trainList);
        } else {
            showDefaultLayout();
            updateDefaultLayout(R.drawable.ic_train, "查無列車班次\n(請調整時間再試)", "重新查詢");
            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    protected void setItemViewHolder(final JieUIListItemViewHolder listItemViewHolder, final int position) {
        // The cast assumes every item handed to updateAllItems is a JieRailTrain.
        JieRailTrain train = (JieRailTrain)getItem(position);

        // MARK: 班次（標籤）
        listItemViewHolder.tagTextView.setVisibility(View.VISIBLE);
        listItemViewHolder.tagTextView.setBackgroundColor(Color.TRANSPARENT);

        // An empty line shows only the code. Otherwise the line is appended in brackets, e.g. code
        // "123" with line "X" gives "123 (X)".
        if (train.line.equals("")) {
            listItemViewHolder.tagTextView.setText(train.code);
            
        } else {
            listItemViewHolder.tagTextView.setText(train.code + " (" + train.line + ")");
        }
        
        // MARK: 車號、車種
        listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_train);
        // The same train.color tints the icon and the type text, so each train kind keeps one
        // colour across the row.
        listItemViewHolder.iconImageView.setColorFilter(train.color);

        TextView typeTextView = listItemViewHolder.iconLayout.findViewById(R.id.typeTextView);
        typeTextView.setText(train.type);
        typeTextView.setTextColor(train.color);
        
        TextView pathTextView = listItemViewHolder.iconLayout.findViewById(R.id.pathTextView);
        pathTextView.setText(train.path);

        // MARK: 票價
        TextView priceTextView = listItemViewHolder.textLayout.findViewById(R.id.priceTextView);
        // Only numeric prices are shown, e.g. "375" becomes "$375元". Anything else blanks the
        // field so a recycled row does not keep the previous train's price.
        if (JieObjectTools.isNumeric(train.price)) {
            priceTextView.setText("$" + train.price + "元");
        } else {
            priceTextView.setText("");
        }
        // The colour is reset on every bind because the fallback status branch below turns the
        // price pink. Without the reset, recycled rows would keep pink prices.
        priceTextView.setTextColor(JieColor.greenDark);

        // MARK: 狀態
        TextView statusTextView = listItemViewHolder.textLayout.findViewById(R.id.statusTextView);
        if (!train.status.equals("")) {
            statusTextView.setText("  " + train.status + "  ");

            // On-time needs an exact match, while delay and "無" are substring checks tested in
            // that order, so a status containing both gets red. Any other non-empty status gets a
            // pink badge and also turns the price pink.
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
            // The badge background is cleared so a recycled row loses the previous train's badge.
            statusTextView.setBackground(null);
        }

        // MARK: 出發及抵達時刻
        TextView departureAndArrivalTimeTextView = listItemViewHolder.textLayout.findViewById(R.id.departureAndArrivalTimeTextView);
        departureAndArrivalTimeTextView.setText(train.departureTime + " → " + train.arrivalTime);

        // MARK: 總時間
        TextView timeTextView = listItemViewHolder.textLayout.findViewById(R.id.timeTextView);
        timeTextView.setText(train.time);

        // MARK: 訂票！
        listItemViewHolder.valueTextView.setText(train.orderStatus);
        // The button colour follows the exact orderStatus text. clickOrderTicket branches on the
        // same strings, so a wording change must be made in both places.
        if (train.orderStatus.equals("按此訂票")) {
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
        } else if (train.orderStatus.equals("未開放訂票")) {
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
        } else if (train.orderStatus.equals("已截止訂票")) {
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
        } else {
            listItemViewHolder.setValueTextViewBackgroundColor(JieColor.grayLight);
        }

        // position is captured at bind time, and clickOrderTicket re-reads the item for that
        // position when the button is tapped.
        addClickListener(listItemViewHolder.valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                clickOrderTicket(position);
            }
        });

        // MARK: 建議圖示
        ImageView tipsIconImageView1 = listItemViewHolder.textLayout.findViewById(R.id.tipsIconImageView1);
        ImageView tipsIconImageView2 = listItemViewHolder.textLayout.findViewById(R.id.tipsIconImageView2);
        ImageView tipsIconImageView3 = listItemViewHolder.textLayout.findViewById(R.id.tipsIconImageView3);
        ImageView tipsIconImageView4 = listItemViewHolder.textLayout.findViewById(R.id.tipsIconImageView4);
        ImageView tipsIconImageView5 = listItemViewHolder.textLayout.findViewById(R.id.tipsIconImageView5);
        ImageView tipsIconImageView6 = listItemViewHolder.textLayout.findViewById(R.id.tipsIconImageView6);

        // All six slots are cleared first because rows are recycled and this train may have fewer
        // icons than the last one shown here.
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

        // Icons are read only when the string contains a comma. For example, "a,b" fills slots 1
        // and 2, and "a," fills slot 1 because split drops trailing empty entries. Empty middle
        // entries leave their slot blank, and entries past the sixth are ignored.
        if (train.tipsIcons.contains(",")) {
            String[] tipsIconList = train.tipsIcons.split(",");

            for (int i = 0; i < tipsIconList.length; i++) {
                String tipsIcon = tipsIconList[i];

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

        // MARK: 建議文字
        TextView tipsTextView = listItemViewHolder.textLayout.findViewById(R.id.tipsTextView);
        tipsTextView.setText(train.tips);
        // Tips of up to 20 characters use size 14; a 21-character tip drops to size 10 so it fits
        // the row.
        if (train.tips.length() <= 20) {
            JieTextViewTools.setSize(tipsTextView, 14);
        } else {
            JieTextViewTools.setSize(tipsTextView, 10);
        }
    }

    protected void clickOrderTicket(int position) {
        final JieRailTrain train = (JieRailTrain)getItem(position);

        // Only this status opens the booking menu. The branches below either explain the booking
        // window or fall back to the train detail screen.
        if (train.orderStatus.equals("按此訂票")) {
            if (goBackMode == 0) {
                // MARK: 一般模式（列出可選的操作）
                final ArrayList<String> itemsList = new ArrayList<String>();
                // THSR business class gets just single and return items. Other THSR types add
                // discount and early-bird entries, and TRA adds a seat-availability query. Any
                // other queryType gets none of these, but still gets the fast and hotel items.
                if (train.queryType.equals("THSR")) {
                    if (train.type.equals("商務座")) {
                        itemsList.add("訂單程車票(商務座)");
                        itemsList.add("訂來回車票(商務座)");

                    } else {
                        itemsList.add("訂單程車票");
                        itemsList.add("訂來回車票");
                        itemsList.add("訂單程優惠車票(大學生/敬老/愛心)");
                        itemsList.add("訂來回優惠車票(大學生/敬老/愛心)");
                        itemsList.add("查詢早鳥優惠");
                    }

                } else if (train.queryType.equals("TRA")) {
                    itemsList.add("訂單程車票");
                    itemsList.add("訂來回車票");
                    itemsList.add("查詢剩餘座位");
                }
                // One fast entry serves both purposes: it checks whether this trip is already
                // stored and, if not, it is the object inserted when "加入搶票快手" is picked.
                final JieRailFast fast = new JieRailFast("訂單程車票", fromStation, toStation, train, null);

                if(!JieRailFastDAO.contains(fast)) {
                    itemsList.add("加入搶票快手");
                }
                itemsList.add("預訂" + toStation.name + "住宿");

                JieAlert.showItems("請選擇", JieArrayListTools.listToStringArray(itemsList), new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        // The dialog result is turned into an index into itemsList. -1 means the
                        // dialog closed without a choice, which shows an interstitial ad instead.
                        int index = activity.getInt(result.toString());

                        if (index != -1) {
                            String item = itemsList.get(index);

                            // The order of the contains checks matters. Business-class labels
                            // reach the plain single and return branches through the substring
                            // match. The discount labels contain "優惠" between "訂單程" and "車票", so
                            // they fall through to their own branches.
                            if (item.contains("訂單程車票")) {
                                openActivity(JieRailBookingActivity.class, "訂單程車票", train, fromStation, toStation);

                            } else if (item.contains("訂來回車票")) {
                                openActivity(JieRailBookingActivity.class, "訂來回車票", train, fromStation, toStation);

                            } else if (item.contains("訂單程優惠車票(大學生/敬老/愛心)")) {
                                // The extra "預訂優惠車票" argument asks for a discount fare while
                                // keeping the single or return mode string.
                                openActivity(JieRailBookingActivity.class, "訂單程車票", train, fromStation, toStation, "預訂優惠車票");

                            } else if (item.contains("訂來回優惠車票(大學生/敬老/愛心)")) {
                                openActivity(JieRailBookingActivity.class, "訂來回車票", train, fromStation, toStation, "預訂優惠車票");

                            } else if (item.contains("查詢剩餘座位")) {
                                // The seat query is sent as a JieRailOrder with empty text fields
                                // and zero counts, and only the mode, stations and train are
                                // filled.
                                JieRailOrder order = new JieRailOrder("查詢剩餘座位", fromStation, toStation, train, null, "", "", 0, 0);
                                openActivity(JieRailOrderActivity.class, order);

                            } else if (item.contains("查詢早鳥優惠")) {
                                checkEarlyDiscountDay(train);

                            } else if (item.contains("加入搶票快手")) {
                                addFast(fast);

                            } else if (item.contains("住宿")) {
                                // This is the last check, so any label containing "住宿" that
                                // matched nothing earlier opens the hotel screen.
                                activity.openHotelSiteActivity(null);
                            }

                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });

            } else {
                // MARK: 回傳所選車次給呼叫端
                activity.returnActivity(0, train);
            }

        } else if (train.orderStatus.equals("未開放訂票")) {
            // The "add in advance" button is offered only when the trip is not already stored. A
            // result of 0 means that button was pressed and the entry is added; any other answer
            // shows an ad.
            JieAlert.show("開放預訂時間", "乘車前四週（二十八天）開始預訂，即週一可預訂至四週之後的週一期間內之乘車票，但每逢週五可多預訂二天至四週後之週日乘車票（即逢週五可預訂至四週後之週五、六、日之乘車票）。", !JieRailFastDAO.contains(new JieRailFast("訂單程車票", fromStation, toStation, train, null)) ? "預先加入搶票快手" : null, "我知道了", new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    if (activity.getInt(result.toString()) == 0) {
                        JieRailFast fast = new JieRailFast("訂單程車票", fromStation, toStation, train, null);
                        addFast(fast);

                    } else {
                        activity.showInterstitialAd();
                    }
                }
            });

        } else if (train.orderStatus.equals("已截止訂票")) {
            // A closed booking window only gets an explanation, followed by an ad once the alert
            // is dismissed.
            JieAlert.show("已截止訂票", "請於乘車當日開車一小時前預訂車票。", null, "我知道了", new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    activity.showInterstitialAd();
                }
            });

        } else if (train.orderStatus.equals("自由座位")) {
            // For THSR unreserved seating, a non-empty tips text is shown as an alert. Every other
            // unreserved-seat case opens the detail screen.
            if (train.queryType.equals("THSR") && !train.tips.equals("")) {
                JieAlert.show("自由座位", train.tips, "", "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        activity.showInterstitialAd();
                    }
                });

            } else {
                openTrainDetail(train);
            }

        } else {
            // Any status not matched above opens the train detail screen.
            openTrainDetail(train);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        JieRailTrain train = (JieRailTrain)getItem(position);

        // Tapping the row body opens the detail screen whatever the order status is; only the
        // order button goes through clickOrderTicket.
        openTrainDetail(train);
    }

    protected void addFast(final JieRailFast fast) {
        // The entry is stored before the tip appears. When showInterstitialAd returns false, the
        // fast screen opens at once; otherwise opening is left to the callback passed to it. The
        // fast screen receives the entry's queryType in both paths.
        JieRailFastDAO.insert(fast);
        JieTips.show("已加入搶票快手", "查看搶票快手", JieColor.green, new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                if (!activity.showInterstitialAd(new JieCallback() {
                    @Override
                    public void onComplete(Object result, JiePassObject passObject) {
                        openActivity(JieRailFastActivity.class, fast.queryType);
                    }
                })) {
                    openActivity(JieRailFastActivity.class, fast.queryType);
                }
            }
        });
    }

    private void checkEarlyDiscountDay(JieRailTrain train){
        // todayDate is computed with offset 4 in yyyy/MM/dd and is compared in the same format.
        // Trains dated on or after it (compareDate >= 0) open the booking screen in early-bird
        // mode. Earlier ones get an alert that quotes this date as the earliest bookable time.
        String todayDate = JieDateTools.getDateFromToday(4, "yyyy/MM/dd");

        if (JieDateTools.compareDate(train.date, todayDate, "yyyy/MM/dd") >= 0) {
            openActivity(JieRailBookingActivity.class, "查詢早鳥優惠", train, fromStation, toStation);

        } else {
            JieAlert.show("早鳥優惠時段已過", "請於乘車日（含）前5日提早預訂，最早可預訂時間："+todayDate+"。\n\n提醒您：愈早訂位者，愈有機會訂得65折優惠車票。65折銷售完畢即改發售8折，8折銷售完畢即改發售9折，9折銷售完畢即提前截止並改發售原價車票。", null, "我知道了", new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    activity.showInterstitialAd();
                }
            });
        }
    }

    private void openTrainDetail(JieRailTrain train) {
        // The detail screen always gets the train together with both stations of the current
        // search.
        openActivity(JieRailTrainDetailActivity.class, train, fromStation, toStation);
    }
}
