package com.evsafen.ui.activity;

import com.evsafen.ui.util.JiePassObject;

/**
 * Public-transport route planning from the user's place, on the public map site.
 */
public class JieUINearbyActivity extends JieUILocationMapActivity {

    @Override
    protected void initView(JiePassObject passObject) {
        getSupportActionBar().setTitle("路線規劃");
        showMap(getDirectionsUrl());
    }
}
