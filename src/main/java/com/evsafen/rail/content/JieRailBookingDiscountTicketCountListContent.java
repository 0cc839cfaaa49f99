/*
 * Builds the ticket-count step of a rail booking: one row per fare type with a count picker, then
 * a next row that validates the total and moves on. setData chooses the rows by orderMode and by
 * the outbound train's type. setItemViewHolder routes each row id to setDiscountTicketCount, whose
 * picker callback writes the chosen number either into the adult count inherited as ticketCount or
 * into one of the four discount fields. sendNext sums those five counts, enforces a per-mode limit
 * and copies them into order before opening either the person-ID step or the order step.
 */
package com.evsafen.rail.content;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evsafen.rail.R;
import com.evsafen.rail.activity.JieRailBookingDiscountTicketPersonIdActivity;
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieRailBookingDiscountTicketCountListContent extends JieRailBookingListContent
{
	/**
	 * These ids are stored as list items and read back in setItemViewHolder. They must stay
	 * distinct from each other and from SET_NEXT_BUTTON.
	 */
	private static final int SET_DISCOUNT_TICKET_COUNT_ADULT = 200;
	private static final int SET_DISCOUNT_TICKET_COUNT_CHILD = 201;
	private static final int SET_DISCOUNT_TICKET_COUNT_LOVE = 202;
	private static final int SET_DISCOUNT_TICKET_COUNT_OLD = 203;
	private static final int SET_DISCOUNT_TICKET_COUNT_STUDENT = 204;
	
	/**
	 * Per-fare counts besides adult. Each starts at 0 and is changed only by the picker callback,
	 * and sendNext adds them to ticketCount; a fare whose row is not shown keeps 0.
	 */
	private int discountTicketCountChild = 0;
	private int discountTicketCountLove = 0;
	private int discountTicketCountOld = 0;
	private int discountTicketCountStudent = 0;
	
	/**
	 * Read by setData for the outbound train type and filled in by sendNext; both dereference it
	 * without a null check, so it has to be assigned first.
	 */
	public JieRailOrder order = null;
	
	@Override
	protected void setData()
	{
		// Only the two booking modes below get rows; any other orderMode leaves the list empty.
		switch (this.orderMode)
		{
		case "訂來回車票":
		case "訂單程車票":
			addItem(SET_DISCOUNT_TICKET_COUNT_ADULT);
			addItem(SET_DISCOUNT_TICKET_COUNT_CHILD);
			addItem(SET_DISCOUNT_TICKET_COUNT_LOVE);
			addItem(SET_DISCOUNT_TICKET_COUNT_OLD);
			// The student row is left out when the outbound train type equals "商務座", so
			// discountTicketCountStudent stays 0 for such orders.
			if (!this.order.getGoTrain().type.equals("商務座")) addItem(SET_DISCOUNT_TICKET_COUNT_STUDENT);
			// tips row
			addItem(SET_NEXT_BUTTON);
			break;
		}
	}
	
	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder holder, int position)
	{
		super.setItemViewHolder(holder, position);
		// Rows not listed here, including SET_NEXT_BUTTON, keep only what the superclass sets.
		switch (activity.getInt(getItem(position)))
		{
		case SET_DISCOUNT_TICKET_COUNT_ADULT: this.setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_ADULT); break;
		case SET_DISCOUNT_TICKET_COUNT_CHILD: this.setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_CHILD); break;
		case SET_DISCOUNT_TICKET_COUNT_LOVE: this.setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_LOVE); break;
		case SET_DISCOUNT_TICKET_COUNT_OLD: this.setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_OLD); break;
		case SET_DISCOUNT_TICKET_COUNT_STUDENT: this.setDiscountTicketCount(holder, inputEditText, inputButton, SET_DISCOUNT_TICKET_COUNT_STUDENT); break;
		}
	}
	
	private void setDiscountTicketCount(JieUIListItemViewHolder holder, EditText inputEditText, RelativeLayout inputButton, final int setAction)
	{
		String title = "";
		String desc = "";
		int color = 0;
		int count = 0;
		
		// The picker items are built from the same per-mode bounds that sendNext enforces, (0, 10)
		// for "訂單程車票" and (0, 5) for "訂來回車票". The array is shared by every row and rebuilt on each
		// bind.
		if (this.orderMode.equals("訂單程車票")) this.ticketCountItems = this.getTicketCountItemsArray(0, 10);
		else if (this.orderMode.equals("訂來回車票")) this.ticketCountItems = this.getTicketCountItemsArray(0, 5);
		
		switch (setAction)
		{
		case SET_DISCOUNT_TICKET_COUNT_ADULT:
			color = JieColor.yellowDark;
			count = this.ticketCount;
			title = "全票";
			break;
		case SET_DISCOUNT_TICKET_COUNT_CHILD:
			color = JieColor.lightGreen;
			count = this.discountTicketCountChild;
			title = "孩童票";
			desc = "(6-11歲)";
			break;
		case SET_DISCOUNT_TICKET_COUNT_LOVE:
			color = JieColor.pink;
			count = this.discountTicketCountLove;
			title = "愛心票";
			break;
		case SET_DISCOUNT_TICKET_COUNT_OLD:
			color = JieColor.orange;
			count = this.discountTicketCountOld;
			title = "敬老票";
			desc = "(65歲以上)";
			break;
		case SET_DISCOUNT_TICKET_COUNT_STUDENT:
			color = JieColor.blue;
			count = this.discountTicketCountStudent;
			title = "大學生";
			desc = "優惠票";
			break;
		}
		
		holder.iconImageView.setImageResource(R.drawable.ic_label);
		holder.iconImageView.setColorFilter(color);
		
		holder.titleTextView.setText(title);
		
		// desc is set only for the CHILD, OLD and STUDENT rows; the ADULT and LOVE rows hide the
		// second line.
		if (!desc.equals(""))
		{
			holder.descTextView.setVisibility(View.VISIBLE);
			holder.descTextView.setText(desc);
		}
		else
		{
			holder.descTextView.setVisibility(View.GONE);
		}
		
		inputEditText.setVisibility(View.VISIBLE);
		// Shows the stored count with the 張 suffix, e.g. 3 becomes "3張", the same form the picker
		// items take.
		inputEditText.setText(count + "張");
		inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		inputButton.setVisibility(View.VISIBLE);
		
		this.addClickListener
		(
			inputButton,
			new JieCallback()
			{
				@Override
				public void onComplete(Object value, JiePassObject passObject)
				{
					JieAlert.showItems("請選擇訂票張數", ticketCountItems, new JieCallback()
					{
						@Override
						public void onComplete(Object value, JiePassObject passObject)
						{
							int ticketCountValue = 0;
							// value becomes an index into ticketCountItems; a negative index
							// leaves every count unchanged and only calls showInterstitialAd.
							int position = activity.getInt(value.toString());
							if (position >= 0)
							{
								inputEditText.setText(ticketCountItems[position]);
								// Parses the count by dropping the 張 suffix, e.g. "4張" gives 4,
								// which replaces this fare's count rather than adding to it.
								ticketCountValue = activity.getInt(ticketCountItems[position].replace("張", ""));
								switch (setAction)
								{
								case SET_DISCOUNT_TICKET_COUNT_ADULT:
									ticketCount = ticketCountValue;
									break;
								case SET_DISCOUNT_TICKET_COUNT_CHILD:
									discountTicketCountChild = ticketCountValue;
									break;
								case SET_DISCOUNT_TICKET_COUNT_LOVE:
									discountTicketCountLove = ticketCountValue;
									break;
								case SET_DISCOUNT_TICKET_COUNT_OLD:
									discountTicketCountOld = ticketCountValue;
									break;
								case SET_DISCOUNT_TICKET_COUNT_STUDENT:
									discountTicketCountStudent = ticketCountValue;
									break;
								}
							}
							else
							{
								activity.showInterstitialAd();
							}
						}
					});
				}
			}
		);
	}
	
	@Override
	protected void sendNext()
	{
		// The limit applies to the sum of all five fares. Example in "訂單程車票" mode: 4 adult + 3
		// child + 2 love + 2 old = 11 > 10, so a tip names the 10 limit and nothing is copied into
		// order. In any other mode maxTicketCount stays 0, so any nonzero total exceeds it.
		int maxTicketCount = 0;
		int totalTicketCount = 0;
		
		if (this.orderMode.equals("訂單程車票")) maxTicketCount = 10;
		else if (this.orderMode.equals("訂來回車票")) maxTicketCount = 5;
		
		totalTicketCount = this.ticketCount + this.discountTicketCountChild + this.discountTicketCountLove + this.discountTicketCountOld + this.discountTicketCountStudent;
		if (totalTicketCount > maxTicketCount)
		{
			JieTips.show(new StringBuilder("購票張數超過").append(maxTicketCount).append("張上限，請減少張數。").toString(), JieColor.orange);
		}
		else if (totalTicketCount == 0)
		{
			JieTips.show("請選擇訂票張數。", JieColor.orange);
		}
		else
		{
			this.order.ticketCount = this.ticketCount;
			this.order.discountTicketCountChild = this.discountTicketCountChild;
			this.order.discountTicketCountLove = this.discountTicketCountLove;
			this.order.discountTicketCountOld = this.discountTicketCountOld;
			this.order.discountTicketCountStudent = this.discountTicketCountStudent;
			// The person-ID step opens when checkEarlyBirdTicket holds or any LOVE or OLD ticket
			// is booked; otherwise the order step opens directly.
			if (this.order.checkEarlyBirdTicket() || this.order.discountTicketCountLove != 0 || this.order.discountTicketCountOld != 0)
			{
				this.openActivity(JieRailBookingDiscountTicketPersonIdActivity.class, this.order);
			}
			else
			{
				this.openActivity(JieRailOrderActivity.class, this.order);
			}
		}
	}
}
