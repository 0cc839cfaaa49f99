/*
 * Opens a selection list configured only from launch arguments: a query type, a mode, the
 * currently selected value and an optional fourth value.
 */
package com.evsafen.jierail.activity;

import com.evsafen.jierail.content.JieRailSelectorListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

public class JieRailSelectorActivity extends JieUIActivity {

    private JieRailSelectorListContent selectorListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);

        selectorListContent = new JieRailSelectorListContent();
        selectorListContent.queryType = passObject.getString(0);
        selectorListContent.mode = passObject.getInt(1);
        selectorListContent.currentSelectedData = passObject.getString(2);

        // Index 3 is a city code for modes 0 and 1 and a start date for mode 2; any other mode
        // ignores it.
        if (passObject.contains(3)) {
            switch (selectorListContent.mode) {
                case 0:
                case 1: {
                    selectorListContent.cityCode = passObject.getString(3);
                } break;

                case 2: {
                    selectorListContent.startDate = passObject.getString(3);
                };
            }
        }

        addBodyContent(selectorListContent);
    }

}
