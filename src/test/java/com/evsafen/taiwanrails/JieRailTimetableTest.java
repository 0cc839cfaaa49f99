/*
 * Drives the rail query and train-list screens under Robolectric against the stub server, and
 * checks what the train lists, fare footer, booking status, live status, collapsible header and
 * station selector show. setUp starts the stub and calls JieRailQueryDAO.clear() before each test.
 * The UI tests pick stations, date and time on the query screen, start the train list it opened,
 * and then poll the main looper until the expected text appears. The DAO tests call the query
 * methods directly with a response that collects the trains into a list, and wait until that list
 * fills. Dates are relative to today, so the expected strings are built at run time.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.click;
import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.returnTo;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static com.evsafen.taiwanrails.JieTestTools.waitFor;
import static com.evsafen.taiwanrails.JieTimetableTestSteps.openQuery;
import static com.evsafen.taiwanrails.JieTimetableTestSteps.queryTrains;
import static com.evsafen.taiwanrails.JieTimetableTestSteps.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailSelectorActivity;
import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.data.THSR.JieRailTrainTHSRDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JieRailTimetableTest {

    /**
     * Tomorrow's date as yyyy/MM/dd, computed once when the class loads, so every query asks for a
     * ride date after today and the expected header strings match it.
     */
    private static final String TOMORROW = JieDateTools.getDateFromToday(1, "yyyy/MM/dd");

    @Before
    public void setUp() throws Exception {
        // The stub launches only on the first call, but every call re-sets the jie.http.stub
        // system property, which undoes any test that pointed it elsewhere.
        JieTestTools.startStubServer();
        JieRailQueryDAO.clear();
    }

    /**
     * Every visible TextView in the activity's window whose text contains the given text, in
     * depth-first tree order; a hidden view hides its whole subtree from the search.
     */
    private static List<TextView> texts(Activity activity, String text) {
        return JieTestTools.findTexts(activity.getWindow().getDecorView(), text);
    }

    @Test
    public void traQueryListsStubTrains() throws Exception {
        // Index 0 is used for the TRA queries here and index 1 for THSR; select takes a city and
        // then a station, or null and a value.
        ActivityController<JieRailQueryActivity> query = openQuery(0);
        select(query, R.id.fromLayout, "臺北市", "臺北");
        select(query, R.id.toLayout, "臺中市", "臺中");
        select(query, R.id.dateTextView, null, TOMORROW);
        select(query, R.id.timeTextView, null, "06:00");
        // Checks that the pick reached the activity's query content, not only the label on screen.
        assertEquals("臺北", query.get().queryContent.fromStation.name);

        ActivityController<JieRailTrainActivity> trains = queryTrains(query);
        Activity activity = trains.get();
        // The list arrives asynchronously, so the test waits up to 10 s for the first stub train,
        // advancing the looper by 50 ms each round, before checking the rest.
        waitFor(() -> hasText(activity, "06:35 → 08:45"));
        assertTrue(hasText(activity, "所有列車"));
        assertTrue(hasText(activity, "$406元"));
        // 早享85折: the struck-out fare is dropped for the discounted one.
        assertTrue(hasText(activity, "07:30 → 09:30"));
        assertTrue(hasText(activity, "$345元"));
        // 停駛 overrides the booking button; the tips of the last span become icons and text.
        assertTrue(hasText(activity, "停駛"));
        assertTrue(hasText(activity, "哺乳室、加班列車"));
        // texts matches on contains, so get(0) is the first booking button in tree order, and the
        // assertion pins its label to exactly 按此訂票.
        assertEquals("按此訂票", texts(activity, "按此訂票").get(0).getText().toString());
        // The header echoes the whole query: date, both stations and the chosen departure time.
        assertTrue(hasText(activity, "目前查詢：" + TOMORROW + " 臺北 → 臺中 06:00 出發"));

        // The 身障座 page holds only the trains with wheelchair seats.
        click(activity, "身障座");
        // Page 3 of the body pager is the tab the click selected.
        assertEquals(3, trains.get().bodyContentViewPager.getCurrentItem());
        // The 08:10 train must drop out of every visible view, while the 06:35 train stays.
        waitFor(() -> !hasText(activity, "08:10 → 10:08"));
        assertTrue(hasText(activity, "06:35 → 08:45"));
    }

    @Test
    public void thsrQueryListsStubTrainsWithFareFooter() throws Exception {
        // THSR stations are picked by name alone, with no city.
        ActivityController<JieRailQueryActivity> query = openQuery(1);
        select(query, R.id.fromLayout, null, "高鐵臺北站");
        select(query, R.id.toLayout, null, "高鐵臺中站");
        select(query, R.id.dateTextView, null, TOMORROW);
        select(query, R.id.timeTextView, null, "06:00");

        ActivityController<JieRailTrainActivity> trains = queryTrains(query);
        Activity activity = trains.get();
        assertTrue(hasText(activity, "標準車廂"));
        assertTrue(hasText(activity, "商務車廂"));
        assertTrue(hasText(activity, "06:28 → 07:32"));
        assertTrue(hasText(activity, "$700元"));
        assertTrue(hasText(activity, "停靠3站"));

        // The fare footer reprices every train: concession fares are half.
        click(activity, "按此查詢優惠票價");
        // pickItem(1) clicks the second entry of the last dialog: $700 becomes $350, and after
        // switching to business class the $1120 fare shows as $560.
        JieTestTools.pickItem(1);
        assertTrue(hasText(activity, "$350元"));
        click(activity, "商務車廂");
        assertTrue(hasText(activity, "$560元"));
    }

    /**
     * Booking status of the THSR rows: closed within 60 minutes of departure, not open beyond the
     * booking window, and free seats on the free-seat page.
     */
    @Test
    public void thsrBookingStatusFollowsTheWindow() throws Exception {
        final ArrayList<JieRailTrain> today = new ArrayList<>();
        final ArrayList<JieRailTrain> later = new ArrayList<>();
        // Queries the DAO from 00:00, so trains that already left today are in the list as well.
        JieRailTrainTHSRDAO.queryTrainList(JieRailStationDAO.getStationByName("THSR", "臺北"), JieRailStationDAO.getStationByName("THSR", "左營"),
                JieDateTools.getTodayString("yyyy/MM/dd"), "00:00", collect(today));
        // A date 40 days out, where every train is expected to read 未開放訂票.
        JieRailTrainTHSRDAO.queryTrainList(JieRailStationDAO.getStationByName("THSR", "臺北"), JieRailStationDAO.getStationByName("THSR", "左營"),
                JieDateTools.getDateFromToday(40, "yyyy/MM/dd"), "00:00", collect(later));
        // Both queries answer through collect; a failure throws from its callback instead of
        // adding trains.
        waitFor(() -> !today.isEmpty() && !later.isEmpty());

        String now = JieDateTools.getTodayString("HH:mm");
        for (JieRailTrain train : today) {
            // Integer division truncates toward zero. A train 90 min away gives 90 and must read
            // 按此訂票, one 30 min away gives 30 and must read 已截止訂票, and a train already gone gives a
            // negative value and must also be closed.
            long minutes = (JieDateTools.getDateFromString(train.date + " " + train.departureTime, "yyyy/MM/dd HH:mm").getTime() - System.currentTimeMillis()) / 60000;
            // A train right at the one-hour mark may have turned while the test ran.
            if (minutes != 59 && minutes != 60) assertEquals(train.code + " at " + now, minutes >= 60 ? "按此訂票" : "已截止訂票", train.orderStatus);
        }
        for (JieRailTrain train : later) assertEquals("未開放訂票", train.orderStatus);
        // Each train in the free-seat list derived from today's trains must read 自由座位 and carry
        // the price string 1415.
        for (JieRailTrain train : JieRailTrainTHSRDAO.getFreeSeatTrainList(today)) {
            assertEquals("自由座位", train.orderStatus);
            assertEquals("1415", train.price);
        }
        // The early-bird tier of the timetable reaches the standard page's status.
        assertTrue(later.get(0).status.startsWith("早鳥"));
        // The first business train of the same date must not carry the early-bird tier.
        assertFalse(JieRailTrainTHSRDAO.getBusinessTrainList(later).get(0).status.startsWith("早鳥"));
    }

    /**
     * The live status reads 準點 or 誤點N分 on the ride date alone; on other dates the timetable's
     * status stays.
     */
    @Test
    public void traLiveStatusOnlyOnTheRideDate() throws Exception {
        // Today is the ride date, so every train except 113 must match 準點 or 誤點, digits and 分,
        // e.g. 誤點5分.
        for (JieRailTrain train : statusList(JieDateTools.getTodayString("yyyy/MM/dd"))) {
            // 早享85折 stays unless booking has closed.
            if (!train.code.equals("113")) assertTrue(train.code + " " + train.status, train.status.matches("準點|誤點\\d+分"));
        }
        for (JieRailTrain train : statusList(TOMORROW)) {
            // Tomorrow is not the ride date, so each status is the timetable's own: empty for
            // every train except 113.
            assertEquals(train.code, train.code.equals("113") ? "早享85折" : "", train.status);
        }
    }

    /**
     * The TRA trains 桃園 → 臺中 from the second answer of the query, once the live status is in.
     */
    private static ArrayList<JieRailTrain> statusList(String date) throws Exception {
        // Each onSuccess call appends a whole list, so the size of this list counts the answers.
        final ArrayList<ArrayList<JieRailTrain>> answers = new ArrayList<>();
        JieRailTrainTRADAO.queryTrainList(JieRailStationDAO.getStationByName("TRA", "桃園"), JieRailStationDAO.getStationByName("TRA", "臺中"), date, "00:00", new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                answers.add((ArrayList<JieRailTrain>) data);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                throw new AssertionError(error);
            }
        });
        // The query is expected to answer twice, and only the second list is returned.
        waitFor(() -> answers.size() == 2);
        return answers.get(1);
    }

    /**
     * A failed 定位查詢 collapses the header; pulling the body down at its top opens it again.
     */
    @Test
    public void pullingTheBodyDownExpandsTheCollapsedHeader() throws Exception {
        ActivityController<JieRailQueryActivity> query = openQuery(0);
        // The from station is visible while the header is open, so its name serves as the open or
        // closed signal.
        String from = query.get().queryContent.fromStation.name;
        LocationManager manager = (LocationManager) query.get().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the location query in menu item 1 fails.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // clickMenuItem returns whether the item was handled.
        assertTrue(shadowOf(query.get()).clickMenuItem(1));
        waitFor(() -> !hasText(query.get(), from));

        View body = query.get().bodyContentViewPager;
        long time = SystemClock.uptimeMillis();
        // Down at y 50, a move to y 250 and up at y 250 make one 200-pixel downward drag, since
        // all three events share one down time.
        body.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 250, 0));
        assertTrue(hasText(query.get(), from));
    }

    /**
     * A TRA city lists its stations, the big ones marked 常用.
     */
    @Test
    public void selectorListsTheStationsOfTheCity() throws Exception {
        // The home screen is built through its full lifecycle, and the selector is opened from it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().openActivity(JieRailSelectorActivity.class, "TRA", 1, "臺北", "TP");
        // startNext takes the intent home started, pauses and stops home, and builds the selector
        // from that intent.
        Activity selector = startNext(home).get();
        assertEquals("請選擇到達車站", selector.getActionBar().getTitle().toString());
        for (String name : new String[]{"南港", "松山", "臺北", "萬華"}) assertTrue(name, hasText(selector, name));
        assertFalse(hasText(selector, "板橋"));
        // Four visible texts must contain 常用車站, while a station outside the city, 板橋, must be
        // absent.
        assertEquals(4, texts(selector, "常用車站").size());
    }

    /**
     * A route handed over with its two stations opens the plain timetable query with them, not the
     * seat or early-bird mode.
     */
    @Test
    public void stationsInSlotOneDoNotSwitchToSpecialMode() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Two station objects follow the type here instead of city arguments; the subtitle shows
        // the plain timetable mode.
        home.get().openActivity(JieRailQueryActivity.class, "THSR", JieRailStationDAO.getStationByName("THSR", "板橋"), JieRailStationDAO.getStationByName("THSR", "嘉義"));
        JieRailQueryActivity query = JieTestTools.<JieRailQueryActivity>startNext(home).get();
        assertEquals("列車時刻表/訂票", query.getActionBar().getSubtitle().toString());
        assertTrue(hasText(query, "板橋"));
        assertTrue(hasText(query, "嘉義"));
    }

    /**
     * The business-only return list (goBackMode 2) reprices with the business fares.
     */
    @Test
    public void fareFooterUsesThePageCarClass() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().openActivity(JieRailTrainActivity.class, "THSR", JieRailStationDAO.getStationByName("THSR", "臺北"),
                JieRailStationDAO.getStationByName("THSR", "臺中"), TOMORROW, "06:00", 2);
        Activity activity = startNext(home).get();
        waitFor(() -> hasText(activity, "目前查詢："));
        // The business fare is $1120, and the concession choice halves it to $560; $350, half the
        // standard $700, must not appear.
        assertTrue(hasText(activity, "$1120元"));
        click(activity, "按此查詢優惠票價");
        JieTestTools.pickItem(1);
        assertTrue(hasText(activity, "$560元"));
        assertFalse(hasText(activity, "$350元"));
    }

    /**
     * Appends each successful answer to the list and turns a failure into an AssertionError thrown
     * from the callback.
     */
    private static JieResponse collect(final ArrayList<JieRailTrain> list) {
        return new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject) {
                // addAll, so that several answers to one query accumulate in the same list.
                list.addAll((ArrayList<JieRailTrain>) data);
            }

            @Override
            public void onFailure(String error, JiePassObject passObject) {
                throw new AssertionError(error);
            }
        };
    }
}
