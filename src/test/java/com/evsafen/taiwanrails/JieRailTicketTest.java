/*
 * Covers booking records, starting with the records list and detail screens reached from home. The
 * detail screen shows the status fetched from the stub site. The tests also run the site-driven
 * cancel flow in JieRailCancelActivity and its failure paths, then check expiry and the migration
 * of old stored records. Records come from ticket() and go in through JieRailTicketDAO, or
 * straight into the JieLocalData store for migration. setUp empties both the TRA and THSR record
 * files so each test starts with no records.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.answer;
import static com.evsafen.taiwanrails.JieTestTools.answerHtml;
import static com.evsafen.taiwanrails.JieTestTools.click;
import static com.evsafen.taiwanrails.JieTestTools.hasText;
import static com.evsafen.taiwanrails.JieTestTools.navigate;
import static com.evsafen.taiwanrails.JieTestTools.pressButton;
import static com.evsafen.taiwanrails.JieTestTools.startNext;
import static com.evsafen.taiwanrails.JieTestTools.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.evsafen.jierail.activity.JieRailCancelActivity;
import com.evsafen.jierail.activity.JieRailTicketDetailActivity;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;
import com.evsafen.ui.util.JieObjectTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JieRailTicketTest {

    private static final String TOMORROW = JieDateTools.getDateFromToday(1, "yyyy/MM/dd");
    private static final String CANCEL = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip115/";

    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
        new JieLocalData("TRATicket.data").clear();
        new JieLocalData("THSRTicket.data").clear();
    }

    /**
     * Builds a one-way order 臺北 → 臺中 on train 111, 06:35 to 08:45 on the given date, with seat
     * 5車12號. A non-null backTrain adds a return leg, which checkExpired uses.
     */
    static JieRailTicket ticket(String queryType, String code, String personId, String date, JieRailTrain backTrain) {
        JieRailOrder order = new JieRailOrder("訂單程車票", JieRailStationDAO.getStationByName(queryType, "臺北"), JieRailStationDAO.getStationByName(queryType, "臺中"),
                JieRailBookingTest.train(queryType, "111", date, "06:35", "08:45"), backTrain, personId, "", 1, 0);
        return new JieRailTicket(queryType, code, "5車12號", order);
    }

    /**
     * The records screen from the home menu, then the detail of the record with that code.
     */
    private static ActivityController<JieRailTicketDetailActivity> openDetail(String code) throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        JieTestTools.idle();
        click(home.get(), "訂票紀錄");
        ActivityController<Activity> records = startNext(home);
        assertTrue(hasText(records.get(), "台鐵訂票紀錄"));
        // A list row joins the label and the code with a newline, so the click text must match
        // that exactly.
        click(records.get(), "取票代碼\n" + code);
        return startNext(records);
    }

    @Test
    public void recordsListDetailAndStatusFromTheSite() throws Exception {
        // Two records are stored so the detail screen must open the one whose code was clicked.
        JieRailTicketDAO.insertTicket(ticket("TRA", "7654321", "A123456789", TOMORROW, null));
        JieRailTicketDAO.insertTicket(ticket("TRA", "1234567", "A123456789", TOMORROW, null));
        ActivityController<JieRailTicketDetailActivity> detail = openDetail("7654321");
        Activity activity = detail.get();
        // The ID is masked to its first three and last three characters: A123456789 becomes
        // A12****789.
        assertTrue(hasText(activity, "A12****789"));
        // The stub site reports 7654321 as cancelled; the status arrives asynchronously and is
        // appended in parentheses after the code.
        waitFor(() -> hasText(activity, "7654321 (已取消)"));
        assertTrue(hasText(activity, "刪除紀錄"));

        // Copying puts the bare code on the clipboard; the screenshot button starts a chooser
        // intent.
        click(activity, "取票代碼 (按此複製）");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("7654321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(activity, "畫面截圖");
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * The site's state words map to the record's status; a booked one keeps none.
     */
    @Test
    public void statusWordsOfTheSite() throws Exception {
        // Each case pairs the person ID and code sent to the stub with the status text expected
        // back.
        String[][] cases = {{"B223456789", "2345678", "2345678 (已取票)"}, {"C123456789", "3456789", "3456789 (已逾期)"}};
        for (String[] state : cases) {
            // Restarts the stub and empties the stores, so each case's record is the only one
            // listed.
            setUp();
            JieRailTicketDAO.insertTicket(ticket("TRA", state[1], state[0], TOMORROW, null));
            Activity activity = openDetail(state[1]).get();
            waitFor(() -> hasText(activity, state[2]));
        }
        setUp();
        JieRailTicketDAO.insertTicket(ticket("TRA", "1234567", "A123456789", TOMORROW, null));
        Activity booked = openDetail("1234567").get();
        // A booked record gets no status text, so the test waits a fixed second and then checks
        // that none appeared and cancelling is still offered.
        JieTestTools.settle(1000);
        assertTrue(hasText(booked, "取消訂票"));
        assertFalse(hasText(booked, "1234567 ("));
    }

    @Test
    public void cancellingThroughTheSiteRemovesTheRecord() throws Exception {
        JieRailTicketDAO.insertTicket(ticket("TRA", "1234567", "A123456789", TOMORROW, null));
        ActivityController<JieRailTicketDetailActivity> detail = openDetail("1234567");
        // Menu item 2 is cancel. The negative button answers the payment question and the positive
        // press confirms the next dialog, which starts the cancel screen.
        assertTrue(shadowOf(detail.get()).clickMenuItem(2));
        assertTrue(JieTestTools.dialogText().contains("此訂票是否已經付款？"));
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        pressButton(AlertDialog.BUTTON_POSITIVE);
        ActivityController<JieRailCancelActivity> cancel = startNext(detail);
        WebView webView = JieTestTools.webView(cancel.get());
        assertEquals(CANCEL + "query", shadowOf(webView).getLastLoadedUrl());

        navigate(webView, CANCEL + "query");
        // The fill script writes the record code into recNo; answering true acknowledges it.
        assertTrue(JieTestTools.lastJavaScript(webView).contains("document.getElementById(\"recNo\").value=\"1234567\";"));
        answer(webView, "true");
        answerHtml(webView, "<form><input id=\"pid\"><input id=\"recNo\"></form>");
        navigate(webView, CANCEL + "mobile/queryHistory");
        // The history page holds the record, its cancel button and the modal's confirm button. The
        // app clicks cancel, then the modal's primary button, and each script is acknowledged with
        // true.
        answerHtml(webView, "<div>1234567 訂位成功</div><button class=\"btn btn-embossed btn-default btn-block\">取消訂票</button>"
                + "<div class=\"modal\"><button class=\"btn btn-embossed btn-primary btn-wide\">確定</button></div>");
        answer(webView, "true");
        assertTrue(JieTestTools.lastJavaScript(webView).contains("btn btn-embossed btn-primary btn-wide"));
        answer(webView, "true");
        navigate(webView, CANCEL + "mobile/cancel/complete");
        // The complete page reporting 已取消 leads to the success dialog and removes the record from
        // the store.
        answerHtml(webView, "<div>1234567 已取消</div>");
        assertTrue(JieTestTools.dialogText().startsWith("取消訂票成功"));
        assertTrue(JieRailTicketDAO.getTicketList("TRA").isEmpty());
    }

    /**
     * A placeholder record can't be cancelled on the site; a failed cancel offers to delete the
     * record directly.
     */
    @Test
    public void cancelFailuresOfferDirectDeletion() throws Exception {
        JieRailTicket placeholder = ticket("TRA", "線上訂票紀錄", "A123456789", TOMORROW, null);
        JieRailTicketDAO.insertTicket(placeholder);
        ActivityController<JieRailCancelActivity> cancel = JieRailBookingTest.open(JieRailCancelActivity.class, placeholder);
        // A record whose code is 線上訂票紀錄 only gets a dialog pointing to the online records, and the
        // positive button leaves it stored.
        assertTrue(JieTestTools.dialogText().contains("請先查看線上訂票紀錄"));
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, JieRailTicketDAO.getTicketList("TRA").size());

        JieRailTicket ticket = ticket("TRA", "1234567", "A123456789", TOMORROW, null);
        JieRailTicketDAO.insertTicket(ticket);
        cancel = JieRailBookingTest.open(JieRailCancelActivity.class, ticket);
        JieTestTools.idle();
        WebView webView = JieTestTools.webView(cancel.get());
        navigate(webView, CANCEL + "mobile/cancel/complete");
        // A failure message on the complete page brings up the 取消訂票失敗 dialog.
        answerHtml(webView, "<div>取消失敗，請洽車站</div>");
        assertTrue(JieTestTools.dialogText().startsWith("取消訂票失敗"));
        // After the negative button only the placeholder is left, so record 1234567 is no longer
        // in the store.
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("線上訂票紀錄", JieRailTicketDAO.getTicketList("TRA").get(0).code);
        assertEquals(1, JieRailTicketDAO.getTicketList("TRA").size());
    }

    /**
     * A record expires at its departure; a THSR round trip at the return departure.
     */
    @Test
    public void recordsExpireAtDeparture() {
        String yesterday = JieDateTools.getDateFromToday(-1, "yyyy/MM/dd");
        assertTrue(JieRailTicketDAO.checkExpired(ticket("TRA", "1", "A123456789", yesterday, null)));
        assertFalse(JieRailTicketDAO.checkExpired(ticket("TRA", "1", "A123456789", TOMORROW, null)));
        // The outbound leg departed yesterday, but the return leg leaves tomorrow, so the round
        // trip has not expired.
        assertFalse(JieRailTicketDAO.checkExpired(ticket("THSR", "1", "A123456789", yesterday, JieRailBookingTest.train("THSR", "0802", TOMORROW, "06:30", "08:00"))));
    }

    /**
     * Old records without an order time are stamped; records without an ID are dropped.
     */
    @Test
    public void oldRecordsAreMigrated() {
        JieRailTicket old = ticket("TRA", "1111111", "A123456789", TOMORROW, null);
        // An empty orderTime and, below, an empty person ID stand for records stored before those
        // fields were kept.
        old.orderTime = "";
        JieRailTicket noId = ticket("TRA", "2222222", "", TOMORROW, null);
        JieLocalData store = new JieLocalData("TRATicket.data");
        // Writes straight to the store, bypassing JieRailTicketDAO, so the migration runs on the
        // next getTicketList.
        store.insert(old);
        store.insert(noId);
        assertEquals(1, JieRailTicketDAO.getTicketList("TRA").size());
        JieRailTicket migrated = JieRailTicketDAO.getTicketList("TRA").get(0);
        assertEquals("1111111", migrated.code);
        assertFalse(migrated.orderTime.isEmpty());
        // Migration stamps the order time only; the outbound train serialises to the same JSON as
        // before.
        assertEquals(JieObjectTools.objectToJSON(old.getGoTrain()), JieObjectTools.objectToJSON(migrated.getGoTrain()));
    }
}
