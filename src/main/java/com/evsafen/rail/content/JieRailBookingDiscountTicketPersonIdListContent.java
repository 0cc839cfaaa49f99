/*
 * Builds the person-ID step of a rail booking: one text row for each passenger who needs an ID,
 * then a next row, then blank spacer rows. The number of rows comes from order, which must be
 * assigned before setData runs. Each row's TextWatcher writes the uppercased text into one of
 * three maps keyed by list position, and setItemViewHolder seeds and restores those entries.
 * sendNext validates every stored entry with checkPersonId, then hands the maps to order and opens
 * the order step.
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
import com.evsafen.rail.activity.JieRailOrderActivity;
import com.evsafen.rail.vo.JieRailOrder;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.HashMap;

public class JieRailBookingDiscountTicketPersonIdListContent extends JieRailBookingListContent
{
	/**
	 * Row ids read back in setItemViewHolder; SET_SPACE rows only pad the end of the list.
	 */
	private static final int SET_SPACE = 301;
	private static final int SET_PERSON_ID_EARLY = 302;
	private static final int SET_PERSON_ID_LOVE = 303;
	private static final int SET_PERSON_ID_OLD = 304;
	
	public JieRailOrder order = null;
	
	/**
	 * Keyed by list position, not by a passenger's index within a fare. With 2 early-bird rows and
	 * 1 love row, the love entry is key 2. An entry appears when its row is first bound, and
	 * sendNext assigns these same map objects to order.
	 */
	public HashMap<Integer, String> discountTicketPersonIdEarlyBirdMap = new HashMap<Integer, String>();
	public HashMap<Integer, String> discountTicketPersonIdLoveMap = new HashMap<Integer, String>();
	public HashMap<Integer, String> discountTicketPersonIdOldMap = new HashMap<Integer, String>();
	
	@Override
	protected void setData()
	{
		// Early-bird rows come first, one per adult ticket, so position 0 is the first adult
		// passenger whenever checkEarlyBirdTicket holds.
		if (this.order.checkEarlyBirdTicket())
		{
			for (int i = 0; i < this.order.ticketCount; i++)
			{
				addItem(SET_PERSON_ID_EARLY);
			}
		}
		
		for (int i = 0; i < this.order.discountTicketCountLove; i++)
		{
			addItem(SET_PERSON_ID_LOVE);
		}
		
		for (int i = 0; i < this.order.discountTicketCountOld; i++)
		{
			addItem(SET_PERSON_ID_OLD);
		}
		
		// tips row
		addItem(SET_NEXT_BUTTON);
		
		// Spacer count is half the rows so far plus one. For example, 2 early + 1 love + the next
		// row give 4 items, then 4/2 + 1 = 3 spacers. The bound j is fixed before any spacer is
		// added.
		int length = getItemListSize();
		for (int i = 0, j = (length / 2) + 1; i < j; i++)
		{
			addItem(SET_SPACE);
		}
	}
	
	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder holder, int position)
	{
		super.setItemViewHolder(holder, position);
		switch (activity.getInt(getItem(position)))
		{
		case SET_SPACE: this.setSpace(holder); break;
		case SET_PERSON_ID_EARLY:
			this.setPersonId(holder, inputEditText, inputButton, SET_PERSON_ID_EARLY, position);
			// The first bind seeds the entry: position 0 gets order.personId, and every other row
			// gets "" until text is typed. A later bind shows the stored ID again.
			if (position == 0) this.discountTicketPersonIdEarlyBirdMap.putIfAbsent(position, this.order.personId);
			else this.discountTicketPersonIdEarlyBirdMap.putIfAbsent(position, "");
			// setPersonId has already attached this bind's watcher, so this setText passes through
			// it and writes the text back uppercased under the same key. A seeded lowercase
			// personId is therefore stored uppercased.
			inputEditText.setText(this.discountTicketPersonIdEarlyBirdMap.get(position));
			break;
		case SET_PERSON_ID_LOVE:
			this.setPersonId(holder, inputEditText, inputButton, SET_PERSON_ID_LOVE, position);
			this.discountTicketPersonIdLoveMap.putIfAbsent(position, "");
			inputEditText.setText(this.discountTicketPersonIdLoveMap.get(position));
			break;
		case SET_PERSON_ID_OLD:
			this.setPersonId(holder, inputEditText, inputButton, SET_PERSON_ID_OLD, position);
			this.discountTicketPersonIdOldMap.putIfAbsent(position, "");
			inputEditText.setText(this.discountTicketPersonIdOldMap.get(position));
			break;
		}
	}
	
	/**
	 * Labels the row "乘客" plus position + 1, shows the fare as the second line and prepares the
	 * EditText; the caller sets its text afterwards.
	 */
	private void setPersonId(final JieUIListItemViewHolder holder, EditText inputEditText, RelativeLayout inputButton, final int setAction, final int position)
	{
		String title = "";
		String desc = "";
		int color = 0;
		
		switch (setAction)
		{
		case SET_PERSON_ID_EARLY:
			color = JieColor.purple;
			title = "乘客" + (position + 1);
			desc = "早鳥票(若有票)";
			if (position == 0) inputEditText.setText(order.personId);
			break;
		case SET_PERSON_ID_LOVE:
			color = JieColor.pink;
			title = "乘客" + (position + 1);
			desc = "愛心票";
			break;
		case SET_PERSON_ID_OLD:
			color = JieColor.orange;
			title = "乘客" + (position + 1);
			desc = "敬老票";
			break;
		}
		
		holder.iconImageView.setImageResource(R.drawable.ic_person);
		holder.iconImageView.setColorFilter(color);
		
		holder.titleTextView.setText(title);
		holder.descTextView.setVisibility(View.VISIBLE);
		holder.descTextView.setText(desc);
	
		inputEditText.setVisibility(View.VISIBLE);
		inputEditText.setHint("請輸入身分證字號");
		inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Stores the text uppercased under this row's position, e.g. "a123456789" -> "A123456789".
		// Kept in the tag, so the next bind of this row removes it before adding its own.
		inputEditText.setTag
		(
			new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}
				
				@Override
				public void onTextChanged(CharSequence charSequence, int start, int before, int count)
				{
					switch (setAction)
					{
					case SET_PERSON_ID_EARLY:
						discountTicketPersonIdEarlyBirdMap.put(position, charSequence.toString().toUpperCase());
						break;
					case SET_PERSON_ID_LOVE:
						discountTicketPersonIdLoveMap.put(position, charSequence.toString().toUpperCase());
						break;
					case SET_PERSON_ID_OLD:
						discountTicketPersonIdOldMap.put(position, charSequence.toString().toUpperCase());
						break;
					}
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {}
			}
		);
		inputEditText.addTextChangedListener((TextWatcher) inputEditText.getTag());
		inputEditText.setOnEditorActionListener
		(
			new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Returning true consumes every editor action after closing the keyboard, so
					// the default action handling does not run.
					EvsaFenTools.closeKeyboard();
					return true;
				}
			}
		);
	}
	
	@Override
	protected void sendNext()
	{
		// Checks the early-bird, love and old maps in that order and stops at the first empty or
		// invalid entry. An empty entry sets emptyTitle and an invalid one sets errorTitle, and
		// the tip below depends on which is non-empty. HashMap key order is unspecified, so with
		// several bad entries in one map the one named need not be the lowest position.
		boolean isPass = true;
		String errorTitle = "";
		String emptyTitle = "";
		for (int position: this.discountTicketPersonIdEarlyBirdMap.keySet())
		{
			String personId = this.discountTicketPersonIdEarlyBirdMap.get(position);
			if (personId.equals(""))
			{
				emptyTitle = "乘客" + (position + 1) + "(早鳥票)";
				isPass = false;
				break;
			}
			else
			{
				isPass = this.checkPersonId(personId);
				if (!isPass)
				{
					errorTitle = "乘客" + (position + 1) + "(早鳥票)";
					break;
				}
			}
		}
		
		if (isPass)
		{
			for (int position: this.discountTicketPersonIdLoveMap.keySet())
			{
				String personId = this.discountTicketPersonIdLoveMap.get(position);
				if (personId.equals(""))
				{
					emptyTitle = "乘客" + (position + 1) + "(愛心票)";
					isPass = false;
					break;
				}
				else
				{
					isPass = this.checkPersonId(personId);
					if (!isPass)
					{
						errorTitle = "乘客" + (position + 1) + "(愛心票)";
						break;
					}
				}
			}
		}
		
		if (isPass)
		{
			for (int position: this.discountTicketPersonIdOldMap.keySet())
			{
				String personId = this.discountTicketPersonIdOldMap.get(position);
				if (personId.equals(""))
				{
					emptyTitle = "乘客" + (position + 1) + "(敬老票)";
					isPass = false;
					break;
				}
				else
				{
					isPass = this.checkPersonId(personId);
					if (!isPass)
					{
						errorTitle = "乘客" + (position + 1) + "(敬老票)";
						break;
					}
				}
			}
		}
		
		// Reached with isPass true only when every stored entry is non-empty and passes
		// checkPersonId.
		if (isPass)
		{
			this.order.discountTicketPersonIdEarlyBirdMap = this.discountTicketPersonIdEarlyBirdMap;
			this.order.discountTicketPersonIdLoveMap = this.discountTicketPersonIdLoveMap;
			this.order.discountTicketPersonIdOldMap = this.discountTicketPersonIdOldMap;
			this.openActivity(JieRailOrderActivity.class, this.order);
		}
		else
		{
			if (!emptyTitle.equals(""))
			{
				JieTips.show(emptyTitle + " 請輸入身分證字號", JieColor.orange);
			}
			else
			{
				JieTips.show(errorTitle + " 身分證字號輸入錯誤", JieColor.red);
			}
		}
	}
	
	/**
	 * Accepts exactly 10 characters whose first is not numeric per JieObjectTools.isNumeric;
	 * nothing past the first character is inspected. "A123456789" passes, while "1234567890",
	 * "A12345", null and the empty string fail.
	 */
	private boolean checkPersonId(String personId)
	{
		boolean b = false;
		
		if (personId == null || personId.equals(""))
		{
			b = false;
		}
		else if (personId.length() != 10)
		{
			b = false;
		}
		else if (JieObjectTools.isNumeric(personId.substring(0, 1)))
		{
			b = false;
		}
		else
		{
			b = true;
		}
		
		return b;
	}
	
	/**
	 * Spacer rows only hide the title and divider line; everything else stays as the superclass
	 * set it.
	 */
	private void setSpace(JieUIListItemViewHolder holder)
	{
		holder.titleTextView.setVisibility(View.GONE);
		holder.lineLayout.setVisibility(View.GONE);
	}

}
