package com.evsafen.ui.activity;

import android.net.Uri;

import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * Shows the place of slot 0 (a JieLocation) on the public map site.
 */
public class JieUILocationMapActivity extends JieUIActivity {

    private static final String MAP_SITE = "https://www.google.com/maps/";

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        JieLocation location = (JieLocation) passObject.getObject(0);
        getSupportActionBar().setTitle(location.name);
        showMap(getMapUrl("", location));
    }

    /**
     * Shows the map page in the body.
     */
    void showMap(String url) {
        JieUIWebContent mapWebContent = new JieUIWebContent();
        addBodyContent(mapWebContent);
        mapWebContent.loadUrl(url);
    }

    /**
     * The map site's page for the framework's map screens: the place itself when query is "",
     * else a search for query near the place, or near the user when there is no place.
     */
    static String getMapUrl(String query, JieLocation location) {
        if (query.isEmpty()) return MAP_SITE + "search/?api=1&query=" + location.lat + "," + location.lng;
        if (location == null) return MAP_SITE + "search/?api=1&query=" + Uri.encode(query);
        return MAP_SITE + "search/" + Uri.encode(query) + "/@" + location.lat + "," + location.lng + ",15z";
    }

    /**
     * The map site's public-transport directions from the user's place.
     */
    static String getDirectionsUrl() {
        return MAP_SITE + "dir/?api=1&travelmode=transit";
    }
}
