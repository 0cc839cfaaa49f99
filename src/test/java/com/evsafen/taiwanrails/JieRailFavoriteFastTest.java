/*
 * Robolectric tests for the favourite-route and fast-trip screens opened from the home menu.
 * Routes and trips are saved from the train list or straight through the DAOs, then listed,
 * reordered by drag, opened and removed, and each change is checked in the DAO. The last test sets
 * JieRailTrainTRADAO's special-window arrays and recomputes spicalTicketDate. tearDown resets that
 * static value so later tests see no special window.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.click;
import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.pickItem;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evsafen.jierail.activity.JieRailFastActivity;
import com.evsafen.jierail.activity.JieRailFavoriteActivity;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.jierail.data.JieRailFastDAO;
import com.evsafen.jierail.data.JieRailFavoriteDAO;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.data.TRA.JieRailTrainTRADAO;
import com.evsafen.jierail.vo.JieRailFast;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class JieRailFavoriteFastTest {

    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
        // All four files are cleared so each list holds only what the current test adds.
        for (String name : new String[]{"TRAFavorite.data", "THSRFavorite.data", "TRAFast.data", "THSRFast.data"}) new JieLocalData(name).clear();
    }

    @After
    public void tearDown() {
        // spicalTicketDate is static and outlives the test, so it is emptied here.
        JieRailTrainTRADAO.spicalTicketDate = "";
    }

    /**
     * idle lets the home screen finish loading before the menu text is clicked.
     */
    private static ActivityController<Activity> openFromHome(String menu) throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JieTestTools.idle();
        click(home.get(), menu);
        return startNext(home);
    }

    @Test
    public void favouriteRoutesAreListedReorderedAndRemoved() throws Exception {
        for (String to : new String[]{"臺中", "高雄"}) {
            ActivityController<JieRailTrainActivity> trains = JieRailTrainDetailTest.openTrainList("TRA", "臺北", to);
            // Menu item 1 of the train list saves the route. After both loops the newest route, 臺北
            // → 高雄, is first in the DAO list.
            assertTrue(shadowOf(trains.get()).clickMenuItem(1));
            assertTrue(hasText(trains.get(), "已加入最愛路線"));
        }
        assertEquals("高雄", JieRailFavoriteDAO.getFavoriteList("TRA").get(0).toStationName);

        ActivityController<Activity> screen = openFromHome("最愛路線");
        Activity activity = screen.get();
        assertTrue(hasText(activity, "台鐵最愛路線"));
        assertTrue(hasText(activity, "高鐵最愛路線"));
        // Dragging the 高雄 row onto the 臺中 row puts 臺中 first, both in the DAO and on screen.
        JieTestTools.drag(activity, "臺北 → 高雄", "臺北 → 臺中");
        assertEquals("臺中", JieRailFavoriteDAO.getFavoriteList("TRA").get(0).toStationName);
        assertEquals("臺北 → 臺中", JieTestTools.findTexts(activity.getWindow().getDecorView(), "臺北 → ").get(0).getText().toString());

        // 設定時間 opens the timetable query with the route preset.
        click(activity, "設定時間");
        Activity query = JieTestTools.<JieRailQueryActivity>startNext(screen).get();
        assertEquals("列車時刻表/訂票", query.getActionBar().getSubtitle().toString());
        JieTestTools.returnTo(screen);

        // In delete mode the row's 取消最愛 button removes the route, as a tap on the row does.
        assertTrue(shadowOf(activity).clickMenuItem(2));
        JieTestTools.idle();
        android.view.View button = JieTestTools.row(activity, "臺北 → 高雄").findViewById(com.evsafen.ui.R.id.valueTextView);
        // The button of the 高雄 row is clicked by its index among all 取消最愛 texts. The last match is
        // then clicked, after which one route remains and no row shows 臺北 → 高雄.
        JieTestTools.click(activity, "取消最愛", JieTestTools.findTexts(activity.getWindow().getDecorView(), "取消最愛").indexOf(button));
        JieTestTools.click(activity, "取消最愛", JieTestTools.findTexts(activity.getWindow().getDecorView(), "取消最愛").size() - 1);
        assertEquals(1, JieRailFavoriteDAO.getFavoriteList("TRA").size());
        assertFalse(JieTestTools.findTexts(activity.getWindow().getDecorView(), "臺北 → 高雄").stream().anyMatch(row -> row.getText().toString().equals("臺北 → 高雄")));
    }

    @Test
    public void fastTripsAreListedReorderedAndRemoved() throws Exception {
        ActivityController<JieRailTrainActivity> trains = JieRailTrainDetailTest.openTrainList("TRA", "臺北", "臺中");
        // Menu item 3 of each of the first two rows saves that train as a fast trip.
        for (int row = 0; row < 2; row++) {
            click(trains.get(), "按此訂票", row);
            pickItem(3);
        }
        assertEquals(2, JieRailFastDAO.getFastList("TRA").size());

        ActivityController<Activity> screen = openFromHome("搶票快手");
        Activity activity = screen.get();
        assertTrue(hasText(activity, "台鐵搶票快手"));
        assertEquals(2, JieTestTools.findTexts(activity.getWindow().getDecorView(), "單程票").size());
        String tomorrow = JieDateTools.getDateFromToday(1, "yyyy/MM/dd");
        // Dropping 113 onto 111 moves 111 to the front of the DAO list.
        JieTestTools.drag(activity, tomorrow + " 113次", tomorrow + " 111次");
        assertEquals("111", JieRailFastDAO.getFastList("TRA").get(0).getGoTrain().code);

        click(activity, "按此訂票");
        Activity booking = startNext(screen).get();
        // The booking form opens with 訂單程車票, the type the trip was saved with.
        assertEquals("訂單程車票", booking.getActionBar().getSubtitle().toString());
        JieTestTools.returnTo(screen);

        assertTrue(shadowOf(activity).clickMenuItem(2));
        click(activity, tomorrow + " 113次");
        // In delete mode, tapping the 113 row and then the last 取消搶票快手 text removes it and leaves
        // 111.
        JieTestTools.click(activity, "取消搶票快手", JieTestTools.findTexts(activity.getWindow().getDecorView(), "取消搶票快手").size() - 1);
        assertEquals(1, JieRailFastDAO.getFastList("TRA").size());
        assertEquals("111", JieRailFastDAO.getFastList("TRA").get(0).getGoTrain().code);
    }

    private static void addFast(String code, Date departure) {
        // The date and time come from departure in the train's formats. The arrival time is fixed
        // and the return train is null.
        JieRailTrain train = JieRailBookingTest.train("TRA", code, JieDateTools.getStringFromDate(departure, "yyyy/MM/dd"), JieDateTools.getStringFromDate(departure, "HH:mm"), "23:59");
        JieRailFastDAO.insert(new JieRailFast("訂單程車票", JieRailStationDAO.getStationByName("TRA", "臺北"), JieRailStationDAO.getStationByName("TRA", "臺中"), train, null));
    }

    /**
     * The button of a trip: closed within an hour of departure, not open beyond the booking
     * window unless a special window from the remote config reaches its date.
     */
    @Test
    public void fastButtonFollowsTheBookingWindow() throws Exception {
        // The three trips depart in 30 minutes (30 × 60000 ms), in 2 days (2 × 86400000 ms) and in
        // 40 days. That gives one closed, one bookable and one not yet open button.
        long now = System.currentTimeMillis();
        addFast("1001", new Date(now + 30 * 60000L));
        addFast("1002", new Date(now + 2 * 86400000L));
        addFast("1003", new Date(now + 40 * 86400000L));
        Activity activity = openFromHome("搶票快手").get();
        assertEquals(1, JieTestTools.findTexts(activity.getWindow().getDecorView(), "已截止訂票").size());
        assertEquals(1, JieTestTools.findTexts(activity.getWindow().getDecorView(), "按此訂票").size());
        assertEquals(1, JieTestTools.findTexts(activity.getWindow().getDecorView(), "未開放訂票").size());

        // The special window runs from yesterday to 45 days ahead and covers the 40-day trip.
        // updateSpicalTicketDate must run after both arrays are set, and the screen is reopened to
        // redraw its buttons.
        JieRailTrainTRADAO.spicalTicketOpenDatesTRAArray = new String[]{JieDateTools.getDateFromToday(-1, "yyyy/MM/dd")};
        JieRailTrainTRADAO.spicalTicketLastDatesTRAArray = new String[]{JieDateTools.getDateFromToday(45, "yyyy/MM/dd")};
        JieRailTrainTRADAO.updateSpicalTicketDate();
        activity = openFromHome("搶票快手").get();
        assertEquals(2, JieTestTools.findTexts(activity.getWindow().getDecorView(), "按此訂票").size());
        assertFalse(hasText(activity, "未開放訂票"));
    }
}
