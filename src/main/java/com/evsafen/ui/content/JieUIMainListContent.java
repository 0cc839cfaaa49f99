package com.evsafen.ui.content;

import android.view.View;

import com.evsafen.gms.util.JieFirebase;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieJSONObject;
import com.evsafen.ui.util.JieObjectTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieMenu;

/**
 * The home menu: one row per menu entry, a tap goes to openMenu.
 */
public class JieUIMainListContent extends JieUIListContent {

    private static final String REPORT_MENU_TITLE = "回報問題";

    /**
     * Reads the remote config as the menu starts and hands it to getConfigComplete; an absent
     * config node changes nothing.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        JieFirebase.get("config", new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                getConfigComplete(new JieJSONObject(JieObjectTools.objectToJSON(data)));
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
            }
        });
    }

    /**
     * target is the Class of the screen to open, or "" for an entry that openMenu handles.
     */
    protected void addMenu(int type, String title, String desc, Object target, String extra, int iconResource, int color) {
        JieMenu menu = new JieMenu();
        menu.type = type;
        menu.title = title;
        menu.desc = desc;
        menu.target = target;
        menu.iconResource = iconResource;
        menu.color = color;
        addItem(menu);
    }

    /**
     * The framework's own entries, after the app's: 回報問題.
     */
    protected void addMoreMenu() {
        addMenu(JieMenu.TYPE_ACTIVITY, REPORT_MENU_TITLE, "使用上遇到問題或有任何建議，歡迎告訴我們", "", "", R.drawable.ic_info, JieColor.grayDark);
    }

    /**
     * Opens the entry's screen, or the report for 回報問題.
     */
    public void openMenu(JieMenu menu) {
        if (menu.type == JieMenu.TYPE_ACTIVITY && menu.target instanceof Class) {
            openActivity((Class<?>) menu.target);
        } else if (menu.title.equals(REPORT_MENU_TITLE)) {
            EvsaFenTools.openReport();
        }
    }

    /**
     * The remote config arrived; keys are optional.
     */
    protected void getConfigComplete(JieJSONObject object) {
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        JieMenu menu = (JieMenu) getItem(position);
        itemViewHolder.iconImageView.setImageResource(menu.iconResource);
        itemViewHolder.iconImageView.setColorFilter(menu.color);
        itemViewHolder.titleTextView.setText(menu.title);
        itemViewHolder.descTextView.setText(menu.desc);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder itemViewHolder, int position) {
        openMenu((JieMenu) getItem(position));
    }
}
