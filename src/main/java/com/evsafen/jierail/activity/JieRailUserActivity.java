/*
 * Lists the saved ID numbers for the query type given at pass index 0. Toolbar item 1 toggles the
 * list's delete mode and colours its icon to show the current mode.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.R;
import com.evsafen.jierail.content.JieRailUserListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;

public class JieRailUserActivity extends JieUIActivity {

    private JieRailUserListContent userListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        getSupportActionBar().setTitle("身分證字號列表");
        userListContent = new JieRailUserListContent();
        userListContent.queryType = passObject.getString(0);
        addBodyContent(userListContent);
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("刪除身分證字號", R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int which) {
        super.clickToolbarMenu(which);

        String menuTitle = getMenuTitle(which);
        if(menuTitle.equals("刪除身分證字號")) {
            // The list's isDeleteMode flag is the single source of state. The toolbar colour is
            // only updated to mirror it: dark while deleting, white otherwise.
            if(!userListContent.isDeleteMode) {
                userListContent.enableDeleteMode(true);
                updateToolbarMenuColor(1, JieColor.primaryDark);
            }
            else {
                userListContent.enableDeleteMode(false);
                updateToolbarMenuColor(1, JieColor.white);
            }
        }
    }
}
