/*
 * Collects how many tickets of each fare type to book: full fare, child, disabled-concession,
 * senior and university-student. setData picks which count rows to add based on orderMode and the
 * outbound train type. Each row's button opens a picker, and the chosen count is written into a
 * field chosen by the row code. sendNext adds the counts, checks the total against a per-mode cap,
 * copies the counts into the shared order, and opens either the ID-entry screen or the order
 * screen.
 */
package com.evsafen.jierail.content;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailBookingDiscountTicketPersonIdActivity;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieRailBookingDiscountTicketCountListContent extends JieRailBookingListContent {
    /**
     * Row codes are passed to addItem and read back through activity.getInt(getItem(position)).
     * They must not equal any other row code in the same list, such as SET_NEXT_BUTTON, or a row
     * would be bound by the wrong case.
     */
    private static final int SET_DISCOUNT_TICKET_COUNT_ADULT = 200;
    private static final int SET_DISCOUNT_TICKET_COUNT_CHILD = 201;
    private static final int SET_DISCOUNT_TICKET_COUNT_LOVE = 202;
    private static final int SET_DISCOUNT_TICKET_COUNT_OLD = 203;
    private static final int SET_DISCOUNT_TICKET_COUNT_STUDENT = 204;
    /**
     * Counts for the discounted fare types, all starting at 0. The full-fare count is kept in the
     * inherited ticketCount field instead.
     */
    private int discountTicketCountChild = 0;
    private int discountTicketCountLove = 0;
    private int discountTicketCountOld = 0;
    private int discountTicketCountStudent = 0;
    /**
     * Must be assigned before setData runs, because the one-way and round-trip branches read its
     * outbound train type, and sendNext writes the counts into it.
     */
    public JieRailOrder order = null;

    @Override
    protected void setData() {
        // One-way and round-trip get the same rows. The early-bird query mode never adds the
        // student row, so its count stays 0 when sendNext sums. Any other mode adds no rows at
        // all.
        if (orderMode.equals("訂單程車票")) {
            addItem(SET_DISCOUNT_TICKET_COUNT_ADULT);
            addItem(SET_DISCOUNT_TICKET_COUNT_CHILD);
            addItem(SET_DISCOUNT_TICKET_COUNT_LOVE);
            addItem(SET_DISCOUNT_TICKET_COUNT_OLD);

            // The student row is left out when the outbound train's type is business class. In
            // round-trip mode too, only the go train is checked.
            if (!order.getGoTrain().type.equals("商務座")) {
                addItem(SET_DISCOUNT_TICKET_COUNT_STUDENT);
            }

            addItem(SET_NEXT_BUTTON);
        } else if (orderMode.equals("訂來回車票")) {
            addItem(SET_DISCOUNT_TICKET_COUNT_ADULT);
            addItem(SET_DISCOUNT_TICKET_COUNT_CHILD);
            addItem(SET_DISCOUNT_TICKET_COUNT_LOVE);
            addItem(SET_DISCOUNT_TICKET_COUNT_OLD);

            if (!order.getGoTrain().type.equals("商務座")) {
                addItem(SET_DISCOUNT_TICKET_COUNT_STUDENT);
            }

            addItem(SET_NEXT_BUTTON);
        } else if (orderMode.equals("查詢早鳥優惠")) {
            addItem(SET_DISCOUNT_TICKET_COUNT_ADULT);
            addItem(SET_DISCOUNT_TICKET_COUNT_CHILD);
            addItem(SET_DISCOUNT_TICKET_COUNT_LOVE);
            addItem(SET_DISCOUNT_TICKET_COUNT_OLD);

            addItem(SET_NEXT_BUTTON);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        super.setItemViewHolder(listItemViewHolder, position);
        //ItemView
        switch (activity.getInt(getItem(position))) {
            case SET_DISCOUNT_TICKET_COUNT_ADULT:
                setDiscountTicketCount(listItemViewHolder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_ADULT);
                break;
            case SET_DISCOUNT_TICKET_COUNT_CHILD:
                setDiscountTicketCount(listItemViewHolder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_CHILD);
                break;
            case SET_DISCOUNT_TICKET_COUNT_LOVE:
                setDiscountTicketCount(listItemViewHolder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_LOVE);
                break;
            case SET_DISCOUNT_TICKET_COUNT_OLD:
                setDiscountTicketCount(listItemViewHolder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_OLD);
                break;
            case SET_DISCOUNT_TICKET_COUNT_STUDENT:
                setDiscountTicketCount(listItemViewHolder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_STUDENT);
                break;
        }
    }

    /**
     * Binds one count row: chooses colour, current count, title and optional description by mode.
     * It shows the count in the edit text and wires the button to a picker whose choice is written
     * back to the field matching mode.
     */
    private void setDiscountTicketCount(JieUIListItemViewHolder listItemViewHolder, final EditText inputEditText, final RelativeLayout inputButton, final int mode) {
        int color = 0;
        int ticketCount = 0;
        String title = "";
        String desc = "";

        //Set Ticket Count
        if (orderMode.equals("訂單程車票") || orderMode.equals("查詢早鳥優惠")) {
            // The picker choices are rebuilt on every bind, with an upper bound equal to the total
            // cap in sendNext (10, or 5 for round trips). The picker callback indexes this same
            // shared array, so it must still hold these items when a choice comes back.
            ticketCountItems = getTicketCountItemsArray(0, 10);
        } else if (orderMode.equals("訂來回車票")) {
            ticketCountItems = getTicketCountItemsArray(0, 5);
        }

        switch (mode) {
            case SET_DISCOUNT_TICKET_COUNT_ADULT:
                color = JieColor.yellowDark;
                // The full-fare row reads the inherited ticketCount. sendNext later copies it to
                // order.ticketCount.
                ticketCount = this.ticketCount;
                title = "全票";
                break;
            case SET_DISCOUNT_TICKET_COUNT_CHILD:
                color = JieColor.lightGreen;
                ticketCount = discountTicketCountChild;
                title = "孩童票";
                desc = "(6-11歲)";
                break;
            case SET_DISCOUNT_TICKET_COUNT_LOVE:
                color = JieColor.pink;
                ticketCount = discountTicketCountLove;
                title = "愛心票";
                break;
            case SET_DISCOUNT_TICKET_COUNT_OLD:
                color = JieColor.orange;
                ticketCount = discountTicketCountOld;
                title = "敬老票";
                desc = "(65歲以上)";
                break;
            case SET_DISCOUNT_TICKET_COUNT_STUDENT:
                color = JieColor.blue;
                ticketCount = discountTicketCountStudent;
                title = "大學生";
                desc = "優惠票";
                break;
        }

        //Icon
        listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_label);
        listItemViewHolder.iconImageView.setColorFilter(color);

        //Title
        listItemViewHolder.titleTextView.setText(title);

        //Desc
        if (!desc.equals("")) {
            listItemViewHolder.descTextView.setVisibility(View.VISIBLE);
            listItemViewHolder.descTextView.setText(desc);
        } else {
            listItemViewHolder.descTextView.setVisibility(View.GONE);
        }

        //Input
        inputEditText.setVisibility(View.VISIBLE);
        // Shows the count with the 張 suffix; for example, 3 becomes "3張". The picker items carry
        // the same suffix, which the callback strips.
        inputEditText.setText(ticketCount + "張");
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        //Button
        inputButton.setVisibility(View.VISIBLE);

        //Click
        addClickListener(inputButton, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                JieAlert.showItems("請選擇訂票張數", ticketCountItems, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        // data carries the picked index as text, parsed with activity.getInt. A
                        // negative result goes to the else branch.
                        int pos = activity.getInt(data.toString());

                        if (pos >= 0) {
                            inputEditText.setText(ticketCountItems[pos]);

                            // Stripping 張 turns the chosen item back into a number; for example,
                            // "4張" gives 4, which is stored in the field for this row's mode.
                            int ticketCount = activity.getInt(ticketCountItems[pos].replace("張", ""));

                            switch (mode) {
                                case SET_DISCOUNT_TICKET_COUNT_ADULT:
                                    JieRailBookingDiscountTicketCountListContent.this.ticketCount = ticketCount;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_CHILD:
                                    discountTicketCountChild = ticketCount;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_LOVE:
                                    discountTicketCountLove = ticketCount;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_OLD:
                                    discountTicketCountOld = ticketCount;
                                    break;
                                case SET_DISCOUNT_TICKET_COUNT_STUDENT:
                                    discountTicketCountStudent = ticketCount;
                                    break;
                            }
                        } else {
                            // A negative position leaves the text and all counts unchanged and
                            // shows an interstitial ad.
                            activity.showInterstitialAd();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void sendNext() {
        //Check Ticket
        int ticketMaxCount = 0;
        if (orderMode.equals("訂單程車票") || orderMode.equals("查詢早鳥優惠")) {
            ticketMaxCount = 10;
        } else if (orderMode.equals("訂來回車票")) {
            ticketMaxCount = 5;
        }

        // Total across all five fare types. One-way example: 6 full + 3 child + 2 senior = 11,
        // which is over 10, so the tip is shown and nothing is stored. Round-trip example: 3 full
        // + 2 concession = 5, which passes.
        int ticketCount = this.ticketCount + discountTicketCountChild + discountTicketCountLove + discountTicketCountOld + discountTicketCountStudent;

        if (ticketCount > ticketMaxCount) {
            JieTips.show("購票張數超過" + ticketMaxCount + "張上限，請減少張數。", JieColor.orange);
            return;
        }

        // A zero total is rejected separately, so the user cannot continue without choosing at
        // least one ticket.
        if (ticketCount == 0) {
            JieTips.show("請選擇訂票張數。", JieColor.orange);
            return;
        }

        //Remember Order
        order.ticketCount = this.ticketCount;
        order.discountTicketCountChild = discountTicketCountChild;
        order.discountTicketCountLove = discountTicketCountLove;
        order.discountTicketCountOld = discountTicketCountOld;
        order.discountTicketCountStudent = discountTicketCountStudent;

        // Concession and senior tickets go through the ID-entry screen, which builds one row per
        // ticket from these two counts. Child and student counts alone go straight to the order
        // screen.
        if (order.discountTicketCountLove == 0 && order.discountTicketCountOld == 0) {
            openActivity(JieRailOrderActivity.class, order);
        } else {
            openActivity(JieRailBookingDiscountTicketPersonIdActivity.class, order);
        }
    }

}
