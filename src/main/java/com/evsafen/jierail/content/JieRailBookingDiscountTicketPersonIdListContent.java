/*
 * Asks for an ID number for each concession and senior passenger named in the order's counts.
 * setData lays out concession rows, then senior rows, the next button and spacer rows. Each row's
 * text watcher saves typed text into a map keyed by the passenger's index within its fare type,
 * and rebinding restores it from there. sendNext checks every entry's format and, if all pass,
 * stores both maps on the order and opens the order screen.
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
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.HashMap;

public class JieRailBookingDiscountTicketPersonIdListContent extends JieRailBookingListContent {
    /**
     * Row codes read back in setItemViewHolder; they must not equal other row codes in the same
     * list, such as SET_NEXT_BUTTON.
     */
    private static final int SET_SPACE = 301;
    private static final int SET_PERSON_ID_LOVE = 302;
    private static final int SET_PERSON_ID_OLD = 303;
    public JieRailOrder order = null;
    /**
     * Keys are the 0-based passenger index within each fare type, and values are the text as
     * typed. A missing key means nothing has been typed yet, and sendNext then fails that
     * passenger's check.
     */
    private HashMap<Integer, String> discountTicketPersonIdLoveMap = new HashMap<Integer, String>();
    private HashMap<Integer, String> discountTicketPersonIdOldMap = new HashMap<Integer, String>();

    @Override
    protected void setData() {
        // Concession rows come first, then senior rows. setItemViewHolder relies on this order to
        // turn a list position into a passenger index.
        for (int i = 0; i < order.discountTicketCountLove; i++) {
            addItem(SET_PERSON_ID_LOVE);
        }

        for (int i = 0; i < order.discountTicketCountOld; i++) {
            addItem(SET_PERSON_ID_OLD);
        }

        addItem(SET_NEXT_BUTTON);

        // size includes the SET_NEXT_BUTTON item. For example, 2 love rows and 1 senior row give
        // size 4, which adds 3 spacer rows.
        int size = getItemListSize();

        for (int i = 0; i < size / 2 + 1; i++) {
            addItem(SET_SPACE);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder listItemViewHolder, int position) {
        super.setItemViewHolder(listItemViewHolder, position);
        //ItemView
        switch (activity.getInt(getItem(position))) {
            case SET_SPACE:
                setSpace(listItemViewHolder);
                break;
            case SET_PERSON_ID_LOVE:
                // Concession rows sit at positions 0 up to the concession count minus one, so the
                // position is the index.
                setPersonId(listItemViewHolder, inputEditText, inputButton, SET_PERSON_ID_LOVE, position);
                break;
            case SET_PERSON_ID_OLD:
                // Senior rows follow the concession rows, so the concession count is subtracted.
                // With 2 concession and 2 senior tickets, positions 2 and 3 give indexes 0 and 1.
                setPersonId(listItemViewHolder, inputEditText, inputButton, SET_PERSON_ID_OLD, position - order.discountTicketCountLove);
                break;
        }
    }

    private void setPersonId(JieUIListItemViewHolder listItemViewHolder, final EditText inputEditText, final RelativeLayout inputButton, final int mode, final int index) {
        int color = 0;
        String title = "";

        String desc = "";

        switch (mode) {
            case SET_PERSON_ID_LOVE:
                color = JieColor.pink;
                title = "愛心票";
                // Shown as 1-based, so index 0 displays 乘客1, matching the numbering in sendNext's
                // error tip.
                desc = "乘客" + (index + 1);
                break;
            case SET_PERSON_ID_OLD:
                color = JieColor.orange;
                title = "敬老票";
                desc = "乘客" + (index + 1);
                break;
        }

        //Icon
        listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_person);
        listItemViewHolder.iconImageView.setColorFilter(color);

        //Title
        listItemViewHolder.titleTextView.setText(title);

        //Desc
        listItemViewHolder.descTextView.setVisibility(View.VISIBLE);
        listItemViewHolder.descTextView.setText(desc);

        //Input
        inputEditText.setVisibility(View.VISIBLE);
        inputEditText.setHint("請輸入身分證字號");
        inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Restores the saved ID for this slot. A slot with no entry gives null, which a TextView
        // shows as empty. This runs before this row's watcher is attached, so the restore does not
        // pass through it.
        inputEditText.setText((mode == SET_PERSON_ID_LOVE ? discountTicketPersonIdLoveMap : discountTicketPersonIdOldMap).get(index));
        // Kept in the tag, so the next bind of this row removes it before adding its own.
        inputEditText.setTag(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int cnt) {
                // mode and index are captured per bind, so each watcher writes only to the slot of
                // the row it was made for. Each change overwrites the slot with the full current
                // text.
                switch (mode) {
                    case SET_PERSON_ID_LOVE:
                        discountTicketPersonIdLoveMap.put(index, s.toString());
                        break;
                    case SET_PERSON_ID_OLD:
                        discountTicketPersonIdOldMap.put(index, s.toString());
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        inputEditText.addTextChangedListener((TextWatcher) inputEditText.getTag());

        //Action
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the editor action as handled, so only the keyboard close
                // happens.
                EvsaFenTools.closeKeyboard();
                return true;
            }
        });
    }

    @Override
    protected void sendNext() {
        //Check Person Id
        boolean checkPersonId = true;
        String errorPersonId = "";

        // Concession entries are checked first and the loop stops at the first failure.
        for (int i = 0; i < order.discountTicketCountLove; i++) {
            checkPersonId = checkPersonId(discountTicketPersonIdLoveMap.get(i));
            if (!checkPersonId) {
                errorPersonId = "愛心票乘客" + (i + 1);
                break;
            }
        }

        // Senior entries are checked only if every concession entry passed, so errorPersonId names
        // the first failing passenger. For example, a bad second senior ID gives 敬老票乘客2.
        if (checkPersonId) {
            for (int i = 0; i < order.discountTicketCountOld; i++) {
                checkPersonId = checkPersonId(discountTicketPersonIdOldMap.get(i));
                if (!checkPersonId) {
                    errorPersonId = "敬老票乘客" + (i + 1);
                    break;
                }
            }
        }

        if (checkPersonId) {
            // The maps are assigned as references, so the order holds these same map objects.
            order.discountTicketPersonIdLoveMap = discountTicketPersonIdLoveMap;
            order.discountTicketPersonIdOldMap = discountTicketPersonIdOldMap;
            openActivity(JieRailOrderActivity.class, order);
        } else {
            JieTips.show("身分證字號輸入錯誤(" + errorPersonId + ")", JieColor.red);
        }
    }

    /**
     * Passes only non-empty text of exactly 10 characters whose first character is not numeric.
     * "A123456789" passes; "1234567890" fails on the first character; "A12345" fails on length.
     * The length test comes before substring, so substring(0, 1) always has a character to take.
     */
    private boolean checkPersonId(String personId) {
        if (JieStringTools.isEmpty(personId) || personId.length() != 10 || JieObjectTools.isNumeric(personId.substring(0, 1))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Spacer rows hide the title and divider and show no input.
     */
    private void setSpace(JieUIListItemViewHolder listItemViewHolder) {
        listItemViewHolder.titleTextView.setVisibility(View.GONE);
        listItemViewHolder.lineLayout.setVisibility(View.GONE);
    }

}
