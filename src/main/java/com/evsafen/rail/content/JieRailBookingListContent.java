/*
 * Builds the rail booking form as a list of typed rows, then validates the input and sends a
 * JieRailOrder on to the next screen. setData picks the row codes from goTrain.queryType ("THSR"
 * or "TRA") and orderMode. setItemViewHolder draws each row, and clickItemViewHolder handles taps
 * on rows. The row listeners write into the public order fields (personId, phoneNumber,
 * ticketCount, prefSeat, the two ticket flags). The next button runs checkNext, which runs the
 * checks, then checkUser, then sendNext. goTrain and orderMode must be set before initView,
 * because setData and every binder read them.
 */
package com.evsafen.rail.content;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingDiscountTicketCountActivity;
import com.evsafen.rail.activity.JieRailBookingDiscountTicketPersonIdActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.activity.JieRailSelectorActivity;
import com.evsafen.rail.activity.JieRailTrainDetailActivity;
import com.evsafen.rail.activity.JieRailUserActivity;
import com.evsafen.rail.data.JieRailUserDAO;
import com.evsafen.rail.data.thsr.JieRailOrderTHSRDAO;
import com.evsafen.rail.data.tra.JieRailAvailableTRADAO;
import com.evsafen.rail.data.tra.JieRailOrderTRADAO;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.rail.vo.JieRailStation;
import com.evsafen.rail.vo.JieRailTrain;
import com.evsafen.rail.vo.JieRailUser;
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
     * Row type codes. setData adds them as list items in display order, and both setItemViewHolder
     * and clickItemViewHolder switch on them, so every value must stay distinct.
     */
    private static final int SET_TRAIN_INFO = 100;
    private static final int SET_GO_TRAIN_INFO = 101;
    private static final int SET_BACK_TRAIN_INFO = 102;
    private static final int SET_PERSON_ID = 103;
    private static final int SET_PHONE_NUMBER = 104;
    private static final int SET_TICKET_COUNT = 105;
    private static final int SET_PREF_SEAT = 106;
    private static final int SET_AVAILABLE_TICKET_RANGE = 107;                  // 查詢車票剩餘座位時間範圍
    private static final int SET_ORDER_DISCOUNT_TICKET = 108;
    private static final int SET_ORDER_BUSINESS_TICKET = 109;                   // 騰雲座艙
    private static final int SET_ALERT_TIPS = 110;
    protected static final int SET_NEXT_BUTTON = 111;

    /**
     * Checkbox state for discount tickets, flipped by checkOrderDiscountTicket. Only sendNext's
     * THSR branch reads it, to route the order to the discount ticket count screen.
     */
    public boolean isOrderDiscountTicket = false;
    /**
     * Checkbox state for the business seat row. Only sendNext's TRA branch reads it, to add a
     * suffix to the order's mode.
     */
    protected boolean isOrderBusinessTicket = false;

    /**
     * Rebuilt each time the ticket count row is bound. The picker callback indexes into this
     * array, so it has to match the labels that were offered.
     */
    protected String[] ticketCountItems = null;
    /**
     * Seat labels whose indices 0 to 2 are what prefSeat stores.
     */
    protected String[] prefSeatItems = null;

    /**
     * Views of the most recently bound row, reassigned on every bind.
     */
    protected EditText inputEditText = null;
    protected RelativeLayout inputButton = null;

    // Order
    public String orderMode = "";
    /**
     * Must be non-null before the list is built. Its queryType chooses the rows, the checks and
     * the destination screen.
     */
    public JieRailTrain goTrain = null;
    /**
     * Null until a return train is chosen. While null, the return row shows a prompt and tapping
     * it opens the selector. checkBackTrain sets it back to null when the user rejects an invalid
     * choice.
     */
    public JieRailTrain backTrain = null;
    public JieRailStation fromStation = null;
    public JieRailStation toStation = null;
    /**
     * Kept in uppercase with spaces removed by the ID row's text watcher. After auto-fill it holds
     * the full ID while the field shows the starred form.
     */
    public String personId = "";
    /**
     * Optional, so an empty string means no number was given.
     */
    public String phoneNumber = "";
    /**
     * Changed only by the ticket count picker. Typing in that field does not update it, because
     * that row adds no watcher.
     */
    public int ticketCount = 1;
    /**
     * Index into prefSeatItems, so 0 means no preference.
     */
    public int prefSeat = 0;

    @Override
    protected int getItemViewSource() {
        // Every row type shares this single layout. Binding shows or hides parts of it per type.
        return R.layout.jie_rail_layout_list_input;
    }

    @Override
    protected void initView(View view) {
        // The parent runs its own view setup first. setData then adds the rows, which reads
        // goTrain.
        super.initView(view);

        setData();
    }

    /**
     *  Set List Data by Provider type
     */
    protected void setData() {

        // A queryType other than the two handled values, or an orderMode that no case matches,
        // adds no rows at all.
        if (goTrain.queryType.equals("THSR")) {              /** THSR **/

            // When the installed version code is below the DAO's threshold, an alert is shown
            // whose callback finishes the activity. The rows below are still added.
            if (EvsaFenTools.getAppVersionCode() < JieRailOrderTHSRDAO.enableOrderTicketTHSR) {
                showDisableOrderTicketMessage();
            }

            switch (orderMode) {
                // THSR one-way rows. Unlike TRA they include the phone number and the discount
                // ticket checkbox.
                case "訂單程車票":

                    addItem(SET_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_PHONE_NUMBER);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    addItem(SET_ORDER_DISCOUNT_TICKET);
                    addItem(SET_NEXT_BUTTON);
                    break;

                // THSR round trip adds the return train row and otherwise uses the same inputs as
                // one-way.
                case "訂來回車票":

                    addItem(SET_GO_TRAIN_INFO);
                    addItem(SET_BACK_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_PHONE_NUMBER);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    addItem(SET_ORDER_DISCOUNT_TICKET);
                    addItem(SET_NEXT_BUTTON);
                    break;
            }

        }
        else if (goTrain.queryType.equals("TRA")) {                     /** TRA **/

            // Same version gate as THSR, compared against the TRA DAO's threshold.
            if (EvsaFenTools.getAppVersionCode() < JieRailOrderTRADAO.enableOrderTicketTRA) {
                showDisableOrderTicketMessage();
            }

            switch (orderMode) {
                // TRA one-way rows have no phone row, and the business seat row appears only for
                // some train types.
                case "訂單程車票":

                    addItem(SET_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);

                    // Only trains whose type text contains "(3000)" get the business seat
                    // checkbox.
                    if (goTrain.type.contains("(3000)")) {
                        addItem(SET_ORDER_BUSINESS_TICKET);
                    }

                    addItem(SET_NEXT_BUTTON);
                    // In every TRA mode the notice row comes last, after the next button.
                    addItem(SET_ALERT_TIPS);
                    break;

                case "訂來回車票":

                    addItem(SET_GO_TRAIN_INFO);
                    addItem(SET_BACK_TRAIN_INFO);
                    addItem(SET_PERSON_ID);
                    addItem(SET_TICKET_COUNT);
                    addItem(SET_PREF_SEAT);
                    addItem(SET_NEXT_BUTTON);
                    addItem(SET_ALERT_TIPS);
                    break;

                // The remaining seat query needs no personal data. checkNext sends it straight to
                // sendNext.
                case "查詢剩餘座位":

                    addItem(SET_AVAILABLE_TICKET_RANGE);
                    addItem(SET_NEXT_BUTTON);
                    addItem(SET_ALERT_TIPS);
                    break;
            }
        }
    }

    /**
     * Rebinds every row, so values set from outside (backTrain, personId) show up in the list.
     */
    public void update() {
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(final JieUIListItemViewHolder viewHolder, final int position) {

        // Row views are recycled, so every bind first resets the input field, button, icon and
        // text views to hidden or blank. Each case then shows only what its row needs. These two
        // fields hold whichever row was bound last; the row methods take them as parameters so
        // that their listeners capture that row's views. The text watcher of the earlier bind, kept
        // in the tag, is removed first, so neither the reset nor later typing writes into that
        // row's value.
        inputEditText = viewHolder.itemLayout.findViewById(R.id.inputEiteText);
        inputEditText.removeTextChangedListener((TextWatcher) inputEditText.getTag());
        inputEditText.setText("");
        inputEditText.setVisibility(View.GONE);
        inputButton = viewHolder.itemLayout.findViewById(R.id.inputButton);
        inputButton.setVisibility(View.GONE);

        viewHolder.iconImageView.setImageResource(0);
        viewHolder.titleTextView.setVisibility(View.VISIBLE);
        viewHolder.descTextView.setVisibility(View.GONE);
        viewHolder.valueTextView.setVisibility(View.GONE);
        viewHolder.arrowImageView.setVisibility(View.GONE);
        viewHolder.lineLayout.setVisibility(View.VISIBLE);

        // The stored item is turned back into its row code. A code with no case leaves the row in
        // its reset state.
        switch (activity.getInt(getItem(position))) {
            case SET_TRAIN_INFO:
                setTrainInfo(viewHolder, SET_TRAIN_INFO);
                break;
            case SET_GO_TRAIN_INFO:
                setTrainInfo(viewHolder, SET_GO_TRAIN_INFO);
                break;
            case SET_BACK_TRAIN_INFO:
                setTrainInfo(viewHolder, SET_BACK_TRAIN_INFO);
                break;
            case SET_PERSON_ID:
                setPersonId(viewHolder, inputEditText, inputButton);
                break;
            case SET_PHONE_NUMBER:
                setPhoneNumber(viewHolder, inputEditText);
                break;
            case SET_TICKET_COUNT:
                setTicketCount(viewHolder, inputEditText, inputButton);
                break;
            case SET_PREF_SEAT:
                setPrefSeat(viewHolder, inputEditText, inputButton);
                break;
            case SET_AVAILABLE_TICKET_RANGE:
                setAvailableTicketQueryRange(viewHolder);
                break;
            case SET_ORDER_DISCOUNT_TICKET:
                setOrderDiscountTicket(viewHolder);
                break;
            case SET_ORDER_BUSINESS_TICKET:
                setSetOrderBusinessTicket(viewHolder);
                break;
            case SET_ALERT_TIPS:
                setAlertTips(viewHolder);
                break;
            case SET_NEXT_BUTTON:
                setNextButton(viewHolder);
                break;
        }
    }

    @Override
    protected void clickItemViewHolder(final JieUIListItemViewHolder viewHolder, int position) {

        // Only train rows and checkbox rows respond to taps. Input rows act through their own
        // buttons and fields.
        int type = activity.getInt(getItem(position));
        switch (type) {
            case SET_TRAIN_INFO:
            case SET_GO_TRAIN_INFO:
                // The single train and outbound train rows both open goTrain's details with the
                // stations in travel order.
                openActivity(JieRailTrainDetailActivity.class, goTrain, fromStation, toStation);
                break;
            case SET_BACK_TRAIN_INFO:
                // The selector is given today's date and the outbound train's date, in addition to
                // the mode value.
                if (backTrain == null) {
                    // 2: select the back train
                    openActivity(JieRailSelectorActivity.class, goTrain.queryType, 2,
                            JieDateTools.getTodayString("yyyy/MM/dd"), goTrain.date);
                }
                else {
                    // The return train travels the opposite way, so the stations are passed
                    // swapped.
                    openActivity(JieRailTrainDetailActivity.class, backTrain, toStation, fromStation);
                }
                break;
            case SET_ORDER_DISCOUNT_TICKET:
                // The checkbox is toggled on the tapped holder itself. No refresh is needed,
                // because a later bind redraws from the flag.
                checkOrderDiscountTicket(viewHolder);
                break;
            case SET_ORDER_BUSINESS_TICKET:
                checkOrderBusinessTicket(viewHolder);
                break;
        }
    }

    /**
     * Builds labels from min to max inclusive: for example, 1 and 3 give "1張", "2張", "3張". A max
     * below min gives an empty array.
     */
    protected String[] getTicketCountItemsArray(int min, int max) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            items.add(i + "張");
        }
        return JieArrayListTools.listToStringArray(items);
    }

    private void setTrainInfo(JieUIListItemViewHolder viewHolder, int type) {

        // Every train row uses the train icon, tinted with that train's color.
        viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_train);

        switch (type) {
            case SET_TRAIN_INFO:
                // The single and outbound cases draw the same thing and differ only in the title
                // prefix.
                viewHolder.iconImageView.setColorFilter(goTrain.color);
                viewHolder.titleTextView.setText("車次 ► " + goTrain.code + "次 " + goTrain.type);
                viewHolder.descTextView.setVisibility(View.VISIBLE);
                viewHolder.descTextView.setText("搭乘時間：" + goTrain.date + " " + goTrain.departureTime);
                viewHolder.arrowImageView.setVisibility(View.VISIBLE);
                break;
            case SET_GO_TRAIN_INFO:
                viewHolder.iconImageView.setColorFilter(goTrain.color);
                viewHolder.titleTextView.setText("去程車次 ► " + goTrain.code + "次 " + goTrain.type);
                viewHolder.descTextView.setVisibility(View.VISIBLE);
                viewHolder.descTextView.setText("搭乘時間：" + goTrain.date + " " + goTrain.departureTime);
                viewHolder.arrowImageView.setVisibility(View.VISIBLE);
                break;
            case SET_BACK_TRAIN_INFO:
                // Without a return train the row shows a green "tap to query" value and no arrow
                // or time.
                if (backTrain == null) {
                    viewHolder.iconImageView.setColorFilter(JieColor.gray);
                    viewHolder.titleTextView.setText("返程車次 ► ");
                    viewHolder.valueTextView.setText("按此查詢");
                    viewHolder.valueTextView.setVisibility(View.VISIBLE);
                    viewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                }
                else {
                    viewHolder.iconImageView.setColorFilter(backTrain.color);
                    viewHolder.titleTextView.setText("返程車次 ► " + backTrain.code + "次 " + backTrain.type);
                    viewHolder.descTextView.setVisibility(View.VISIBLE);
                    viewHolder.descTextView.setText("搭乘時間：" + backTrain.date + " " + backTrain.departureTime);
                    viewHolder.arrowImageView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Binds the ID row. Its text watcher keeps personId in sync, and when a user is saved it
     * auto-fills from the first one and adds a button to switch the input method.
     */
    private void setPersonId(JieUIListItemViewHolder viewHolder, final EditText inputEditText, final RelativeLayout inputButton) {

        viewHolder.iconImageView.setImageResource(R.drawable.ic_person);
        viewHolder.iconImageView.setColorFilter(JieColor.blue);
        viewHolder.titleTextView.setText("身分證字號");

        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("請輸入身分證字號");
        // The no-suggestions flag keeps the keyboard from offering word completions for the ID.
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputEditText.setText(personId);
        // The watcher is stored in the tag so that the next bind of this view can remove it before
        // reusing the field.
        inputEditText.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Normalises each edit: for example, "a123 456789" becomes "A123456789".
                personId = s.toString().toUpperCase().replace(" ", "");
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputEditText.addTextChangedListener((TextWatcher) inputEditText.getTag());
        // Pressing the keyboard action key only closes the keyboard, and returning true consumes
        // the event.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });

        // 自動填入第一筆使用者帳號資訊
        if (JieRailUserDAO.getUserList().size() > 0) {
            JieRailUser user = JieRailUserDAO.getUserList().get(0);

            inputEditText.setText(user.getPersonIdWithStar());
            // The setText just before this fires the watcher, which stores the starred text in
            // personId. This line puts back the real ID, so the two lines must stay in this order.
            personId = user.personId;

            inputButton.setVisibility(View.VISIBLE);
            // The button lets the user keep the saved ID or start typing a new one.
            addClickListener(inputButton, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passData) {
                    JieAlert.showItems("請選擇輸入方式", new String[]{ "從身分證字號列表選擇", "輸入新的身分證字號" }, new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passData) {
                            // Index 0 opens the saved user list for this rail type, and index 1
                            // clears the field for fresh input. Any other index shows an
                            // interstitial ad instead.
                            switch (activity.getInt(data.toString())) {
                                case 0:
                                    openActivity(JieRailUserActivity.class, goTrain.queryType);
                                    break;
                                case 1:
                                    // Hiding the button and clearing the text also fires the
                                    // watcher. personId is still reset explicitly afterwards.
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
                    });

                }
            });
        } else {
            // With no saved user, the field takes focus and the keyboard opens, ready for typing.
            inputEditText.requestFocus();
            EvsaFenTools.showKeyboard(inputEditText);
        }
    }

    private void setTicketCount(JieUIListItemViewHolder viewHolder, EditText inputEditText, RelativeLayout inputButton) {

        // Add ticket count items
        String titleStr = "訂票張數";
        // Count ranges are 1–10 for THSR one-way, 1–5 for THSR round trip and 1–6 for TRA. For any
        // other rail type the title is blank and the array is left as it was.
        if (goTrain.queryType.equals("THSR")) {
            if (orderMode.equals("訂單程車票")) {
                ticketCountItems = getTicketCountItemsArray(1, 10);
            }
            else if (orderMode.equals("訂來回車票")) {
                ticketCountItems = getTicketCountItemsArray(1, 5);
            }
        } else if (goTrain.queryType.equals("TRA")){
            ticketCountItems = getTicketCountItemsArray(1, 6);
        } else {
            titleStr = "";
        }

        viewHolder.iconImageView.setImageResource(R.drawable.ic_label);
        viewHolder.iconImageView.setColorFilter(JieColor.yellowDark);
        viewHolder.titleTextView.setText(titleStr);

        inputEditText.setVisibility(View.VISIBLE);
        // Shows the current count as a label: for example, 3 shows "3張".
        inputEditText.setText(ticketCount + "張");
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        inputButton.setVisibility(View.VISIBLE);
        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passData) {
                JieAlert.showItems("請選擇訂票張數", ticketCountItems, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passData) {
                        // A non-negative index fills in the label and parses it back: for example,
                        // "4張" becomes 4. A negative index shows an ad instead.
                        int position = activity.getInt(data.toString());
                        if (position >= 0) {
                            inputEditText.setText(ticketCountItems[position]);
                            ticketCount = activity.getInt(ticketCountItems[position].replace("張", ""));
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    private void setPrefSeat(JieUIListItemViewHolder viewHolder, EditText inputEditText, RelativeLayout inputButton) {

        prefSeatItems = new String[]{ "不指定", "靠窗優先", "靠走道優先" };

        viewHolder.iconImageView.setImageResource(R.drawable.ic_seat);
        viewHolder.iconImageView.setColorFilter(JieColor.pink);
        viewHolder.titleTextView.setText("座位偏好");

        inputEditText.setVisibility(View.VISIBLE);
        // Shows the label stored for prefSeat, so a rebound row keeps the user's choice.
        inputEditText.setText(prefSeatItems[prefSeat]);
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        inputButton.setVisibility(View.VISIBLE);
        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passData) {
                JieAlert.showItems("請選擇座位偏好\n(座位足夠時才會依偏好劃位)", prefSeatItems, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passData) {
                        // The chosen index is stored directly as prefSeat, and a tip warns that
                        // the preference is applied only when enough seats are free.
                        int position = activity.getInt(data.toString());
                        if (position >= 0) {
                            inputEditText.setText(prefSeatItems[position]);
                            prefSeat = position;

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
     * Binds the optional phone row. Like the ID row, it keeps its watcher in the tag and pre-fills
     * from the first saved user.
     */
    private void setPhoneNumber(JieUIListItemViewHolder viewHolder, EditText inputEditText) {

        viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_phone);
        viewHolder.iconImageView.setColorFilter(JieColor.green);
        viewHolder.titleTextView.setText("手機號碼");

        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("可收訂票簡訊(選填)");
        inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        inputEditText.setText(phoneNumber);
        // Unlike the ID watcher, this copies the text unchanged, without trimming or changing
        // case.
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

        // 自動填入第一筆使用者帳號資訊
        if (JieRailUserDAO.getUserList().size() > 0) {
            // The setText below already updates phoneNumber through the watcher. The explicit
            // assignment gives the same value.
            final JieRailUser user = JieRailUserDAO.getUserList().get(0);

            inputEditText.setText(user.phoneNumber);
            phoneNumber = user.phoneNumber;
        }

    }

    /**
     * Draws the discount checkbox from the flag, so a recycled or refreshed row always matches the
     * current state.
     */
    private void setOrderDiscountTicket(JieUIListItemViewHolder viewHolder) {

        viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
        viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
        viewHolder.titleTextView.setText("是否預訂優惠票？");

        viewHolder.descTextView.setVisibility(View.VISIBLE);
        // For the "商務座" type, the description leaves out the student discount that the other
        // wording lists.
        if (goTrain.type.equals("商務座")) {
            viewHolder.descTextView.setText("勾選預訂孩童/敬老/愛心優惠票");
        }
        else {
            viewHolder.descTextView.setText("勾選預訂孩童/敬老/愛心/大學生優惠票");
        }

        if (isOrderDiscountTicket) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂優惠票");
        }
    }

    /**
     * Same pattern as the discount row, driven by isOrderBusinessTicket.
     */
    private void setSetOrderBusinessTicket(JieUIListItemViewHolder viewHolder) {

        viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
        viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
        viewHolder.titleTextView.setText("是否要預訂騰雲座艙？");

        viewHolder.descTextView.setVisibility(View.VISIBLE);
        viewHolder.descTextView.setText("勾選預訂騰雲座艙/不勾選預訂一般座位");

        if (isOrderBusinessTicket) {
            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂騰雲座艙");
        }
    }

    private void setNextButton(JieUIListItemViewHolder viewHolder) {
        // INVISIBLE rather than GONE, so the title still takes up its space while the value text
        // acts as the button.
        viewHolder.titleTextView.setVisibility(View.INVISIBLE);
        viewHolder.valueTextView.setVisibility(View.VISIBLE);
        viewHolder.valueTextView.setText("下一步");
        viewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);

        viewHolder.lineLayout.setVisibility(View.GONE);

        // The listener goes on the value text, so only the green button starts checkNext, not the
        // rest of the row.
        addClickListener(viewHolder.valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passData) {
                checkNext();
            }
        });
    }

    /**
     * Runs the checks for the current rail type and mode. The && chains stop at the first failure,
     * so only that check's message is shown before checkUser continues.
     */
    private void checkNext() {
        EvsaFenTools.closeKeyboard();

        if (goTrain.queryType.equals("THSR")) {             // 高鐵訂票

            switch (orderMode) {

                case "訂單程車票":
                    if (checkPersonId() && checkPhoneNumber())
                        checkUser();
                    break;
                case "訂來回車票":
                    if (checkBackTrain() && checkPersonId() && checkPhoneNumber())
                        checkUser();
                    break;
            }

        }
        else {         // 台鐵訂票

            switch (orderMode) {

                case "訂單程車票":
                    if (checkPersonId())
                        checkUser();
                    break;
                case "訂來回車票":
                    if (checkBackTrain() && checkPersonId())
                        checkUser();
                    break;
                case "查詢剩餘座位":    // 查詢台鐵剩餘座位
                    sendNext();
                    break;
            }
        }
    }

    /**
     * Passes only when a return train is set and its departure date and time compare as zero or
     * more against the outbound train's arrival. On failure, the alert's button clears backTrain
     * and refreshes the list so the return row asks again.
     */
    public boolean checkBackTrain() {
        boolean isCheckSuccess = false;

        if (backTrain == null) {
            JieTips.show("請先選擇返程車次", JieColor.orange);
        } else {
            // 檢查去程與回程時間
            int bigger = JieDateTools.compareDate(backTrain.date + " " + backTrain.departureTime,
                    goTrain.date + " " + goTrain.arrivalTime, "yyyy/MM/dd HH:mm");
            if (bigger >= 0) {
                isCheckSuccess = true;
            } else {
                JieAlert.show("返程車次設定錯誤", "返程時間不可早於去程時間！", null, "重新選擇", new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passData) {
                        backTrain = null;
                        refreshAllItems();
                    }
                });
            }
        }
        return isCheckSuccess;
    }

    /**
     * Requires exactly 10 characters, with the first not numeric and the other nine numeric:
     * "A123456789" passes, "1234567890" fails on the first character and "A12345678" fails on
     * length.
     */
    private boolean checkPersonId() {
        boolean isCheckSuccess = false;
        if (personId.equals("")) {
            JieTips.show("請輸入身分證字號", JieColor.orange);
        } else if (personId.length() != 10
                || JieObjectTools.isNumeric(personId.substring(0, 1))
                || !JieObjectTools.isNumeric(personId.substring(1))) {     // 第一碼須為英文，其餘為數字
            JieTips.show("身分證字號輸入錯誤", JieColor.red);
        } else {
            isCheckSuccess = true;
        }

        return isCheckSuccess;
    }

    /**
     * An empty number passes because the field is optional. Otherwise it must be 10 characters
     * starting with "09": "0912345678" passes and "0812345678" fails. The rest of the characters
     * are not checked.
     */
    private boolean checkPhoneNumber() {
        boolean isCheckSuccess = false;
        if (phoneNumber.equals("")) {
            isCheckSuccess = true;
        } else if (phoneNumber.length() != 10 || !phoneNumber.startsWith("09")) {
            JieTips.show("手機號碼輸入錯誤", JieColor.red);
        } else {
            isCheckSuccess = true;
        }
        return isCheckSuccess;
    }

    /**
     * For a saved ID, a new non-empty phone number replaces the stored one before continuing. For
     * an unsaved ID, it asks whether to save the ID, plus the phone when one was given. Every path
     * ends in sendNext.
     */
    private void checkUser() {
        if (JieRailUserDAO.containsUser(personId)) {
            if (!phoneNumber.equals("")) {
                // Looks up the stored record whose personId matches, which containsUser has just
                // confirmed exists.
                JieRailUser user = JieArrayListTools.getObjectByKey("personId", personId, JieRailUserDAO.getUserList());
                if (!user.phoneNumber.equals(phoneNumber)) {
                    // The record is updated by removing it and inserting it again with the new
                    // phone number.
                    JieRailUserDAO.removeUser(user);              // remove old user
                    user.phoneNumber = phoneNumber;
                    JieRailUserDAO.insertUser(user);              // add new user
                    JieTips.show("已更新『" + user.getPersonIdWithStar() + "』的手機號碼", JieColor.green);
                }
            }
            sendNext();
        } else {

            String msg;
            String title;
            String rightStr;
            if (!phoneNumber.equals("")) {
                title = "記住身分證字號與手機號碼嗎？";
                msg = "下次訂票時會自動幫您填入身分證字號與手機號碼，可大幅提升訂票速度！\n\n(提醒您：資料只會儲存在您的手機裡，不會上傳到任何地方，您可以放心儲存)";
                rightStr = "記住身分證字號與手機號碼";
            } else {
                title = "記住身分證字號嗎？";
                msg = "下次訂票時會自動幫您填入身分證字號，可大幅提升訂票速度！\n\n(提醒您：資料只會儲存在您的手機裡，不會上傳到任何地方，您可以放心儲存)";
                rightStr = "記住身分證字號";
            }

            JieAlert.show(title, msg, "不用了", rightStr, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passData) {
                    // Index 1 is the right-hand save button. Declining still continues to sendNext
                    // without saving.
                    if (activity.getInt(data.toString()) == 1) {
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
     * Toggles the flag and redraws the tapped row in place, using the same icon, tint and title as
     * setOrderDiscountTicket so that a later rebind matches.
     */
    public void checkOrderDiscountTicket(JieUIListItemViewHolder viewHolder) {
        if (isOrderDiscountTicket) {
            isOrderDiscountTicket = false;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
            viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
            viewHolder.titleTextView.setText("是否預訂優惠票？");

        } else {
            isOrderDiscountTicket = true;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂優惠票");
        }
    }

    /**
     * Same toggle as the discount checkbox, for the business seat flag and its row.
     */
    private void checkOrderBusinessTicket(JieUIListItemViewHolder viewHolder) {
        if (isOrderBusinessTicket) {
            isOrderBusinessTicket = false;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box_outline_blank);
            viewHolder.iconImageView.setColorFilter(JieColor.grayLight);
            viewHolder.titleTextView.setText("是否要預訂騰雲座艙？");

        } else {
            isOrderBusinessTicket = true;

            viewHolder.iconImageView.setImageResource(R.drawable.ic_check_box);
            viewHolder.iconImageView.setColorFilter(JieColor.pink);
            viewHolder.titleTextView.setText("我要預訂騰雲座艙");
        }
    }

    /**
     * The notice row hides the icon, narrows the icon column to 20dp and shows only gray
     * description text with no divider.
     */
    private void setAlertTips(JieUIListItemViewHolder viewHolder) {
        viewHolder.iconImageLayout.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iconLayout.getLayoutParams();
        params.width = EvsaFenTools.dpToPx(20);
        viewHolder.iconLayout.setLayoutParams(params);

        viewHolder.titleTextView.setVisibility(View.GONE);
        viewHolder.descTextView.setVisibility(View.VISIBLE);

        viewHolder.descTextView.setText("請注意：若您在1個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。");
        viewHolder.descTextView.setTextColor(JieColor.gray);

        viewHolder.valueTextView.setVisibility(View.GONE);
        viewHolder.lineLayout.setVisibility(View.GONE);
    }

    /**
     * SetOrder and send to Next Action
     */
    protected void sendNext() {
        // Takes a snapshot of the current form fields. Later edits to the fields do not change
        // this order's count, seat or IDs.
        JieRailOrder order = new JieRailOrder(orderMode, fromStation, toStation, goTrain, backTrain, personId, phoneNumber, ticketCount, prefSeat);

        if (goTrain.queryType.equals("THSR")) {
            // THSR discount orders always go first to the discount ticket count screen, whatever
            // the early bird result.
            if (isOrderDiscountTicket) {
                // 高鐵一定要先選擇優惠票種類
                openActivity(JieRailBookingDiscountTicketCountActivity.class, order);
            } else {
                // For an early bird order with one ticket, the buyer's ID is put at key 0 and the
                // flow skips ahead to the order screen. With more tickets, the ID screen collects
                // one ID per ticket.
                if (order.checkEarlyBirdTicket()) {

                    if (order.ticketCount == 1) {
                        // 早鳥訂票只要填到身分證字號即可
                        order.discountTicketPersonIdEarlyBirdMap.put(0, order.personId);

                        openActivity(JieRailOrderActivity.class, order);

                    } else {    // 早鳥訂票只能選身分證字號
                        openActivity(JieRailBookingDiscountTicketPersonIdActivity.class, order);
                    }

                } else {    // 一般訂票直接到訂票單
                    openActivity(JieRailOrderActivity.class, order);
                }
            }
        } else if (goTrain.queryType.equals("TRA")) {
            // The suffix is added only to the order's mode, and this content's orderMode stays
            // unchanged.
            if (isOrderBusinessTicket) {
                order.orderMode += "(騰雲座艙)";
            }

            openActivity(JieRailOrderActivity.class, order);
        }

    }

    /**
     * 設定查詢車票剩餘座位時間範圍
     */
    private void setAvailableTicketQueryRange(JieUIListItemViewHolder viewHolder) {
        // The window shown is the outbound train's date plus the from and to times worked out by
        // the TRA availability DAO.
        viewHolder.iconImageView.setImageResource(com.evsafen.ui.R.drawable.ic_time);
        viewHolder.iconImageView.setColorFilter(JieColor.orange);
        viewHolder.titleTextView.setText("查詢時段");

        // 設定可查詢台鐵可訂剩餘座位的時間範圍
        viewHolder.descTextView.setVisibility(View.VISIBLE);
        viewHolder.descTextView.setText( goTrain.date + " " +
                JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(goTrain) + " - " +
                JieRailAvailableTRADAO.getAvailableTicketQueryToTime(goTrain) + " 可訂剩餘座位"
        );

    }

    /**
     * Either button closes the activity, and button index 1 also opens the problem report first,
     * so the form cannot be used while booking is disabled.
     */
    private void showDisableOrderTicketMessage() {
        JieAlert.show("暫時不開放訂票", "訂票系統目前正在維護升級中...請稍待新版本更新，感謝您支持與愛用！", "返回", "回報問題", new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passData) {
                if (activity.getInt(data) == 1) {
                    EvsaFenTools.openReport();
                }
                activity.finish();
            }
        });
    }

}
