/*
 * Drives the timetable query flow in Robolectric the way a user would. openQuery starts the home
 * screen and picks a query type. select fills one field through the selector screens, and
 * queryTrains submits the query. Each step reaches the next activity through startNext and comes
 * back with returnTo, so the steps run in order on one query controller.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.click;
import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.returnTo;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static com.evsafen.taiwanrails.JieTestTools.waitFor;
import static org.junit.Assert.assertTrue;

import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailSelectorActivity;
import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps on the query screen, as a person takes them.
 */
public class JieTimetableTestSteps {

    /**
     * Opens the query screen of that type from the home menu's chooser.
     */
    public static ActivityController<JieRailQueryActivity> openQuery(int typeIndex) throws Exception {
        // setup() takes the home activity through create, start and resume, so its menu is on
        // screen and can be clicked; idle then lets pending main-thread work run first.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JieTestTools.idle();
        click(home.get(), "時刻表查詢/訂票");
        JieTestTools.pickItem(typeIndex);
        return startNext(home);
    }

    /**
     * Picks a value through the selector that the view opens: a city first when one is given.
     */
    public static void select(ActivityController<JieRailQueryActivity> query, int viewId, String city, String value) throws Exception {
        query.get().findViewById(viewId).performClick();
        ActivityController<JieRailSelectorActivity> selector = startNext(query);
        if (city != null) {
            click(selector.get(), city);
            selector = startNext(selector);
        }
        click(selector.get(), value);
        // Clicking a value must close the selector; otherwise the test fails here, before control
        // goes back to the query screen.
        assertTrue(selector.get().isFinishing());
        returnTo(query);
    }

    public static ActivityController<JieRailTrainActivity> queryTrains(ActivityController<JieRailQueryActivity> query) throws Exception {
        query.get().findViewById(R.id.floatingActionButton).performClick();
        ActivityController<JieRailTrainActivity> trains = startNext(query);
        // Returns only after waitFor sees the 目前查詢： text on the trains screen.
        waitFor(() -> hasText(trains.get(), "目前查詢："));
        return trains;
    }

}
