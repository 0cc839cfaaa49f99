/*
 * Shows the stored rail users as a list where tapping a row either picks that user or, in delete
 * mode, removes it after a confirmation. Rows are loaded once from JieRailUserDAO in initView and
 * re-bound by setItemViewHolder whenever refreshAllItems runs, reading the shared isDeleteMode and
 * queryType fields. Both the pick path and the delete-last-user path end the screen through
 * returnActivity with code 1 and the user.
 */
package com.evsafen.jierail.content;

import android.view.View;

import com.evsafen.jierail.R;
import com.evsafen.jierail.data.JieRailQueryTypeDAO;
import com.evsafen.jierail.data.JieRailUserDAO;
import com.evsafen.jierail.vo.JieRailUser;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieRailUserListContent extends JieUIListContent {
	/**
	 * Must be set before rows are bound, because binding calls equals on it; only THSR shows the
	 * phone line.
	 */
	public String queryType = null;
	public boolean isDeleteMode = false;

	/**
	 * Refreshing re-binds every row, so icons and the right-hand label switch at once.
	 */
	public void enableDeleteMode(boolean isDeleteMode){
		this.isDeleteMode = isDeleteMode;
		refreshAllItems();
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		addAllItems(JieRailUserDAO.getUserList());
	}

	@Override
	protected void setItemViewHolder(JieUIListItemViewHolder listItemViewHolder,
			int position) {
		final JieRailUser user = (JieRailUser)getItem(position);
		if(isDeleteMode){
			listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
			listItemViewHolder.iconImageView.setColorFilter(JieColor.red);
		}else{
			listItemViewHolder.iconImageView.setImageResource(R.drawable.ic_person);
			listItemViewHolder.iconImageView.setColorFilter(JieColor.blue);
		}
		listItemViewHolder.titleTextView.setText(user.getPersonIdWithStar());
		listItemViewHolder.descTextView.setText("手機號碼：" + user.phoneNumber);
		// For THSR the phone line is visible and reads as not set when the number is empty; other
		// types hide it.
		if(queryType.equals(JieRailQueryTypeDAO.THSR)){
			listItemViewHolder.descTextView.setVisibility(View.VISIBLE);
			if(user.phoneNumber.equals("")){
				listItemViewHolder.descTextView.setText("手機號碼：尚未設定");
			}
		}else{
			listItemViewHolder.descTextView.setVisibility(View.GONE);
		}
		if(isDeleteMode){
			listItemViewHolder.valueTextView.setText("刪除號碼");
			listItemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
		}else{
			// Outside delete mode the first row is labelled as the default number and every other
			// row as selectable.
			if(position == 0){
				listItemViewHolder.valueTextView.setText("預設號碼");
				listItemViewHolder.setValueTextViewBackgroundColor(JieColor.orange);
			}else{
				listItemViewHolder.valueTextView.setText("選擇號碼");
				listItemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
			}
		}
	}

	@Override
	protected void clickItemViewHolder(JieUIListItemViewHolder listItemViewHolder,
			final int position) {
		final JieRailUser user = (JieRailUser)getItem(position);
		if(isDeleteMode){
			JieTips.show("確定要刪除：" + user.getPersonIdWithStar() + "嗎？", "刪除號碼", JieColor.red, new JieCallback() {
					
				@Override
				public void onComplete(Object object, JiePassObject jiePassObject) {
					JieRailUserDAO.removeUser(user);
					removeItem(position);						
					refreshAllItems();
					JieTips.show("已刪除『" + user.getPersonIdWithStar() + "』", JieColor.orange);
					// Deleting the last user closes the screen and returns the removed user, since
					// nothing is left to pick.
					if(getItemListSize() == 0){
						returnActivity(1, user);
					}
				}
			});
		}else{
			// Picking a user removes it from the store and inserts it again before returning it.
			JieRailUserDAO.removeUser(user);
			JieRailUserDAO.insertUser(user);
			returnActivity(1, user);
		}
	}

	
}
