/*
 * App entry activity. It inherits all behavior from the rail main activity, and initView only
 * delegates to it.
 */
package com.evsafen.taiwanrails.activity;

import com.evsafen.jierail.activity.JieRailMainActivity;
import com.evsafen.ui.util.JiePassObject;

public class MainActivity extends JieRailMainActivity {
    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
    }
}
