/*
 * Tests the single-train detail screen under Robolectric: the stop list of a TRA or THSR train,
 * the station map a stop opens, how per-stop status is derived from a timetable page, and the
 * fallback to the railway's web page. setUp points jie.http.stub at the shared stub. Two tests
 * repoint it: one at a local HttpServer serving a fixed HTML table, the other at a port where
 * nothing answers. Screens are chained with startNext, each built from the intent the previous one
 * started: home, then train list, then detail, then map or web page.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.click;
import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static com.evsafen.taiwanrails.JieTestTools.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.webkit.WebView;
import android.widget.TextView;

import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.jierail.activity.JieRailTrainDetailActivity;
import com.evsafen.jierail.activity.JieRailWebTrainDetailActivity;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailStation;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JieRailTrainDetailTest {

    private static final String TOMORROW = JieDateTools.getDateFromToday(1, "yyyy/MM/dd");

    @Before
    public void setUp() throws Exception {
        // Restores the shared stub address before each test, because tests in this class change
        // that system property.
        JieTestTools.startStubServer();
    }

    /**
     * The train list of the route for tomorrow from 06:00, opened from the home screen.
     */
    static ActivityController<JieRailTrainActivity> openTrainList(String queryType, String from, String to) throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The trailing 0 is the list mode; the timetable test passes 2 for the business-only
        // return list.
        home.get().openActivity(JieRailTrainActivity.class, queryType, JieRailStationDAO.getStationByName(queryType, from),
                JieRailStationDAO.getStationByName(queryType, to), TOMORROW, "06:00", 0);
        ActivityController<JieRailTrainActivity> trains = startNext(home);
        // The list is treated as loaded once the header 目前查詢： shows, so callers can tap rows right
        // away.
        waitFor(() -> hasText(trains.get(), "目前查詢："));
        return trains;
    }

    @Test
    public void traTrainShowsItsStopsAndAStationMap() throws Exception {
        ActivityController<JieRailTrainActivity> trains = openTrainList("TRA", "臺北", "臺中");
        // click climbs from the time text to the nearest ancestor with a click listener, so the
        // row itself is tapped.
        click(trains.get(), "06:35 → 08:45");
        ActivityController<JieRailTrainDetailActivity> detail = startNext(trains);
        Activity activity = detail.get();
        // The footer also says 預估時間: the stops are in once the last one shows.
        waitFor(() -> hasText(activity, "高雄"));
        // The subtitle joins ride date, train number and train class.
        assertEquals(TOMORROW + " 111次 自強號", activity.getActionBar().getSubtitle().toString());
        for (String stop : new String[]{"基隆", "桃園", "彰化"}) assertTrue(stop, hasText(activity, stop));
        // The footer's 預估時間 is one of the matches, so the count minus one leaves 10 stop texts.
        assertEquals(10, JieTestTools.findTexts(activity.getWindow().getDecorView(), "預估時間").size() - 1);
        // Each stop puts arrival and departure on two lines, split by a newline.
        assertTrue(hasText(activity, "05:59到站\n06:00發車"));
        assertTrue(hasText(activity, "07:04到站\n07:05發車"));
        // The boarding and arrival stops are marked on the first showing.
        for (String stop : new String[]{"臺北", "臺中"}) {
            // The first visible match in tree order is taken as the stop's title.
            TextView title = JieTestTools.findTexts(activity.getWindow().getDecorView(), stop).get(0);
            assertEquals(stop, JieColor.primaryDark, title.getCurrentTextColor());
            assertEquals(stop, Typeface.BOLD, title.getTypeface().getStyle());
        }
        assertTrue(hasText(activity, "※ 本時刻表僅供預估時間參考"));

        click(activity, "嘉義");
        // Tapping a stop opens a map screen titled with the station name plus 車站.
        Activity map = startNext(detail).get();
        assertEquals("嘉義車站", map.getActionBar().getTitle().toString());
        WebView webView = (WebView) JieTestTools.findViews(map, WebView.class).get(0);
        // The coordinate pair must appear in the URL the map page loaded.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("23.4793,120.4413"));
    }

    @Test
    public void thsrTrainStopsAreComputedFromItsTimetable() throws Exception {
        ActivityController<JieRailTrainActivity> trains = openTrainList("THSR", "臺北", "臺中");
        click(trains.get(), "06:28 → 07:32");
        Activity activity = JieTestTools.<JieRailTrainDetailActivity>startNext(trains).get();
        waitFor(() -> hasText(activity, "未發車"));
        // At these THSR stops the arrival and departure are three minutes apart: in at 06:25, out
        // at 06:28.
        assertTrue(hasText(activity, "06:25到站\n06:28發車"));
        assertTrue(hasText(activity, "08:37到站\n08:40發車"));
        // Exactly one visible text may contain 預計抵達.
        assertEquals(1, JieTestTools.findTexts(activity.getWindow().getDecorView(), "預計抵達").size());
    }

    /**
     * Stops before the first one with a status have been passed; that status holds from there on.
     */
    @Test
    public void stopsBeforeTheFirstStatusArePassed() throws Exception {
        // Port 0 takes any free loopback port, and the single context on / answers every path with
        // the same page.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Four stops, and only the third, 桃園, has a status. 臺北 and 板橋 come before it and must
            // become 已過站, while 新竹 after it inherits 誤點5分.
            byte[] page = ("<table><tbody><tr><th>站名</th><th>到站</th><th>開車</th><th width=\"40%\">狀態</th></tr>"
                    + "<tr><td>臺北</td><td></td><td>08:00</td><td></td></tr><tr><td>板橋</td><td>08:09</td><td>08:10</td><td></td></tr>"
                    + "<tr><td>桃園</td><td>08:29</td><td>08:30</td><td>誤點5分</td></tr><tr><td>新竹</td><td>09:09</td><td>09:10</td><td></td></tr>"
                    + "</tbody></table>").getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, which differs from the character count for this
            // Chinese text.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // Points the HTTP client at this server; the next test's setUp restores the shared stub.
        System.setProperty("jie.http.stub", "http://127.0.0.1:" + server.getAddress().getPort());
        final ArrayList<JieRailStation> stations = new ArrayList<>();
        // Only the code and the ride date are set, which is all the lookup uses here.
        JieRailTrain train = new JieRailTrain();
        train.code = "123";
        train.date = TOMORROW;
        // Failures are ignored, so a failed fetch shows up as a waitFor timeout.
        JieRailTrainTRADAO.getTrainDetailStationList(train, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                stations.addAll((ArrayList<JieRailStation>) data);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
            }
        });
        // The server stops whether the wait succeeds or times out.
        try {
            waitFor(() -> !stations.isEmpty());
        } finally {
            server.stop(0);
        }
        assertEquals("已過站", stations.get(0).status);
        assertEquals("已過站", stations.get(1).status);
        assertEquals("誤點5分", stations.get(2).status);
        assertEquals("誤點5分", stations.get(3).status);
    }

    /**
     * When the stops can't be had, the site's page opens instead, and a page that refuses the date
     * says there is no live status.
     */
    @Test
    public void failedRequestFallsBackToTheWebPage() throws Exception {
        ActivityController<JieRailTrainActivity> trains = openTrainList("TRA", "臺北", "臺中");
        // The list was loaded from the stub first; only then does the property move to port 1,
        // where nothing answers, so the detail request fails.
        System.setProperty("jie.http.stub", "http://127.0.0.1:1");
        click(trains.get(), "06:35 → 08:45");
        ActivityController<JieRailTrainDetailActivity> detail = startNext(trains);
        // The detail screen finishes itself after starting the web page, and startNext then skips
        // pausing and stopping it.
        waitFor(() -> detail.get().isFinishing());
        Activity web = JieTestTools.<JieRailWebTrainDetailActivity>startNext(detail).get();
        WebView webView = (WebView) JieTestTools.findViews(web, WebView.class).get(0);
        // The expected fallback is the railway site's train-number page, given the ride date and
        // train 111.
        String url = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip112/querybytrainno?rideDate=" + TOMORROW + "&trainNo=111";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Playing the page's load end makes the screen evaluate a script that probes the first
        // bk_3 element.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("document.getElementsByClassName(\"bk_3\")[0]"));
        // Answering true makes the screen ask next for the whole page HTML.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals("document.documentElement.outerHTML", shadowOf(webView).getLastEvaluatedJavascript());
        // The answer is JSON-quoted, the form in which evaluateJavascript delivers a string, and
        // its page text refuses the date range.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("<html><body>查詢之日期區間不允許</body></html>"));
        // Runs the looper for 2 s so that the parsed result reaches the screen.
        JieTestTools.idle();
        assertTrue(hasText(web, "查無列車動態"));
        assertFalse(hasText(web, "正在載入列車動態中"));
    }
}
