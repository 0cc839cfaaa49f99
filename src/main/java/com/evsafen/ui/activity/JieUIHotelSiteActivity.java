package com.evsafen.ui.activity;

import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Hotel search on the public map site, near the JieLocation of slot 0, or near the user when
 * there is none.
 */
public class JieUIHotelSiteActivity extends JieUILocationMapActivity {

    @Override
    protected void initView(JiePassObject passObject) {
        JieLocation location = (JieLocation) passObject.getObject(0);
        getSupportActionBar().setTitle("預訂飯店住宿");
        if (location != null) getSupportActionBar().setSubtitle(location.name);
        showMap(getMapUrl("飯店", location));
    }
}
