/*
 * Builds the booking form for a chosen train as a list of rows, then checks the entries and passes
 * a JieRailOrder to the next screen. setData picks the row ids from goTrain.queryType ("THSR" or
 * "TRA") and orderMode. setItemViewHolder draws each id with shared input views, and its text
 * watchers and pickers write entries back into the public fields personId, phoneNumber,
 * ticketCount, prefSeat and isOrderDiscountTicket. The next-button row calls checkNext, which runs
 * the per-mode checks; checkUser then offers to save or update the stored user, and sendNext opens
 * the order or discount-count screen. goTrain and orderMode must be set before initView runs,
 * since most steps read them.
 */
package com.evsafen.jierail.content;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailBookingDiscountTicketCountActivity;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.activity.JieRailSelectorActivity;
import com.evsafen.jierail.activity.JieRailTrainDetailActivity;
import com.evsafen.jierail.activity.JieRailUserActivity;
import com.evsafen.jierail.data.JieRailUserDAO;
import com.evsafen.jierail.data.THSR.JieRailEarlyDiscountTHSRDAO;
import com.evsafen.jierail.data.THSR.JieRailOrderTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailAvailableTRADAO;
import com.evsafen.jierail.data.TRA.JieRailOrderTRADAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.jierail.vo.JieRailUser;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieRailBookingListContent extends JieUIListContent {

    /**
     * Row ids: setData adds them in display order, and both setItemViewHolder and
     * clickItemViewHolder read each one back with activity.getInt(getItem(position)) to pick the
     * drawing or click branch.
     */
    private final static int SET_TRAIN_INFO = 100; // 車次
    private final static int SET_GO_TRAIN_INFO = 101; // 去程車次
    private final static int SET_BACK_TRAIN_INFO = 102; // 返程車次
    private final static int SET_PERSON_ID = 103; // 身分證字號
    private final static int SET_PHONE_NUMBER = 104; // 手機號碼
    private final static int SET_TICKET_COUNT = 105; // 訂票張數
    private final static int SET_PREF_SEAT = 106; // 座位偏好
    private final static int SET_AVAILABLE_TICKET_RANGE = 107; // 查詢剩餘座位時段

    private final static int SET_EARLY_DISCOUNT = 108; // 早鳥折扣
    private final static int SET_ORDER_DISCOUNT_TICKET = 109; // 是否訂購優惠票
    private final static int SET_ALERT_TIPS = 110; // 廢票警告
    /**
     * Protected, so subclasses can also add or match the next-button row.
     */
    protected final static int SET_NEXT_BUTTON = 111; // 下一步按鈕

    /**
     * Checkbox state of the discount-ticket row. sendNext reads it only for THSR trains, where
     * true routes to the discount-count screen.
     */
    public boolean isOrderDiscountTicket = false;
    /**
     * Picker choices, rebuilt on every bind of the ticket-count and seat rows. The click handlers
     * read these fields when tapped, so they hold whatever the most recent bind built.
     */
    protected String[] ticketCountItems = null;
    protected String[] prefSeatItems = null;
    /**
     * Views of the row bound most recently. Each bind overwrites them, so the per-row listeners
     * capture their own copies as final parameters instead of reading these fields later.
     */
    protected EditText inputEditText = null;
    protected RelativeLayout inputButton = null;
    public String orderMode = "";
    public JieRailTrain goTrain = null;
    public JieRailTrain backTrain = null;
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    public String personId = "";
    public String phoneNumber = "";
    /**
     * The defaults give one ticket and index 0, which is the first seat choice "不指定" in both the
     * THSR and TRA lists.
     */
    public int ticketCount = 1;
    public int prefSeat = 0;

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_rail_layout_list_input;
    }

    @Override
    protected void initView(View view) {
        // setData reads goTrain.queryType and orderMode, so both must be set before the view is
        // created; a null goTrain throws here.
        super.initView(view);
        setData();
    }

    protected void setData() {
        // Rows appear in the order they are added. THSR forms include a phone number and a
        // discount-ticket toggle. TRA forms have neither, but end with the warning row placed
        // after the next button. An orderMode not listed for the query type adds no rows, and a
        // queryType other than "THSR" or "TRA" leaves the list empty.
        if (goTrain.queryType.equals("THSR")) {

            // When the app's version code is below the DAO threshold, the alert is shown but the
            // rows are still added. Whichever button is pressed, the alert's callback finishes the
            // activity.
            if (EvsaFenTools.getAppVersionCode() < JieRailOrderTHSRDAO.enableOrderTicketTHSR) {
                showDisableOrderTicketMessage();
            }

            if (orderMode.equals("訂單程車票")) {
                addItem(SET_TRAIN_INFO);
                addItem(SET_PERSON_ID);
                addItem(SET_PHONE_NUMBER);
                addItem(SET_TICKET_COUNT);
                addItem(SET_PREF_SEAT);
                addItem(SET_ORDER_DISCOUNT_TICKET); // 訂購幼妹長愛優惠票
                addItem(SET_NEXT_BUTTON);
            } else if (orderMode.equals("訂來回車票")) {
                addItem(SET_GO_TRAIN_INFO);
                addItem(SET_BACK_TRAIN_INFO);
                addItem(SET_PERSON_ID);
                addItem(SET_PHONE_NUMBER);
                addItem(SET_TICKET_COUNT);
                addItem(SET_PREF_SEAT);
                addItem(SET_ORDER_DISCOUNT_TICKET); // 訂購幼妹長愛優惠票
                addItem(SET_NEXT_BUTTON);
            } else if (orderMode.equals("查詢早鳥優惠")) {
                addItem(SET_EARLY_DISCOUNT);
                addItem(SET_PERSON_ID);
                addItem(SET_PHONE_NUMBER);
                addItem(SET_TICKET_COUNT);
                addItem(SET_PREF_SEAT);
                addItem(SET_ORDER_DISCOUNT_TICKET); // 訂購幼妹長愛優惠票
                addItem(SET_NEXT_BUTTON);
            }

        } else if (goTrain.queryType.equals("TRA")) {

            if (EvsaFenTools.getAppVersionCode() < JieRailOrderTRADAO.enableOrderTicketTRA) {
                showDisableOrderTicketMessage();
            }

            if (orderMode.equals("訂單程車票")) {

                addItem(SET_TRAIN_INFO);
                addItem(SET_PERSON_ID);
                addItem(SET_TICKET_COUNT);
                addItem(SET_PREF_SEAT);
                addItem(SET_NEXT_BUTTON);

                addItem(SET_ALERT_TIPS);

            } else if (orderMode.equals("訂來回車票")) {

                addItem(SET_GO_TRAIN_INFO);
                addItem(SET_BACK_TRAIN_INFO);
                addItem(SET_PERSON_ID);
                addItem(SET_TICKET_COUNT);
                addItem(SET_PREF_SEAT);
                addItem(SET_NEXT_BUTTON);

                addItem(SET_ALERT_TIPS);

            } else if (orderMode.equals("查詢剩餘座位")) {

                addItem(SET_AVAILABLE_TICKET_RANGE);
                addItem(SET_NEXT_BUTTON);

                addItem(SET_ALERT_TIPS);
            }
        }
    }

    /**
     * Rebinds every row from the current field values. This is how changes such as a new or
     * cleared backTrain reach the screen.
     */
    public void update() {
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        // Holders are recycled, so every view is reset to its default state before the per-row
        // setup runs. Otherwise text, visibility and icons from an earlier row would remain.
        // inputEditText and inputButton are fields that get overwritten with each bind. The text
        // watcher of the earlier bind, kept in the tag, is removed first, so neither the reset nor
        // later typing writes into that row's value.
        inputEditText = itemViewHolder.itemLayout.findViewById(R.id.inputEiteText);
        inputEditText.removeTextChangedListener((TextWatcher) inputEditText.getTag());
        inputEditText.setText("");
        inputEditText.setVisibility(View.GONE);
        inputButton = itemViewHolder.itemLayout.findViewById(R.id.inputButton);
        inputButton.setVisibility(View.GONE);

        itemViewHolder.iconImageView.setImageResource(0);
        itemViewHolder.titleTextView.setVisibility(View.VISIBLE);
        itemViewHolder.descTextView.setVisibility(View.GONE);
        itemViewHolder.valueTextView.setVisibility(View.GONE);
        itemViewHolder.arrowImageView.setVisibility(View.GONE);
        itemViewHolder.lineLayout.setVisibility(View.VISIBLE);

        // An id not matched below leaves the row in the blank reset state set up above.
        int id = activity.getInt(getItem(position));
        switch (id) {
            case SET_TRAIN_INFO:
                setTrainInfo(itemViewHolder, SET_TRAIN_INFO);
                break;
            case SET_GO_TRAIN_INFO:
                setTrainInfo(itemViewHolder, SET_GO_TRAIN_INFO);
                break;
            case SET_BACK_TRAIN_INFO:
                setTrainInfo(itemViewHolder, SET_BACK_TRAIN_INFO);
                break;
            case SET_PERSON_ID:
                setPersonId(itemViewHolder, inputEditText, inputButton);
                break;
            case SET_PHONE_NUMBER:
                setPhoneNumber(itemViewHolder, inputEditText);
                break;
            case SET_TICKET_COUNT:
                setTicketCount(itemViewHolder, inputEditText, inputButton);
                break;
            case SET_PREF_SEAT:
                setPrefSeat(itemViewHolder, inputEditText, inputButton);
                break;
            case SET_AVAILABLE_TICKET_RANGE:
                setAvailableTicketQueryRange(itemViewHolder);
                break;
            case SET_EARLY_DISCOUNT:
                setEarlyDiscount(itemViewHolder);
                break;
            case SET_ORDER_DISCOUNT_TICKET:
                setOrderDiscountTicket(itemViewHolder);
                break;
            case SET_ALERT_TIPS:
                setAlertTips(itemViewHolder);
                break;
            case SET_NEXT_BUTTON:
                setNextButton(itemViewHolder);
                break;
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        // Only the train rows and the discount toggle respond to row taps; the other rows act
        // through their own input button or edit text.
        int id = activity.getInt(getItem(position));
        switch (id) {
            case SET_TRAIN_INFO:
            case SET_GO_TRAIN_INFO:
                openActivity(JieRailTrainDetailActivity.class, goTrain, fromStation, toStation);
                break;
            case SET_BACK_TRAIN_INFO:
                if (backTrain == null) {
                    // With no return train chosen, the selector opens with goTrain's query type, a
                    // literal 2, today's date as yyyy/MM/dd, and the outbound date.
                    openActivity(JieRailSelectorActivity.class, goTrain.queryType, 2, JieDateTools.getTodayString("yyyy/MM/dd"), goTrain.date);
                } else {
                    // A chosen return train shows its details with the stations swapped, since it
                    // runs from toStation back to fromStation.
                    openActivity(JieRailTrainDetailActivity.class, backTrain, toStation, fromStation);
                }
                break;
            case SET_ORDER_DISCOUNT_TICKET:
                checkOrderDiscountTicket(itemViewHolder);
                break;
        }
    }

    /**
     * Labels every count from startInt to endInt inclusive with the 張 suffix; for example, (1, 5)
     * gives five entries, "1張" to "5張". setTicketCount later strips the suffix to parse the number
     * back. If startInt exceeds endInt, the array is empty.
     */
    protected String[] getTicketCountItemsArray(int startInt, int endInt) {
        ArrayList<String> itemList = new ArrayList<String>();
        for (; startInt <= endInt; startInt++) {
            itemList.add(startInt + "張");
        }
        return JieArrayListTools.listToStringArray(itemList);
    }

    /**
     * Draws the single, outbound or return train row; the two outbound cases differ only in the
     * title prefix. A missing return train shows a gray icon and a green "按此查詢" value label
     * instead of times, and tapping it opens the selector.
     */
    private void setTrainInfo(JieUIListItemViewHolder itemViewHolder, int mode) {
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_train);
        switch (mode) {
            case SET_TRAIN_INFO:
                itemViewHolder.iconImageView.setColorFilter(goTrain.color);
                itemViewHolder.titleTextView.setText("車次 ► " + goTrain.code + "次 " + goTrain.type);
                itemViewHolder.descTextView.setVisibility(View.VISIBLE);
                itemViewHolder.descTextView.setText("搭乘時間：" + goTrain.date + " " + goTrain.departureTime);
                itemViewHolder.arrowImageView.setVisibility(View.VISIBLE);
                break;
            case SET_GO_TRAIN_INFO:
                itemViewHolder.iconImageView.setColorFilter(goTrain.color);
                itemViewHolder.titleTextView.setText("去程車次 ► " + goTrain.code + "次 " + goTrain.type);
                itemViewHolder.descTextView.setVisibility(View.VISIBLE);
                itemViewHolder.descTextView.setText("搭乘時間：" + goTrain.date + " " + goTrain.departureTime);
                itemViewHolder.arrowImageView.setVisibility(View.VISIBLE);
                break;
            case SET_BACK_TRAIN_INFO:
                if (backTrain == null) {
                    itemViewHolder.iconImageView.setColorFilter(JieColor.gray);
                    itemViewHolder.titleTextView.setText("返程車次 ► ");
                    itemViewHolder.valueTextView.setText("按此查詢");
                    itemViewHolder.valueTextView.setVisibility(View.VISIBLE);
                    itemViewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                } else {
                    itemViewHolder.iconImageView.setColorFilter(backTrain.color);
                    itemViewHolder.titleTextView.setText("返程車次 ► " + backTrain.code + "次 " + backTrain.type);
                    itemViewHolder.descTextView.setVisibility(View.VISIBLE);
                    itemViewHolder.descTextView.setText("搭乘時間：" + backTrain.date + " " + backTrain.departureTime);
                    itemViewHolder.arrowImageView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Binds the ID input and a watcher that stores the text uppercased with spaces removed, so
     * typing "a 123" sets personId to "A123". The watcher is kept in the tag so the next bind can
     * detach it. The first setText runs before the watcher is attached, so it does not touch
     * personId.
     */
    private void setPersonId(JieUIListItemViewHolder itemViewHolder, final EditText inputEditText, final RelativeLayout inputButton) {
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_person);
        itemViewHolder.iconImageView.setColorFilter(JieColor.blue);
        itemViewHolder.titleTextView.setText("身分證字號");
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("請輸入身分證字號");
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputEditText.setText(personId);
        inputEditText.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                personId = s.toString().toUpperCase().replace(" ", "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEditText.addTextChangedListener((TextWatcher) inputEditText.getTag());
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });

        // With a saved user, the field shows the masked ID from getPersonIdWithStar. That setText
        // fires the watcher with the masked text, so personId is set to the full stored ID right
        // after. The input button then offers to choose from the saved list or to type a new ID.
        if (JieRailUserDAO.getUserList().size() > 0) {
            JieRailUser user = JieRailUserDAO.getUserList().get(0);
            inputEditText.setText(user.getPersonIdWithStar());
            personId = user.personId;

            inputButton.setVisibility(View.VISIBLE);
            addClickListener(inputButton, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    JieAlert.showItems("請選擇輸入方式", new String[]{"從身分證字號列表選擇", "輸入新的身分證字號"},
                            new JieCallback() {
                                @Override
                                public void onComplete(Object data, JiePassObject passObject) {
                                    // Index 0 opens the saved-user screen. Index 1 clears the
                                    // field and personId and focuses the field for typing. Any
                                    // other index from the picker shows an interstitial ad.
                                    switch (activity.getInt(data.toString())) {
                                        case 0:
                                            openActivity(JieRailUserActivity.class, goTrain.queryType);
                                            break;
                                        case 1:
                                            // setText("") already empties personId through the
                                            // watcher. Hiding the button stops this row from
                                            // offering the saved list until it is bound again.
                                            inputButton.setVisibility(View.GONE);
                                            inputEditText.setText("");
                                            inputEditText.requestFocus();
                                            EvsaFenTools.showKeyboard(inputEditText);
                                            personId = "";
                                            break;
                                        default:
                                            activity.showInterstitialAd();
                                            break;
                                    }
                                }
                            }
                    );
                }
            });
        } else {
            // With no saved user, the field takes focus and the keyboard opens at once.
            inputEditText.requestFocus();
            EvsaFenTools.showKeyboard(inputEditText);
        }
    }

    /**
     * The picker's range depends on the service. THSR allows 1 to 10 for single trips and
     * early-discount queries but 1 to 5 for return trips, and TRA allows 1 to 6. THSR titles the
     * row 全票. When neither mode branch matches, ticketCountItems keeps what the last bind built.
     */
    private void setTicketCount(JieUIListItemViewHolder itemViewHolder, final EditText inputEditText, final RelativeLayout inputButton) {
        String title = "";
        if (goTrain.queryType.equals("THSR")) {
            if (orderMode.equals("訂單程車票") || orderMode.equals("查詢早鳥優惠")) {
                ticketCountItems = getTicketCountItemsArray(1, 10);
            } else if (orderMode.equals("訂來回車票")) {
                ticketCountItems = getTicketCountItemsArray(1, 5);
            }
            title = "全票";
        } else if (goTrain.queryType.equals("TRA")) {
            ticketCountItems = getTicketCountItemsArray(1, 6);
            title = "訂票張數";
        }

        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_label);
        itemViewHolder.iconImageView.setColorFilter(JieColor.yellowDark);
        itemViewHolder.titleTextView.setText(title);
        inputEditText.setVisibility(View.VISIBLE);
        // Shows the stored count, not a picker index; for example, ticketCount 3 shows "3張".
        inputEditText.setText(ticketCount + "張");
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputButton.setVisibility(View.VISIBLE);
        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieAlert.showItems("請選擇訂票張數", ticketCountItems, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        int selected = activity.getInt(data.toString());
                        // A non-negative index is a pick, and the count is parsed back from its
                        // label. For example, index 2 in the list "1張" to "10張" gives "3張" and
                        // ticketCount 3. A negative value shows an interstitial ad and keeps the
                        // old count.
                        if (selected >= 0) {
                            inputEditText.setText(ticketCountItems[selected]);
                            int count = activity.getInt(ticketCountItems[selected].replace("張", ""));
                            ticketCount = count;
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    /**
     * prefSeat is an index into prefSeatItems, which has three entries for THSR and four for TRA;
     * on rebind, the stored index picks the label shown.
     */
    private void setPrefSeat(JieUIListItemViewHolder itemViewHolder, final EditText inputEditText, final RelativeLayout inputButton) {
        if (goTrain.queryType.equals("THSR")) {
            prefSeatItems = new String[]{"不指定", "靠窗優先", "走道優先"};
        } else if (goTrain.queryType.equals("TRA")) {
            prefSeatItems = new String[]{"不指定", "靠窗", "靠走道", "桌型座優先"};
        }
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_seat);
        itemViewHolder.iconImageView.setColorFilter(JieColor.pink);
        itemViewHolder.titleTextView.setText("座位偏好");
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setText(prefSeatItems[prefSeat]);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        inputButton.setVisibility(View.VISIBLE);
        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                JieAlert.showItems("請選擇座位偏好\n(座位足夠時才會依偏好劃位)", prefSeatItems, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        int selected = activity.getInt(data.toString());
                        // The chosen index is stored as prefSeat, and a tip repeats that the
                        // preference applies only when enough seats are free. A negative value
                        // shows an interstitial ad instead.
                        if (selected >= 0) {
                            inputEditText.setText(prefSeatItems[selected]);
                            prefSeat = selected;
                            JieTips.show("提醒您：座位足夠時才會依偏好劃位！", JieColor.orange);
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    /**
     * As in setPersonId, the watcher is kept in the tag so the next bind removes it. Here, though,
     * the raw text is stored without trimming, and the phone keyboard is requested.
     */
    private void setPhoneNumber(JieUIListItemViewHolder itemViewHolder, EditText inputEditText) {
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_phone);
        itemViewHolder.iconImageView.setColorFilter(JieColor.green);
        itemViewHolder.titleTextView.setText("手機號碼");
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("請輸入手機號碼");
        inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        inputEditText.setText(phoneNumber);
        inputEditText.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEditText.addTextChangedListener((TextWatcher) inputEditText.getTag());
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });
        if (JieRailUserDAO.getUserList().size() > 0) {
            JieRailUser user = JieRailUserDAO.getUserList().get(0);
            // As with the ID, setText triggers onTextChanged first. Setting phoneNumber again
            // afterwards leaves it with the stored number.
            inputEditText.setText(user.phoneNumber);
            phoneNumber = user.phoneNumber;
        }
    }

    /**
     * Redraws the checkbox from isOrderDiscountTicket, so a rebind keeps the state that
     * checkOrderDiscountTicket toggled. The description drops the 大學生 entry in early-discount mode
     * or when goTrain.type is 商務座.
     */
    private void setOrderDiscountTicket(JieUIListItemViewHolder itemViewHolder) {
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
        itemViewHolder.iconImageView.setColorFilter(JieColor.grayLight);
        itemViewHolder.titleTextView.setText("是否預訂優惠票？");
        itemViewHolder.descTextView.setVisibility(View.VISIBLE);
        if (orderMode.equals("查詢早鳥優惠") || goTrain.type.equals("商務座")) {
            itemViewHolder.descTextView.setText("勾選預訂孩童/敬老/愛心優惠票");
        } else {
            itemViewHolder.descTextView.setText("勾選預訂孩童/敬老/愛心/大學生優惠票");
        }

        if (isOrderDiscountTicket) {
            itemViewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            itemViewHolder.iconImageView.setColorFilter(JieColor.pink);
            itemViewHolder.titleTextView.setText("我要預訂優惠票");
        }
    }

    /**
     * The title is made INVISIBLE rather than GONE, so it keeps its space while the value label
     * acts as the button. The divider is hidden, and a tap runs checkNext.
     */
    private void setNextButton(JieUIListItemViewHolder itemViewHolder) {
        itemViewHolder.titleTextView.setVisibility(View.INVISIBLE);
        itemViewHolder.valueTextView.setVisibility(View.VISIBLE);
        itemViewHolder.valueTextView.setText("下一步");
        itemViewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
        itemViewHolder.lineLayout.setVisibility(View.GONE);
        addClickListener(itemViewHolder.valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                checkNext();
            }
        });
    }

    // ------------ 確認按鈕 ------------ //
    private void checkNext() { // 按下下一步按鈕
        // Closes the keyboard before any tip or alert appears.
        EvsaFenTools.closeKeyboard();
        // Checks run left to right and stop at the first failure through &&, so only one tip shows
        // per tap; a return trip with no back train reports that before the ID is looked at. TRA
        // never checks the phone, and its seat-availability mode goes straight to sendNext without
        // saving a user. Any queryType other than THSR takes the TRA branch here.
        if (goTrain.queryType.equals("THSR")) {
            if (orderMode.equals("訂單程車票")) {
                if (checkPersonId() && checkPhoneNumber()) {
                    checkUser();
                }
            } else if (orderMode.equals("訂來回車票")) {
                if (checkBackTrain() && checkPersonId() && checkPhoneNumber()) {
                    checkUser();
                }
            } else if (orderMode.equals("查詢早鳥優惠")) {
                if (checkPersonId() && checkPhoneNumber()) {
                    checkUser();
                }
            }

        } else {
            if (orderMode.equals("訂單程車票")) {
                if (checkPersonId()) {
                    checkUser();
                }
            } else if (orderMode.equals("訂來回車票")) {
                if (checkBackTrain() && checkPersonId()) {
                    checkUser();
                }
            } else if (orderMode.equals("查詢剩餘座位")) {
                sendNext();
            }
        }
    }

    /**
     * Returns true only when a return train is chosen and compareDate, given its departure and the
     * outbound arrival both in "yyyy/MM/dd HH:mm", returns zero or more. Otherwise it shows a tip,
     * or an alert whose button clears backTrain and redraws the list so the return row offers the
     * selector again.
     */
    public boolean checkBackTrain() {
        boolean result = false;
        if (backTrain == null) {
            JieTips.show("請先選擇返程車次", JieColor.orange);
        } else if (JieDateTools.compareDate(backTrain.date + " " + backTrain.departureTime, goTrain.date + " " + goTrain.arrivalTime, "yyyy/MM/dd HH:mm") >= 0) {
            result = true;
        } else {
            JieAlert.show("返程車次設定錯誤", "返程時間不可早於去程時間！", null, "重新選擇", new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    backTrain = null;
                    refreshAllItems();
                }
            });
        }
        return result;
    }

    /**
     * Accepts exactly ten characters: a first character that isNumeric rejects, followed by nine
     * that it accepts. "A123456789" passes, while "1234567890" and "A12345678" fail. Empty input
     * gets its own orange prompt, and any other failure shows a red error.
     */
    private boolean checkPersonId() {
        boolean result = false;
        if (personId.equals("")) {
            JieTips.show("請輸入身分證字號", JieColor.orange);
        } else if (personId.length() == 10 && (!JieObjectTools.isNumeric(personId.substring(0, 1))) && (JieObjectTools.isNumeric(personId.substring(1)))) {
            result = true;
        } else {
            JieTips.show("身分證字號輸入錯誤", JieColor.red);
        }
        return result;
    }

    /**
     * Accepts exactly ten characters starting with "09"; "0912345678" passes, and "912345678"
     * fails on length. The length is tested first, so substring(0, 2) never sees a string shorter
     * than two characters.
     */
    private boolean checkPhoneNumber() {
        boolean result = false;
        if (phoneNumber.equals("")) {
            JieTips.show("請輸入手機號碼", JieColor.orange);
        } else if (phoneNumber.length() == 10 && phoneNumber.substring(0, 2).equals("09")) {
            result = true;
        } else {
            JieTips.show("手機號碼輸入錯誤", JieColor.red);
        }
        return result;
    }

    private void checkUser() {
        // An ID that is already saved updates the phone of the saved user with that ID. The user
        // is removed and inserted again so the stored copy picks up the new number.
        if (JieRailUserDAO.containsUser(personId)) {
            // 更新手機號碼
            if (!phoneNumber.equals("")) {
                // getObjectByKey finds the saved user by personId. Nothing is rewritten when the
                // stored phone already matches.
                JieRailUser user = JieArrayListTools.getObjectByKey("personId", personId, JieRailUserDAO.getUserList());
                if (!user.phoneNumber.equals(phoneNumber)) {
                    JieRailUserDAO.removeUser(user);
                    user.phoneNumber = phoneNumber;
                    JieRailUserDAO.insertUser(user);
                    JieTips.show("已更新『" + user.getPersonIdWithStar() + "』的手機號碼", JieColor.green);
                }
            }
            sendNext();
        } else {
            // For a new ID, the user is asked whether to store it, with the phone included only
            // when one was entered. Either answer continues to sendNext, and index 1 is the save
            // button.
            String title;
            String message;
            String positiveText;
            if (!phoneNumber.equals("")) {
                title = "記住身分證字號與手機號碼嗎？";
                message = "下次訂票時會自動幫您填入身分證字號與手機號碼，可大幅提升訂票速度！" + "\n\n(提醒您：資料只會儲存在您的手機裡，不會上傳到任何地方，您可以放心儲存)";
                positiveText = "記住身分證字號與手機號碼";
            } else {
                title = "記住身分證字號嗎？";
                message = "下次訂票時會自動幫您填入身分證字號，可大幅提升訂票速度！" + "\n\n(提醒您：資料只會儲存在您的手機裡，不會上傳到任何地方，您可以放心儲存)";
                positiveText = "記住身分證字號";
            }
            JieAlert.show(title, message, "不用了", positiveText, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    if (activity.getInt(data.toString()) == 1) { // 記住身分證字號與手機號碼
                        JieRailUser user = new JieRailUser();
                        user.personId = personId;
                        if (!phoneNumber.equals("")) {
                            user.phoneNumber = phoneNumber;
                        }
                        JieRailUserDAO.insertUser(user);
                    }
                    sendNext();
                }
            });
        }
    }

    /**
     * Toggles isOrderDiscountTicket and redraws only the tapped row's icon and title, using the
     * same looks as setOrderDiscountTicket so a later rebind shows the same state.
     */
    public void checkOrderDiscountTicket(JieUIListItemViewHolder itemViewHolder) {
        if (isOrderDiscountTicket) {
            isOrderDiscountTicket = false;
            itemViewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
            itemViewHolder.iconImageView.setColorFilter(JieColor.grayLight);
            itemViewHolder.titleTextView.setText("是否預訂優惠票？");
        } else {
            isOrderDiscountTicket = true;
            itemViewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            itemViewHolder.iconImageView.setColorFilter(JieColor.pink);
            itemViewHolder.titleTextView.setText("我要預訂優惠票");
        }
    }

    /**
     * The warning row hides the icon but keeps its place, narrowing the icon column to 20 dp
     * through dpToPx so the text sits with a small indent. Title, value and divider are hidden,
     * and only the gray description shows.
     */
    private void setAlertTips(JieUIListItemViewHolder itemViewHolder) {
        itemViewHolder.iconImageLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemViewHolder.iconLayout.getLayoutParams();
        params.width = EvsaFenTools.dpToPx(20);
        itemViewHolder.iconLayout.setLayoutParams(params);

        itemViewHolder.titleTextView.setVisibility(View.GONE);
        itemViewHolder.descTextView.setVisibility(View.VISIBLE);
        itemViewHolder.descTextView.setText("請注意：若您在3個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。");
        itemViewHolder.descTextView.setTextColor(JieColor.gray);
        itemViewHolder.valueTextView.setVisibility(View.GONE);
        itemViewHolder.lineLayout.setVisibility(View.GONE);
    }

    // ------------ 填寫完成，送出 ------------ //
    protected void sendNext() { // 驗證完成，下一步
        // Packs every collected field into one order; backTrain is null in single-trip and query
        // modes. THSR orders with the discount box checked go to the discount-count screen, and
        // all others go straight to the order screen.
        JieRailOrder order = new JieRailOrder(orderMode, fromStation, toStation, goTrain, backTrain, personId, phoneNumber, ticketCount, prefSeat);
        if (goTrain.queryType.equals("THSR")) {
            if (isOrderDiscountTicket) {
                openActivity(JieRailBookingDiscountTicketCountActivity.class, order);
            } else {
                openActivity(JieRailOrderActivity.class, order);
            }
        } else {
            openActivity(JieRailOrderActivity.class, order);
        }
    }

    // ------------ HEADER ITEM ------------ //
    private void setAvailableTicketQueryRange(JieUIListItemViewHolder itemViewHolder) {
        // Shows the window of departure times the TRA seat query covers, with both ends computed
        // from goTrain by JieRailAvailableTRADAO.
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_time);
        itemViewHolder.iconImageView.setColorFilter(JieColor.orange);
        itemViewHolder.titleTextView.setText("查詢時段");
        itemViewHolder.descTextView.setVisibility(View.VISIBLE);
        itemViewHolder.descTextView.setText(goTrain.date + " " +JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(goTrain) + " - " + JieRailAvailableTRADAO.getAvailableTicketQueryToTime(goTrain) + " 可訂剩餘座位");
    }

    /**
     * Shows the departure time JieRailEarlyDiscountTHSRDAO derives from goTrain for the
     * early-discount query.
     */
    private void setEarlyDiscount(JieUIListItemViewHolder itemViewHolder) {
        itemViewHolder.iconImageView.setImageResource(R.drawable.ic_time);
        itemViewHolder.iconImageView.setColorFilter(JieColor.orange);
        itemViewHolder.titleTextView.setText("查詢時段");
        itemViewHolder.descTextView.setVisibility(View.VISIBLE);
        itemViewHolder.descTextView.setText(goTrain.date + " " +JieRailEarlyDiscountTHSRDAO.getEarlyDiscountQueryTime(goTrain) + "出發 早鳥優惠車票");
    }

    /**
     * Every button finishes the activity; index 1, the 回報問題 button, calls openReport first.
     */
    private void showDisableOrderTicketMessage() { // 暫不開放訂票
        JieAlert.show("暫時不開放訂票", "訂票系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！", "返回", "回報問題", new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                if (activity.getInt(data) == 1) {
                    EvsaFenTools.openReport();
                }
                activity.finish();
            }
        });
    }
}
