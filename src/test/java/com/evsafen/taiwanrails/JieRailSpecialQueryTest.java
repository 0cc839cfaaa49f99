/*
 * Drives the seat and early-bird queries from the home chooser through JieRailQueryActivity, the
 * JieRailOrderActivity web view, the JieRailSpicalTrainActivity result list and on to booking. No
 * site page really loads. navigate reports a URL as loaded, answerHtml and answer supply the
 * results of the scripts the app evaluates, and lastJavaScript returns the script the app injected
 * last. setUp clears JieRailQueryDAO and the user.data store so values saved in earlier tests
 * cannot prefill the forms.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.answer;
import static com.evsafen.taiwanrails.JieTestTools.answerHtml;
import static com.evsafen.taiwanrails.JieTestTools.click;
import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.navigate;
import static com.evsafen.taiwanrails.JieTestTools.pickItem;
import static com.evsafen.taiwanrails.JieTestTools.pressButton;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static com.evsafen.taiwanrails.JieTestTools.type;
import static com.evsafen.taiwanrails.JieTimetableTestSteps.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.evsafen.jierail.activity.JieRailBookingActivity;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.activity.JieRailQueryActivity;
import com.evsafen.jierail.activity.JieRailSpicalTrainActivity;
import com.evsafen.jierail.data.JieRailQueryDAO;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.R;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JieRailSpecialQueryTest {

    /**
     * Computed once at class load in yyyy/MM/dd, the format that both the date picker step and the
     * result headers use.
     */
    private static final String TOMORROW = JieDateTools.getDateFromToday(1, "yyyy/MM/dd");
    /**
     * Base of the seat query pages; the app opens queryTime first and posts its results on search.
     */
    private static final String SEAT = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip119/";
    /**
     * The smallest form markup that carries the ids the fill script writes to: five inputs plus
     * the query button inside the content block.
     */
    private static final String SEAT_FORM = "<div id=\"header\"></div><div class=\"pages-header row pvm\"></div><div class=\"pages-nav col-xs-12\"></div>"
            + "<div class=\"pages-content pbh\"><div class=\"grid ptl\"></div><div class=\"grid mtl\"></div><div class=\"grid mtl\"></div>"
            + "<input id=\"startStation\"><input id=\"endStation\"><input id=\"rideDate1\"><input id=\"startTime1\"><input id=\"endTime1\">"
            + "<button class=\"btn btn-embossed btn-primary btn-block\">查詢</button></div><div id=\"footer\"></div>";

    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
        JieRailQueryDAO.clear();
        new JieLocalData("user.data").clear();
    }

    /**
     * The query screen in seat (0) or early-bird (1) mode, from the home menu's chooser.
     */
    private static ActivityController<JieRailQueryActivity> openSpecialQuery(int typeIndex) throws Exception {
        // Each call builds a new home screen, so a test can open the chooser again without sharing
        // activity state.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JieTestTools.idle();
        click(home.get(), "剩餘座位/早鳥優惠查詢");
        pickItem(typeIndex);
        return startNext(home);
    }

    /**
     * The seat query's order screen with its form filled, for 臺北 → 臺中 tomorrow from 06:00.
     */
    private static ActivityController<JieRailOrderActivity> openSeatQueryPage() throws Exception {
        ActivityController<JieRailQueryActivity> query = openSpecialQuery(0);
        assertEquals("可訂剩餘座位", query.get().getActionBar().getSubtitle().toString());
        // TRA stations are picked inside their city group; high-speed stations, the date and the
        // time pass null for the group.
        select(query, R.id.fromLayout, "臺北市", "臺北");
        select(query, R.id.toLayout, "臺中市", "臺中");
        select(query, R.id.dateTextView, null, TOMORROW);
        select(query, R.id.timeTextView, null, "06:00");
        query.get().findViewById(R.id.floatingActionButton).performClick();
        ActivityController<JieRailOrderActivity> order = startNext(query);
        JieTestTools.idle();
        WebView webView = JieTestTools.webView(order.get());
        // The order screen first loads queryTime; navigate then reports that page as finished,
        // which makes the app request its HTML and fill the form.
        assertEquals(SEAT + "queryTime", shadowOf(webView).getLastLoadedUrl());
        navigate(webView, SEAT + "queryTime");
        answerHtml(webView, SEAT_FORM);
        String batch = JieTestTools.lastJavaScript(webView);
        // The start station is written as code-name, 1000-臺北, and the end time is filled as 14:00
        // for a 06:00 start, the same window the result header shows.
        assertTrue(batch.contains("document.getElementById(\"startStation\").value=\"1000-臺北\";"));
        assertTrue(batch.contains("document.getElementById(\"endTime1\").value=\"14:00\";"));
        // Answering true acknowledges the fill script; the search page is then reported as loaded
        // and each test supplies its own result HTML.
        answer(webView, "true");
        navigate(webView, SEAT + "search");
        return order;
    }

    @Test
    public void seatQueryListsTrainsWithSeats() throws Exception {
        ActivityController<JieRailOrderActivity> order = openSeatQueryPage();
        WebView webView = JieTestTools.webView(order.get());
        // One train block between the result-list markers, holding the times, duration and line,
        // fares, seats left and a booking button.
        answerHtml(webView, "<!--結果列表--><div class=\"body mtl\" id=\"t1\"><a href=\"/x?trainNo=111\" title=\"臺鐵列車時刻表(另開新視窗)\">自強111</a>"
                + "<div class=\"col pvs\">06:35 臺北<i class=\"fa\" aria-hidden=\"true\"></i>08:45 臺中</div>"
                + "<div class=\"col pvs\"><div class=\"col-12 pvs\">2時10分,山線</div></div><div class=\"col pvs\">全票$406,孩童$203</div>"
                + "<div class=\"col pvs\">剩餘座位：12</div><span>哺乳室</span><button>訂票</button></div><!--結果列表 end-->");
        // After parsing the results the order screen finishes itself and starts the result list.
        assertTrue(order.get().isFinishing());
        ActivityController<JieRailSpicalTrainActivity> trains = startNext(order);
        Activity activity = trains.get();
        assertTrue(hasText(activity, "06:35 → 08:45"));
        assertTrue(hasText(activity, "剩餘座位：12"));
        // The adult fare 全票$406 is shown as $406元.
        assertTrue(hasText(activity, "$406元"));
        assertTrue(hasText(activity, TOMORROW + " 06:00 - 14:00 可訂剩餘座位"));
        // 按此訂票 on a result opens the booking screen for a one-way ticket.
        click(activity, "按此訂票");
        Activity booking = JieTestTools.<JieRailBookingActivity>startNext(trains).get();
        assertEquals("訂單程車票", booking.getActionBar().getSubtitle().toString());
    }

    @Test
    public void seatQueryWithoutSeatsSaysSo() throws Exception {
        ActivityController<JieRailOrderActivity> order = openSeatQueryPage();
        // The 查無資料 warning becomes a dialog, and its negative button closes the order screen.
        answerHtml(JieTestTools.webView(order.get()), "<div class=\"alert-warning\">查無資料</div>");
        assertTrue(JieTestTools.dialogText().contains("目前查詢時段皆無剩餘空位！"));
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(order.get().isFinishing());
    }

    @Test
    public void earlyBirdQueryListsTheDiscountedTrainsOfTheTimetable() throws Exception {
        ActivityController<JieRailQueryActivity> query = openSpecialQuery(1);
        assertEquals("早鳥優惠票", query.get().getActionBar().getSubtitle().toString());
        select(query, R.id.fromLayout, null, "高鐵臺北站");
        select(query, R.id.toLayout, null, "高鐵臺中站");
        // Six days ahead, clear of the limit that earlyBirdNeedsFourDaysAhead shows tomorrow
        // breaks.
        String date = JieDateTools.getDateFromToday(6, "yyyy/MM/dd");
        select(query, R.id.dateTextView, null, date);
        select(query, R.id.timeTextView, null, "06:00");
        query.get().findViewById(R.id.floatingActionButton).performClick();
        // The booking screen starts asynchronously after the query is checked, so the test waits
        // for it before taking it.
        JieTestTools.waitFor(() -> shadowOf(query.get()).peekNextStartedActivity() != null);
        ActivityController<JieRailBookingActivity> booking = startNext(query);
        assertTrue(hasText(booking.get(), date + " 06:00出發 早鳥優惠車票"));
        JieRailBookingTest.fillThsrForm(booking.get(), AlertDialog.BUTTON_NEGATIVE);

        ActivityController<JieRailOrderActivity> order = startNext(booking);
        JieTestTools.idle();
        WebView webView = JieTestTools.webView(order.get());
        navigate(webView, "https://irs.thsrc.com.tw/IMINT?locale=tw");
        // toTimeTable lists an empty choice, 00:00, 00:30, then 06:00, so a 06:00 departure must
        // select index 3, which the next assertion checks.
        answerHtml(webView, "<form><input type=\"checkbox\" name=\"confirm\"><select name=\"selectStartStation\"></select><select name=\"selectDestinationStation\"></select>"
                + "<input name=\"toTimeInputField\"><select name=\"toTimeTable\"><option value=\"\">請選擇</option><option value=\"1201A\">00:00</option>"
                + "<option value=\"1230A\">00:30</option><option value=\"600A\">06:00</option><option value=\"630A\">06:30</option></select>"
                + "<select name=\"ticketPanel:rows:0:ticketAmount\"></select><select name=\"ticketPanel:rows:1:ticketAmount\"></select>"
                + "<select name=\"ticketPanel:rows:2:ticketAmount\"></select><select name=\"ticketPanel:rows:3:ticketAmount\"></select>"
                + "<div class=\"wrap\"></div><img id=\"BookingS1Form_homeCaptcha_passCode\" src=\"captcha.jpg\"></form>");
        assertTrue(JieTestTools.lastJavaScript(webView).contains("document.getElementsByName(\"toTimeTable\")[0].selectedIndex=3;"));
        answer(webView, "true");
        // The captcha is typed into the field hinted 請輸入下方驗證碼, and 送出查詢 submits the form; each
        // injected script is acknowledged with true.
        type(order.get(), "請輸入下方驗證碼", "5678");
        click(order.get(), "送出查詢");
        answer(webView, "true");

        navigate(webView, "https://irs.thsrc.com.tw/IMINT/?wicket:interface=:1:BookingS1Form::IFormSubmitListener");
        // 9999 is not in the timetable and 0603 has no early-bird mark: only 0803 is listed.
        String row = "<tr><td><input name=\"TrainQueryDataViewPanel:TrainGroup\" type=\"radio\"></td><td><span id=\"QueryCode\">%s</span></td><td>%s</td></tr>";
        answerHtml(webView, "<table>" + String.format(row, "0803", "<img src=\"/IMINT/irs_ind_ebX.gif\">") + String.format(row, "9999", "<img src=\"/IMINT/irs_ind_ebH.gif\">")
                + String.format(row, "0603", "") + "</table>");
        ActivityController<JieRailSpicalTrainActivity> trains = startNext(order);
        Activity activity = trains.get();
        // Train 0803 is listed with its departure and arrival times and the discount label taken
        // from its early-bird mark.
        assertTrue(hasText(activity, "06:28 → 07:32"));
        assertTrue(hasText(activity, "早鳥65折"));
        assertFalse(hasText(activity, "07:08 → 08:12"));
        // The header adds the ticket count, x 1張, to the date, time and mode.
        assertTrue(hasText(activity, date + " 06:00出發 早鳥優惠票 x 1張"));
        click(activity, "按此訂票");
        Activity booked = JieTestTools.<JieRailOrderActivity>startNext(trains).get();
        assertEquals("訂單程車票", booked.getActionBar().getSubtitle().toString());
    }

    @Test
    public void earlyBirdNeedsFourDaysAhead() throws Exception {
        // Only the date is changed, to tomorrow, before the query button is pressed.
        ActivityController<JieRailQueryActivity> query = openSpecialQuery(1);
        select(query, R.id.dateTextView, null, TOMORROW);
        query.get().findViewById(R.id.floatingActionButton).performClick();
        JieTestTools.idle();
        assertTrue(JieTestTools.dialogText().startsWith("早鳥優惠時段已過"));
        // The 早鳥優惠時段已過 dialog replaces navigation: no activity is started.
        assertEquals(null, shadowOf(query.get()).peekNextStartedActivity());
    }
}
