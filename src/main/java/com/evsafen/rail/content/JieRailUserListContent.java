/*
 * Shows the stored rail users as a list whose rows switch between a selection look and a delete
 * look. initView loads the rows from JieRailUserDAO. setItemViewHolder styles each row from
 * queryType, isDeleteMode and its position. clickItemViewHolder either confirms and deletes a user
 * or hands the picked user back to the caller. queryType must be assigned before any row is bound,
 * because binding calls equals on it.
 */
package com.evsafen.rail.content;

import android.view.View;

import com.evsafen.rail.data.JieRailQueryTypeDAO;
import com.evsafen.rail.data.JieRailUserDAO;
import com.evsafen.rail.vo.JieRailUser;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

public class JieRailUserListContent extends JieUIListContent {
    public String queryType = null;
    public boolean isDeleteMode = false;

    /**
     * Flips the mode and rebinds every row, so the icons and the right-hand labels change at once
     * without reloading any data.
     */
    public void enableDeleteMode(boolean isEnable) {
        isDeleteMode = isEnable;
        refreshAllItems();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        addAllItems(JieRailUserDAO.getUserList());
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        JieRailUser item = (JieRailUser) getItem(position);

        if (isDeleteMode) {
            itemViewHolder.iconImageView.setImageResource(R.drawable.ic_cancel);
            itemViewHolder.iconImageView.setColorFilter(JieColor.red);
        } else {
            itemViewHolder.iconImageView.setImageResource(com.evsafen.rail.R.drawable.ic_person);
            itemViewHolder.iconImageView.setColorFilter(JieColor.blue);
        }

        itemViewHolder.titleTextView.setText(item.getPersonIdWithStar());
        itemViewHolder.descTextView.setText("手機號碼：" + item.phoneNumber);
        // The phone line appears only for THSR, where an empty number reads as 尚未設定; for any other
        // type the description view is hidden.
        if (queryType.equals(JieRailQueryTypeDAO.THSR)) {
            itemViewHolder.descTextView.setVisibility(View.VISIBLE);
            if (item.phoneNumber.equals(""))
                itemViewHolder.descTextView.setText("手機號碼：尚未設定");
        } else {
            itemViewHolder.descTextView.setVisibility(View.GONE);
        }
        if (isDeleteMode) {
            itemViewHolder.valueTextView.setText("刪除號碼");
            itemViewHolder.setValueTextViewBackgroundColor(JieColor.red);
        } else {
            // Outside delete mode the first row is labelled as the default number and every other
            // row as a number to choose.
            if (position == 0) {
                itemViewHolder.valueTextView.setText("預設號碼");
                itemViewHolder.setValueTextViewBackgroundColor(JieColor.orange);
            } else {
                itemViewHolder.valueTextView.setText("選擇號碼");
                itemViewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
            }
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        final JieRailUser user = (JieRailUser) getItem(position);
        if (isDeleteMode) {
            // Deletion waits for the user to confirm in the tip dialog; user is final so that the
            // callback can read it.
            JieTips.show("確定要刪除：" + user.getPersonIdWithStar() + "嗎？", "刪除號碼", JieColor.red, new JieCallback() {
                @Override
                public void onComplete(Object object, JiePassObject passObject) {
                    JieRailUserDAO.removeUser(user);
                    removeItem(position);
                    refreshAllItems();
                    JieTips.show("已刪除『" + user.getPersonIdWithStar() + "』", JieColor.orange);
                    // Once the last user is gone the screen closes itself, returning code 1
                    // together with the deleted user.
                    if (getItemListSize() == 0) {
                        returnActivity(1, user);
                    }
                }
            });
        } else {
            // Picking a user removes it and inserts it again through the DAO, then returns it to
            // the calling activity with code 1.
            JieRailUserDAO.removeUser(user);
            JieRailUserDAO.insertUser(user);
            returnActivity(1, user);
        }
    }
}
