/*
 * Builds a fixed five-row detail list for one booked rail ticket, followed by a native ad row. The
 * rows are filled from the public ticket and status fields, and row and button taps are routed to
 * the hosting JieRailTicketDetailActivity. Callers must set ticket, and optionally status, before
 * the rows bind, then call update to rebind after either changes. Row 0 masks the ID and takes a
 * screenshot, row 1 shows the pickup code with a cancel or delete button, row 2 the ticket count,
 * row 3 the departure times, and row 4 hotel booking at the destination.
 */
package com.evsafen.jierail.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.jierail.R;
import com.evsafen.jierail.activity.JieRailTicketDetailActivity;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

public class JieRailTicketDetailListContent extends JieUIListContent {

    /**
     * Must be non-null before any row binds, because every case in setItemViewHolder and
     * clickItemViewHolder dereferences it.
     */
    public JieRailTicket ticket = null;
    /**
     * Text appended after the pickup code; it also decides whether row 1's button reads delete or
     * cancel.
     */
    public String status = "";

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Positions 0 to 4 are the same indexes both switch statements branch on, so adding or
        // reordering rows means changing both switches together.
        addItem(0);
        addItem(1);
        addItem(2);
        addItem(3);
        addItem(4);

        addAdItem();
    }

    public void update() {
        // Rebinds every row, so changes to ticket or status made after initView become visible.
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        JieTextViewTools.setSize(itemViewHolder.titleTextView, 14);

        switch (position) {
            case 0: {
                itemViewHolder.iconImageView.setImageResource(R.drawable.ic_person);
                itemViewHolder.iconImageView.setColorFilter(JieColor.blueDark);
                itemViewHolder.titleTextView.setText("身分證字號");
                // Masks the ID by keeping the first three characters and everything from index 7
                // on. A ten-character ID keeps characters 0–2 and 7–9 and shows four asterisks in
                // place of 3–6. An ID shorter than seven characters makes substring throw.
                itemViewHolder.descTextView.setText(ticket.personId.substring(0, 3) + "****" + ticket.personId.substring(7));
                itemViewHolder.valueTextView.setText("畫面截圖");
                itemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                JieTextViewTools.setSize(itemViewHolder.descTextView, 18);
                break;
            }
            case 1: {
                itemViewHolder.iconImageView.setImageResource(R.drawable.ic_info);
                itemViewHolder.iconImageView.setColorFilter(JieColor.red);

                // The code value 線上訂票紀錄 marks an online booking that has no real pickup code. For
                // it the title invites a lookup instead of a copy, matching the branch in
                // clickItemViewHolder.
                if (ticket.code.equals("線上訂票紀錄")) {
                    itemViewHolder.titleTextView.setText("取票代碼（按此查詢）");
                } else {
                    itemViewHolder.titleTextView.setText("取票代碼 (按此複製）");
                }
                itemViewHolder.descTextView.setText(ticket.code);

                // A non-empty status is appended in parentheses; for example, code ABC with status
                // 已取票 shows "ABC (已取票)".
                if (!status.equals("")) {
                    itemViewHolder.descTextView.setText(ticket.code + " " + "(" + status + ")");
                }

                itemViewHolder.descTextView.setTextColor(JieColor.red);
                JieTextViewTools.setBlod(itemViewHolder.descTextView);

                // Any of these four finished states forces the delete label. Otherwise
                // checkExpired decides: an unexpired ticket offers cancellation and an expired one
                // offers deletion.
                if (status.equals("已逾期") || status.equals("已取消") || status.equals("已取票") || status.equals("已過期")) {
                    itemViewHolder.valueTextView.setText("刪除紀錄");
                } else {
                    if (!JieRailTicketDAO.checkExpired(ticket)) {
                        itemViewHolder.valueTextView.setText("取消訂票");
                    } else {
                        itemViewHolder.valueTextView.setText("刪除紀錄");
                    }
                }

                itemViewHolder.setValueTextViewBackgroundColor(JieColor.red);

                // Whatever its label, the button always calls cancelTicket on the activity, so the
                // activity chooses between cancelling and deleting. The cast requires this content
                // to be hosted by JieRailTicketDetailActivity.
                addClickListener(itemViewHolder.valueTextView, new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        ((JieRailTicketDetailActivity) activity).cancelTicket();
                    }
                });

                JieTextViewTools.setSize(itemViewHolder.descTextView, 18);
                break;
            }
            case 2: {
                itemViewHolder.iconImageView.setImageResource(R.drawable.ic_label);
                itemViewHolder.iconImageView.setColorFilter(JieColor.yellowDark);
                itemViewHolder.titleTextView.setText("訂票張數（座位資訊）");

                // Only high-speed tickets with a return train show the count as "each way"; every
                // other ticket shows the plain count.
                if (ticket.queryType.equals("THSR")) {
                    if (ticket.getBackTrain() != null) {
                        itemViewHolder.descTextView.setText("來回票各" + ticket.ticketCount + "張");
                    } else {
                        itemViewHolder.descTextView.setText(ticket.ticketCount + "張");
                    }
                } else {
                    itemViewHolder.descTextView.setText(ticket.ticketCount + "張");
                }
                itemViewHolder.valueTextView.setText("取票期限");
                itemViewHolder.setValueTextViewBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                JieTextViewTools.setSize(itemViewHolder.descTextView, 18);
                break;
            }
            case 3: {
                itemViewHolder.iconImageView.setImageResource(R.drawable.ic_date);
                itemViewHolder.iconImageView.setColorFilter(JieColor.green);
                itemViewHolder.titleTextView.setText("乘車時刻");

                // A high-speed round trip shows outbound and return on two lines. Every other
                // ticket shows only the outbound train, so getGoTrain must not be null.
                if (ticket.queryType.equals("THSR") && ticket.getBackTrain() != null) {
                    itemViewHolder.descTextView.setText("去程：" + ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime + "\n" + "返程：" + ticket.getBackTrain().date + " " + ticket.getBackTrain().departureTime);
                } else {
                    itemViewHolder.descTextView.setText(ticket.getGoTrain().date + " " + ticket.getGoTrain().departureTime);
                }
                itemViewHolder.valueTextView.setText("列車動態");
                itemViewHolder.setValueTextViewBackgroundColor(Color.TRANSPARENT);
                itemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                // Auto-size lets the two-line round-trip text shrink from 14 down to 10 instead of
                // being cut off.
                JieTextViewTools.setAutoSize(itemViewHolder.descTextView, 14, 12, 10);
                break;
            }
            case 4: {
                itemViewHolder.iconImageView.setImageResource(R.drawable.ic_hotel);
                itemViewHolder.iconImageView.setColorFilter(JieColor.blue);
                itemViewHolder.titleTextView.setVisibility(View.GONE);
                itemViewHolder.descTextView.setText("預訂" + ticket.getToStation().name + "住宿");
                itemViewHolder.valueTextView.setText("訂房比價");
                itemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);

                ViewGroup.LayoutParams params = itemViewHolder.valueTextView.getLayoutParams();
                // Widens the button to 92 dp so its label fits; the params are written back
                // through setLayoutParams so the new width takes effect.
                params.width = EvsaFenTools.dpToPx(92);
                itemViewHolder.valueTextView.setLayoutParams(params);

                JieTextViewTools.setSize(itemViewHolder.descTextView, 18);
                break;
            }
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        switch (position) {
            case 0: {
                // Row 0's value label names a screenshot action, and tapping anywhere on the row
                // triggers it.
                screenshot();
                break;
            }
            case 1: {
                // Same sentinel check as in setItemViewHolder: online bookings go to payTicket,
                // and real codes are copied to the clipboard with a confirmation tip.
                if (ticket.code.equals("線上訂票紀錄")) {
                    ((JieRailTicketDetailActivity) activity).payTicket();
                } else {
                    EvsaFenTools.copyText(ticket.code);
                    JieTips.show("已複製取票代碼：" + ticket.code, JieColor.green);
                }
                break;
            }
            case 2: {
                // ticket.tips is converted from HTML to plain text before the alert. TRA tickets
                // also get a warning appended about the suspension for uncollected bookings.
                String message = Html.fromHtml(ticket.tips).toString();
                String rule;

                if (ticket.queryType.equals("TRA")) {
                    rule = "\n\n請注意：若您在3個月內有3次訂票未取紀錄，台鐵將施予停權1個月之措施，請在訂票後依期限內『取票』或『自行取消』，以免影響訂票權益。";
                } else {
                    rule = "";
                }
                message = message + rule;

                JieAlert.show("座位資訊", message, "前往線上付款", "我知道了", new JieCallback() {
                    @Override
                    public void onComplete(Object data, JiePassObject passObject) {
                        // The callback data is turned into an int through activity.getInt. A value
                        // of 0 leads to payTicket; any other value shows an interstitial ad.
                        if (activity.getInt(data.toString()) == 0) {
                            ((JieRailTicketDetailActivity) activity).payTicket();
                        } else {
                            activity.showInterstitialAd();
                        }
                    }
                });
                break;
            }
            case 3: {
                ((JieRailTicketDetailActivity) activity).openTrainDetail();
                break;
            }
            case 4: {
                activity.openHotelSiteActivity(null);
                break;
            }
        }
    }

    private void screenshot() {
        // Captures the activity's whole decor view, not just this list, and passes the bitmap to
        // the share sheet.
        Bitmap bitmap = EvsaFenTools.getScreenshot(activity.getWindow().getDecorView());
        EvsaFenTools.shareImage(bitmap, "請選擇儲存畫面截圖至");
    }

    @Override
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder nativeAdViewHolder, int position) {
        super.setNativeAdViewHolder(nativeAdViewHolder, position);
        // Turns on the bottom media area of the ad row added in initView.
        nativeAdViewHolder.enableBottimMedia();
    }
}
