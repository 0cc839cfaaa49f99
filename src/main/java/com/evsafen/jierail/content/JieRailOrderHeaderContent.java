/*
 * Builds the header shown above the order page: a summary of the order, a verification code field
 * and a send button. initView reads order right away, so the caller must assign it first. The send
 * action is wired later through addClickSendCallback. enableInput and disableInput switch the
 * field, the button, the keyboard and the app bar together, and input begins disabled.
 */
package com.evsafen.jierail.content;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evsafen.jierail.R;
import com.evsafen.jierail.data.THSR.JieRailEarlyDiscountTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailAvailableTRADAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTips;

public class JieRailOrderHeaderContent extends JieUIContent {

    private TextView infoTextView = null;
    private EditText inputEditText = null;
    private TextView valueTextView = null;
    /**
     * This must be set before initView runs, because initView dereferences order.orderMode at
     * once.
     */
    public JieRailOrder order = null;

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_rail_layout_order_header;
    }

    @Override
    protected void initView(View view) {
        infoTextView = view.findViewById(R.id.infoTextView);
        // orderMode is compared with fixed labels, and an unknown mode leaves the layout's own
        // text. A round trip uses getAllTicketCount for both legs, so with 2 tickets each line
        // ends in "x 2張".
        if (order.orderMode.equals("訂單程車票")) {
            infoTextView.setText("車次：" + order.getGoTrain().date + " " + order.getGoTrain().code + "次 " + order.getGoTrain().type + " x " + order.getAllTicketCount() + "張");
        } else if (order.orderMode.equals("訂來回車票")) {
            infoTextView.setText("去程：" + order.getGoTrain().date + " " + order.getGoTrain().code + "次 " + order.getGoTrain().type + " x " + order.getAllTicketCount() + "張" +
                    "\n返程：" + order.getBackTrain().date + " " + order.getBackTrain().code + "次 " + order.getBackTrain().type + " x " + order.getAllTicketCount() + "張");
        } else if (order.orderMode.equals("查詢剩餘座位")) {
            // The seat query shows a time window built from the go train by two TRA DAO helpers.
            infoTextView.setText("查詢可訂剩餘座位 x " + order.getAllTicketCount() + "張" +
                    "\n" + order.getGoTrain().date + " " + JieRailAvailableTRADAO.getAvailableTicketQueryFromTime(order.getGoTrain()) + " - " + JieRailAvailableTRADAO.getAvailableTicketQueryToTime(order.getGoTrain()));
        } else if (order.orderMode.equals("查詢早鳥優惠")) {
            infoTextView.setText("查詢早鳥優惠車票 x " + order.getAllTicketCount() + "張" +
                    "\n" + order.getGoTrain().date + " " + JieRailEarlyDiscountTHSRDAO.getEarlyDiscountQueryTime(order.getGoTrain()) + " 出發");
        }

        inputEditText = view.findViewById(R.id.inputEiteText);
        inputEditText.setHint("請輸入下方驗證碼");
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Sends the keyboard's submit through a button click, so it passes the same empty-input
        // check as a tap.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as (event present and key is Enter) or
                // action is Done. Returning false below leaves the default editor handling in
                // place.
                if (event != null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER || actionId==EditorInfo.IME_ACTION_DONE) {
                    // valueTextView is looked up further down, but this line runs only when the
                    // action fires. By then initView has finished.
                    valueTextView.performClick();
                }
                return false;
            }
        });

        valueTextView = view.findViewById(R.id.valueTextView);
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.lightGreen));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            valueTextView.setElevation(10);
        }
        // Both query modes contain "查詢" and get the query label. The two order modes get the order
        // label.
        if (order.orderMode.contains("查詢")) {
            valueTextView.setText("送出查詢");
        } else {
            valueTextView.setText("送出訂票");
        }

        // Input stays locked until enableInput is called.
        disableInput();
    }

    /**
     * Call this only after initView, because valueTextView is null until then. The value goes to
     * the callback only when it is not empty. Text with only spaces is not "" and still goes
     * through.
     */
    public void addClickSendCallback(final JieCallback callback) {
        addClickListener(valueTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                String value = inputEditText.getText().toString();
                if (!value.equals("")) {
                    callback.onComplete(value);
                } else {
                    // The keyboard is closed first so that the tip is not hidden behind it.
                    EvsaFenTools.closeKeyboard();
                    JieTips.show("請先輸入驗證碼", JieColor.orange);
                }
            }
        });
    }

    public void enableInput() {
        inputEditText.setEnabled(true);
        inputEditText.requestFocus();
        EvsaFenTools.showKeyboard(inputEditText);
        valueTextView.setEnabled(true);
        // Expanding the app bar brings the header back into view after disableInput collapsed it.
        activity.appBarLayout.setExpanded(true);
    }

    public void disableInput() {
        inputEditText.setEnabled(false);
        inputEditText.clearFocus();
        valueTextView.setEnabled(false);
        activity.appBarLayout.setExpanded(false);
        EvsaFenTools.closeKeyboard();
    }

    /**
     * Unlike disableInput, this also discards any code already typed.
     */
    public void disableAndClearInput() {
        disableInput();
        inputEditText.setText("");
    }
}
