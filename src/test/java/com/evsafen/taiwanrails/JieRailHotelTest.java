/*
 * Checks the two map pages shown in a WebView. The train list's first menu item opens a hotel
 * search centred on the destination station, and the home menu's 路線規劃 entry opens transit
 * directions. With the manufacturer changed through ShadowBuild, a new home screen drops 路線規劃 but
 * keeps the hotel entry.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.taiwanrails.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class JieRailHotelTest {

    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
    }

    /**
     * Uses the first WebView found in the activity and returns the URL its Robolectric shadow last
     * recorded as loaded.
     */
    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) JieTestTools.findViews(activity, WebView.class).get(0)).getLastLoadedUrl();
    }

    @Test
    public void hotelItemSearchesNearTheDestination() throws Exception {
        ActivityController<JieRailTrainActivity> trains = JieRailTrainDetailTest.openTrainList("TRA", "臺北", "臺中");
        assertTrue(shadowOf(trains.get()).clickMenuItem(0));
        Activity hotel = startNext(trains).get();
        assertEquals("預訂飯店住宿", hotel.getActionBar().getTitle().toString());
        assertEquals("臺中", hotel.getActionBar().getSubtitle().toString());
        // The search word is percent-encoded by Uri.encode; 24.1369,120.6851 are the coordinates
        // the page uses for the 臺中 destination, at zoom 15z.
        assertEquals("https://www.google.com/maps/search/" + Uri.encode("飯店") + "/@24.1369,120.6851,15z", loadedUrl(hotel));
    }

    @Test
    public void homeMenuOpensRoutePlanningUnlessOnHuaweiDevices() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JieTestTools.idle();
        JieTestTools.click(home.get(), "路線規劃");
        assertTrue(loadedUrl(startNext(home).get()).contains("dir/?api=1&travelmode=transit"));

        // ShadowBuild changes Build.MANUFACTURER only for code that reads it afterwards, so a
        // fresh MainActivity is built to see the changed menu.
        ShadowBuild.setManufacturer("HUAWEI");
        Activity huawei = Robolectric.buildActivity(MainActivity.class).setup().get();
        JieTestTools.idle();
        assertTrue(hasText(huawei, "預訂飯店住宿"));
        assertFalse(hasText(huawei, "路線規劃"));
    }
}
