/*
 * Launches MainActivity against the stub server and checks the home screen. It checks the menu
 * titles, the weather header assembled from the stubbed forecast feeds, and that the second entry
 * of the timetable chooser opens JieRailQueryActivity titled 高鐵查詢. A separate test runs
 * JieXMLParser on a small two-city forecast document to show how repeated elements come back.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.util.JieXMLParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JieRailHomeTest {

    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
    }

    @Test
    public void homeShowsMenuAndWeatherFromStub() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Weather arrives asynchronously, so waitFor polls until the city line appears before the
        // menu titles are checked.
        waitFor(() -> hasText(activity, "臺北市  多雲時晴"));
        for (String title : new String[]{"時刻表查詢/訂票", "剩餘座位/早鳥優惠查詢", "最愛路線", "搶票快手", "訂票紀錄", "預訂飯店住宿", "回報問題"}) {
            assertTrue(title, hasText(activity, title));
        }
        // The forecast text of the city's own feed joins the header.
        waitFor(() -> hasText(activity, "東北季風影響，北部早晚較涼"));
        // The temperature range line is built from the stub's values as "min - max°C".
        assertTrue(hasText(activity, "16 - 22°C"));
    }

    @Test
    public void chooserPickOpensQueryScreenOfThatType() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JieTestTools.idle();
        JieTestTools.click(home.get(), "時刻表查詢/訂票");
        // Index 1 is the second chooser entry; the started query screen carries that type in its
        // title.
        JieTestTools.pickItem(1);
        JieRailQueryActivity query = JieTestTools.<JieRailQueryActivity>startNext(home).get();
        assertEquals("高鐵查詢", query.getActionBar().getTitle().toString());
    }

    @Test
    public void weatherParseGivesEveryCity() {
        // Two locations, each with Wx and MaxT elements over two time slots, enough to check that
        // both cities survive parsing.
        String xml = "<cwbopendataxmlns=\"urn:cwb:cwbdata:0.1\"><dataset><location><locationName>臺北市</locationName>"
                + "<weatherElement><elementName>Wx</elementName><time><parameter><parameterName>晴</parameterName></parameter></time><time><parameter><parameterName>陰</parameterName></parameter></time></weatherElement>"
                + "<weatherElement><elementName>MaxT</elementName><time><parameter><parameterName>25</parameterName></parameter></time><time><parameter><parameterName>20</parameterName></parameter></time></weatherElement>"
                + "</location><location><locationName>高雄市</locationName>"
                + "<weatherElement><elementName>Wx</elementName><time><parameter><parameterName>雨</parameterName></parameter></time><time><parameter><parameterName>晴</parameterName></parameter></time></weatherElement>"
                + "<weatherElement><elementName>MaxT</elementName><time><parameter><parameterName>30</parameterName></parameter></time><time><parameter><parameterName>28</parameterName></parameter></time></weatherElement>"
                + "</location></dataset></cwbopendata>";
        // parse returns the children of an element by name, each as raw text, so nested levels are
        // parsed again from model.get(...).toString().
        HashMap<String, Object> model = JieXMLParser.parse(xml);
        // A repeated element such as location comes back as a list of strings in document order,
        // so index 1 is the second city, 高雄市.
        ArrayList<String> locations = (ArrayList<String>) JieXMLParser.parse(model.get("dataset").toString()).get("location");
        assertEquals(2, locations.size());
        assertEquals("高雄市", JieXMLParser.parse(locations.get(1)).get("locationName"));
    }
}
