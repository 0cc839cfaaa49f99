/*
 * Robolectric tests drive rail booking from a route's train list through the booking form into the
 * order screen, whose WebView is fed stub pages through JieTestTools. Each test replays the site's
 * pages in order: navigate sets the page, answerHtml replies to the screen's HTML read, and answer
 * replies to the script the screen injected. The screen reacts to each reply in turn, so
 * reordering these calls breaks the flow. Results are read back through the DAOs over local data
 * files, which setUp clears before every test. Helpers such as train and openBooking are also
 * called from other test classes.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.evsafen.jierail.activity.JieRailBookingActivity;
import com.evsafen.jierail.activity.JieRailOrderActivity;
import com.evsafen.jierail.activity.JieRailTicketActivity;
import com.evsafen.jierail.activity.JieRailTrainActivity;
import com.evsafen.jierail.data.JieRailStationDAO;
import com.evsafen.jierail.data.JieRailTicketDAO;
import com.evsafen.jierail.data.JieRailUserDAO;
import com.evsafen.jierail.vo.JieRailOrder;
import com.evsafen.jierail.vo.JieRailTicket;
import com.evsafen.jierail.vo.JieRailTrain;
import com.evsafen.jierail.vo.JieRailUser;
import com.evsafen.taiwanrails.activity.MainActivity;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JieRailBookingTest {

    /**
     * Computed once when the class loads, in the same yyyy/MM/dd form the train dates and the THSR
     * payment deadline use.
     */
    private static final String TOMORROW = JieDateTools.getDateFromToday(1, "yyyy/MM/dd");
    /**
     * A minimal query page carrying the ids and names the fill script targets, plus a hidden error
     * paragraph and the submit button. Tests answer it twice in a row: once for the first HTML
     * read and once for the read after the fill script has run.
     */
    static final String TRA_FORM = "<html><body><form><input id=\"startStation\"><input id=\"endStation\"><input id=\"rideDate_1\">"
            + "<input id=\"ticketOrderParamList0.trainNoList0\"><input id=\"pid\"><select id=\"normQty\"><option>0</option><option>1</option></select>"
            + "<input type=\"radio\" name=\"pref_seat\"><input type=\"radio\" name=\"pref_seat\">"
            + "<p class=\"error-danger small pam errTag\" style=\"display: none\"><span>請輸入正確資料</span></p>"
            + "<button class=\"btn btn-embossed btn-primary btn-block\">訂票</button></form></body></html>";
    /**
     * Tests append page paths to these prefixes to step through the booking sites.
     */
    static final String TRA = "https://tip.railway.gov.tw/tra-tip-web/tip/tip001/tip123/";
    static final String THSR = "https://irs.thsrc.com.tw/IMINT/?wicket:interface=";

    /**
     * Clearing the user and ticket files makes every DAO list start empty, so get(0) and size
     * checks see only what the current test saved.
     */
    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
        new JieLocalData("user.data").clear();
        new JieLocalData("TRATicket.data").clear();
        new JieLocalData("THSRTicket.data").clear();
    }

    /**
     * The booking form of the first bookable train of the route, from its row menu.
     */
    static ActivityController<JieRailBookingActivity> openBooking(String queryType, String from, String to, int menuItem) throws Exception {
        // Opens the route list, taps the first 按此訂票 row and picks a menu entry. In these tests
        // entry 0 gives a one-way form, 1 a round trip, and 2 the discount count screens.
        ActivityController<JieRailTrainActivity> trains = JieRailTrainDetailTest.openTrainList(queryType, from, to);
        click(trains.get(), "按此訂票");
        pickItem(menuItem);
        return startNext(trains);
    }

    /**
     * Fills a THSR form with an ID and a phone, goes on, and answers the remember-ID question
     * (BUTTON_POSITIVE remembers).
     */
    static void fillThsrForm(Activity booking, int rememberButton) {
        // The two values are typed into the fields whose hints carry these texts; both pass the
        // form's checks.
        type(booking, "請輸入身分證字號", "A123456789");
        type(booking, "請輸入手機號碼", "0912345678");
        click(booking, "下一步");
        // After 下一步 a dialog asks whether to keep the ID. The positive answer saves it through
        // JieRailUserDAO, as traBookingStoresTheTicket asserts; the negative answer leaves the
        // list empty.
        pressButton(rememberButton);
    }

    /**
     * The order screen with its booking page asked for.
     */
    static ActivityController<JieRailOrderActivity> next(ActivityController<? extends Activity> form) throws Exception {
        // idle lets the new order screen load its first page, so getLastLoadedUrl already holds
        // the entry address when the caller checks it.
        ActivityController<JieRailOrderActivity> order = startNext(form);
        JieTestTools.idle();
        return order;
    }

    @Test
    public void traBookingStoresTheTicket() throws Exception {
        ActivityController<JieRailBookingActivity> booking = openBooking("TRA", "臺北", "臺中", 0);
        assertTrue(hasText(booking.get(), "訂票張數"));
        // The ID is typed in lower case; the assertion below shows the form saves it upper-cased,
        // as A123456789.
        type(booking.get(), "請輸入身分證字號", "a123456789");
        click(booking.get(), "下一步");
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("A123456789", JieRailUserDAO.getUserList().get(0).personId);

        ActivityController<JieRailOrderActivity> order = next(booking);
        WebView webView = JieTestTools.webView(order.get());
        assertEquals(TRA + "query", shadowOf(webView).getLastLoadedUrl());
        // The screen reads the page's HTML by script. Answering with the form makes it send one
        // batch of field assignments, which lastJavaScript captures.
        navigate(webView, TRA + "query");
        answerHtml(webView, TRA_FORM);
        String batch = JieTestTools.lastJavaScript(webView);
        assertTrue(batch.contains("document.getElementById(\"startStation\").value=\"1000\";"));
        assertTrue(batch.contains("document.getElementById(\"ticketOrderParamList0.trainNoList0\").value=\"111\";"));
        assertTrue(batch.contains("document.getElementById(\"pid\").value=\"A123456789\";"));
        // The batch's result is answered true. The second form reply stands for the page after the
        // fill, with its error paragraph still hidden.
        answer(webView, "true");
        answerHtml(webView, TRA_FORM);

        navigate(webView, TRA + "selectTrain");
        // The trip row carries 111, the code of the train chosen from the list.
        answerHtml(webView, "<table><tr class=\"trip-column\"><td>111</td></tr></table>");
        answer(webView, "true");
        navigate(webView, TRA + "confirm");
        answerHtml(webView, "<div id=\"wrapper\"></div><div class=\"col-xs-12 mvl\"><img src=\"captcha.jpg\"><button class=\"btn btn-embossed btn-primary btn-block\">確認</button></div><div id=\"footer\"></div>");
        answer(webView, "true");
        // The person solves the captcha in the page; its check loads /userverify.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "https://tip.railway.gov.tw/tra-tip-web/captcha/userverify?answer=1");
        JieTestTools.idle();
        answer(webView, "true");
        // Once the captcha check URL is seen, a placeholder ticket coded 線上訂票紀錄 is stored before
        // the result page arrives.
        assertEquals("線上訂票紀錄", JieRailTicketDAO.getTicketList("TRA").get(0).code);

        navigate(webView, TRA + "booking/info");
        // The info page supplies the code from the strong element, the pay-by time from the red
        // span and the seat from the col-8 cell.
        answerHtml(webView, "<div><h3>訂票成功！<p>請於 <span class=\"red\">2026/12/20 23:59</span> 前付款取票</p></h3>"
                + "<div>訂票代碼：<strong>1234567</strong></div><div class=\"col col-4\">座位</div><div class=\"col col-8\">5車12號</div></div>");
        JieRailTicket ticket = JieRailTicketDAO.getTicketList("TRA").get(0);
        assertEquals("1234567", ticket.code);
        assertTrue(ticket.tips.contains("5車12號"));
        // A size of one shows the placeholder was overwritten by the real ticket rather than
        // joined by a second entry.
        assertEquals(1, JieRailTicketDAO.getTicketList("TRA").size());
        assertTrue(JieTestTools.dialogText().contains("已幫您訂到車票。"));
        // The negative button of the success dialog opens the ticket list screen.
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(JieRailTicketActivity.class.getName(), shadowOf(order.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thsrBookingStoresTheTicket() throws Exception {
        ActivityController<JieRailBookingActivity> booking = openBooking("THSR", "臺北", "臺中", 0);
        // Declining to remember the ID leaves no saved user, which the next assertion checks.
        fillThsrForm(booking.get(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(JieRailUserDAO.getUserList().isEmpty());

        ActivityController<JieRailOrderActivity> order = next(booking);
        WebView webView = JieTestTools.webView(order.get());
        String entry = "https://irs.thsrc.com.tw/IMINT?locale=tw";
        assertEquals(entry, shadowOf(webView).getLastLoadedUrl());
        navigate(webView, entry);
        answerHtml(webView, "<form><input type=\"checkbox\" name=\"confirm\"><select name=\"selectStartStation\"></select><select name=\"selectDestinationStation\"></select>"
                + "<input id=\"bookingMethod_1\" type=\"radio\"><input name=\"toTimeInputField\"><input name=\"toTrainIDInputField\">"
                + "<select name=\"ticketPanel:rows:0:ticketAmount\"></select><select name=\"ticketPanel:rows:1:ticketAmount\"></select>"
                + "<select name=\"ticketPanel:rows:2:ticketAmount\"></select><select name=\"ticketPanel:rows:3:ticketAmount\"></select>"
                + "<div class=\"wrap\"></div><img id=\"BookingS1Form_homeCaptcha_passCode\" src=\"captcha.jpg\"><input name=\"homeCaptcha:securityCode\"><input id=\"SubmitButton\" type=\"submit\"></form>");
        String batch = JieTestTools.lastJavaScript(webView);
        // THSR fields are found by name and the first match, [0], is set. The values are the
        // form's station and train codes.
        assertTrue(batch.contains("document.getElementsByName(\"selectStartStation\")[0].value=\"2\";"));
        assertTrue(batch.contains("document.getElementsByName(\"toTrainIDInputField\")[0].value=\"0803\";"));
        answer(webView, "true");

        // The captcha is typed into a native field on the order screen. Sending it injects the
        // typed value into the page, as the next assertion checks.
        type(order.get(), "請輸入下方驗證碼", "5678");
        click(order.get(), "送出訂票");
        assertTrue(JieTestTools.lastJavaScript(webView).contains("value=\"5678\";"));
        answer(webView, "true");

        navigate(webView, THSR + ":1:BookingS1Form::IFormSubmitListener");
        // The page title marks the price step. Its fare cells (span 700*1, price 700) come back in
        // the dialog as 全票：700元 x 1張, one full fare of 700.
        answerHtml(webView, "<html><head><title>台灣高鐵網路訂位 &gt; 取票資訊</title></head><body><table><tr><td id=\"InfoArrival0\">07:32</td>"
                + "<td><span>700*1</span></td><td></td><td price=\"700\">700</td></tr></table><input id=\"idNumber\"><input id=\"mobileInputRadio\" type=\"radio\">"
                + "<input id=\"mobilePhone\"><input type=\"checkbox\" name=\"agree\"><input id=\"isSubmit\" type=\"submit\"></body></html>");
        assertTrue(JieTestTools.dialogText().contains("全票：700元 x 1張"));
        // Confirming the fare makes the screen fill the page's phone field with the number typed
        // on the form.
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(JieTestTools.lastJavaScript(webView).contains("document.getElementById(\"mobilePhone\").value=\"0912345678\";"));
        answer(webView, "true");

        navigate(webView, THSR + ":2:BookingS3Form::IFormSubmitListener");
        // On the completion page the code sits in the nested content_key span and the seat in the
        // setTrainPrice0 row; TOMORROW serves as the payment deadline.
        answerHtml(webView, "<html><head><title>台灣高鐵網路訂位 &gt; 完成訂位</title></head><body><p>訂位代號<span class=\"content_key\"><span>08123456</span></span></p>"
                + "<p><span>付款期限：</span><span>" + TOMORROW + "</span></p><table><tr id=\"setTrainPrice0\"><td>6車10A</td></tr></table></body></html>");
        JieRailTicket ticket = JieRailTicketDAO.getTicketList("THSR").get(0);
        assertEquals("08123456", ticket.code);
        assertTrue(ticket.tips.contains("6車10A"));
        assertTrue(JieTestTools.dialogText().contains("已幫您訂到車票。"));
    }

    /**
     * Taps the picker of the input row titled with the text.
     */
    static void pickFor(Activity activity, String title) {
        // Only an exact match counts, so texts that merely contain the title are skipped. From the
        // match it climbs parents to the row layout and taps that row's input button. It assumes
        // such an ancestor exists.
        for (android.widget.TextView textView : JieTestTools.findTexts(activity.getWindow().getDecorView(), title)) {
            if (!textView.getText().toString().equals(title)) continue;
            android.view.View row = textView;
            while (row.getId() != com.evsafen.ui.R.id.itemLayout) row = (android.view.View) row.getParent();
            row.findViewById(com.evsafen.ui.R.id.inputButton).performClick();
            JieTestTools.idle();
            return;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds a bare train for tests. The type is 自強號 for TRA and 標準座 for any other query type.
     */
    static JieRailTrain train(String queryType, String code, String date, String departure, String arrival) {
        JieRailTrain train = new JieRailTrain();
        train.queryType = queryType;
        train.code = code;
        train.date = date;
        train.departureTime = departure;
        train.arrivalTime = arrival;
        train.type = queryType.equals("TRA") ? "自強號" : "標準座";
        return train;
    }

    /**
     * Opens the screen from the home screen with the pass values.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, Object... values) throws Exception {
        // The home screen is fully set up before openActivity runs. The values go to the target
        // screen in the given order, and startNext returns the screen it started.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().openActivity(cls, values);
        return startNext(home);
    }

    @Test
    public void formChecksIdPhoneAndReturnTrain() throws Exception {
        ActivityController<JieRailBookingActivity> booking = openBooking("THSR", "臺北", "臺中", 0);
        Activity activity = booking.get();
        click(activity, "下一步");
        assertTrue(hasText(activity, "請輸入身分證字號"));
        // An ID starting with a digit is refused. In the next step a phone starting with 08 is
        // refused, and no screen is started.
        type(activity, "請輸入身分證字號", "1123456789");
        click(activity, "下一步");
        assertTrue(hasText(activity, "身分證字號輸入錯誤"));
        type(activity, "請輸入身分證字號", "A123456789");
        type(activity, "請輸入手機號碼", "0812345678");
        click(activity, "下一步");
        assertTrue(hasText(activity, "手機號碼輸入錯誤"));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // A return train leaving before the outbound one arrives is refused and cleared; the
        // redrawn form keeps the typed ID and phone.
        JieRailTrain goTrain = train("THSR", "0803", TOMORROW, "06:35", "08:45");
        // The outbound train arrives at 08:45 and return train 0806 leaves at 08:30, so the check
        // after 下一步 reports 返程車次設定錯誤.
        ActivityController<JieRailBookingActivity> roundTrip = open(JieRailBookingActivity.class, "訂來回車票", goTrain,
                JieRailStationDAO.getStationByName("THSR", "臺北"), JieRailStationDAO.getStationByName("THSR", "臺中"), train("THSR", "0806", TOMORROW, "08:30", "10:40"));
        type(roundTrip.get(), "請輸入身分證字號", "A123456789");
        type(roundTrip.get(), "請輸入手機號碼", "0912345678");
        click(roundTrip.get(), "下一步");
        assertTrue(JieTestTools.dialogText().contains("返程車次設定錯誤"));
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(hasText(roundTrip.get(), "A123456789"));
        assertTrue(hasText(roundTrip.get(), "0912345678"));
        // The refused return train was cleared, so a second tap asks for one instead of repeating
        // the time error.
        click(roundTrip.get(), "下一步");
        assertTrue(hasText(roundTrip.get(), "請先選擇返程車次"));
    }

    /**
     * A saved ID typed with a new phone updates that user's phone, not the first saved user's.
     */
    @Test
    public void savedIdWithNewPhoneUpdatesThatUser() throws Exception {
        // B is inserted before A. The form then shows A12****789 as its default, the one saved
        // last.
        JieRailUser second = new JieRailUser();
        second.personId = "B223456789";
        second.phoneNumber = "0900000002";
        JieRailUserDAO.insertUser(second);
        JieRailUser first = new JieRailUser();
        first.personId = "A123456789";
        first.phoneNumber = "0900000001";
        JieRailUserDAO.insertUser(first);

        ActivityController<JieRailBookingActivity> booking = openBooking("THSR", "臺北", "臺中", 0);
        click(booking.get(), "A12****789");
        pickItem(1);
        type(booking.get(), "請輸入身分證字號", "B223456789");
        type(booking.get(), "請輸入手機號碼", "0911111111");
        click(booking.get(), "下一步");
        // The message masks the ID to its first three and last three characters, B22****789.
        assertTrue(hasText(booking.get(), "已更新『B22****789』的手機號碼"));
        for (JieRailUser user : JieRailUserDAO.getUserList()) {
            // Each saved user is checked: only B's phone becomes 0911111111, and A keeps
            // 0900000001.
            assertEquals(user.personId, user.personId.startsWith("B") ? "0911111111" : "0900000001", user.phoneNumber);
        }
    }

    /**
     * The discount count screen caps the total and the ID screen checks each love/senior ID.
     */
    @Test
    public void discountTicketsCheckCountsAndIds() throws Exception {
        ActivityController<JieRailBookingActivity> booking = openBooking("THSR", "臺北", "臺中", 2);
        // Remembered, so the next screens pass the ID check without asking again.
        fillThsrForm(booking.get(), AlertDialog.BUTTON_POSITIVE);
        ActivityController<Activity> count = startNext(booking);
        Activity activity = count.get();
        pickFor(activity, "全票");
        // Items 6 and 5 give 全票 and 孩童票 a combined count past the ten-ticket cap named in the
        // message. Resetting 孩童票 with item 0 and adding one 愛心票 lets the form go on.
        pickItem(6);
        pickFor(activity, "孩童票");
        pickItem(5);
        click(activity, "下一步");
        assertTrue(hasText(activity, "購票張數超過10張上限，請減少張數。"));
        pickFor(activity, "孩童票");
        pickItem(0);
        pickFor(activity, "愛心票");
        pickItem(1);
        click(activity, "下一步");

        Activity ids = startNext(count).get();
        type(ids, "請輸入身分證字號", "123");
        click(ids, "下一步");
        // The error names the ticket category and the passenger's place in it, here the first 愛心票
        // passenger.
        assertTrue(hasText(ids, "身分證字號輸入錯誤(愛心票乘客1)"));
        type(ids, "請輸入身分證字號", "C123456789");
        click(ids, "下一步");
        assertEquals(JieRailOrderActivity.class.getName(), shadowOf(ids).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * statusCode 0 offers a retry that reloads the booking page; a failed return leg (4) also
     * offers the booking records.
     */
    @Test
    public void failedOrdersOfferRetryAndRecords() throws Exception {
        // A one-way TRA order is built directly, so the order screen opens without going through
        // the form.
        JieRailOrder order = new JieRailOrder("訂單程車票", JieRailStationDAO.getStationByName("TRA", "臺北"), JieRailStationDAO.getStationByName("TRA", "臺中"),
                train("TRA", "111", TOMORROW, "06:35", "08:45"), null, "A123456789", "", 1, 0);
        ActivityController<JieRailOrderActivity> screen = open(JieRailOrderActivity.class, order);
        JieTestTools.idle();
        WebView webView = JieTestTools.webView(screen.get());
        navigate(webView, TRA + "selectTrain");
        // A text-danger span saying 已無座位 is reported as 目前沒有座位 under 訂票失敗.
        answerHtml(webView, "<p><span class=\"text-danger\">已無座位</span></p>");
        assertEquals("訂票失敗\n目前沒有座位", JieTestTools.dialogText());
        // Loading a blank page first proves that the retry button itself reloads the query page;
        // the last URL would otherwise still be the earlier one.
        webView.loadUrl("about:blank");
        pressButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(TRA + "query", shadowOf(webView).getLastLoadedUrl());
        assertFalse(screen.get().isFinishing());

        // A form sent back with the ticket-limit text and the red banner reports once, the limit.
        screen = open(JieRailOrderActivity.class, order);
        JieTestTools.idle();
        webView = JieTestTools.webView(screen.get());
        navigate(webView, TRA + "query");
        answerHtml(webView, TRA_FORM);
        answer(webView, "true");
        answerHtml(webView, TRA_FORM);
        navigate(webView, TRA + "query");
        answerHtml(webView, "<p>超過每人乘車日允許訂票張數</p><!-- 錯誤提示 (紅色提醒) --><p><span>請重新輸入</span></p>" + TRA_FORM);
        // assertEquals on the whole dialog text shows only the limit message was reported, not a
        // second one from the banner.
        assertEquals("訂票失敗\n超過每人乘車日允許訂票張數", JieTestTools.dialogText());

        // The same order object is reused, so this change only affects the screen opened next. It
        // adds a 開啟訂票紀錄 button beside 再試一次.
        order.orderGoBack = 1;
        screen = open(JieRailOrderActivity.class, order);
        JieTestTools.idle();
        webView = JieTestTools.webView(screen.get());
        navigate(webView, TRA + "selectTrain");
        answerHtml(webView, "<p><span class=\"text-danger\">已無座位</span></p>");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("開啟訂票紀錄", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("再試一次", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(JieRailTicketActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A round trip picks its return date, time and train through the selector and the return
     * train list.
     */
    @Test
    public void roundTripPicksItsReturnTrain() throws Exception {
        ActivityController<JieRailBookingActivity> booking = openBooking("TRA", "臺北", "臺中", 1);
        // Tapping the return-train row opens a date list, then a time list, then a train list.
        // Each is started and finished in turn before the next startNext.
        click(booking.get(), "返程車次 ► ");
        ActivityController<Activity> dates = startNext(booking);
        click(dates.get(), TOMORROW);
        JieTestTools.returnTo(booking);
        ActivityController<Activity> times = startNext(booking);
        click(times.get(), "13:00");
        JieTestTools.returnTo(booking);
        ActivityController<JieRailTrainActivity> trains = startNext(booking);
        JieTestTools.waitFor(() -> hasText(trains.get(), "目前查詢："));
        // The return list swaps the route, so the title runs 臺中 → 臺北.
        assertEquals("臺中 → 臺北", trains.get().getActionBar().getTitle().toString());
        click(trains.get(), "按此訂票");
        // Choosing a train closes the list and writes its code and type into the form's return
        // row.
        assertTrue(trains.get().isFinishing());
        JieTestTools.returnTo(booking);
        assertTrue(hasText(booking.get(), "返程車次 ► 114次 普悠瑪"));

        type(booking.get(), "請輸入身分證字號", "A123456789");
        click(booking.get(), "下一步");
        pressButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(JieRailOrderActivity.class.getName(), shadowOf(booking.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The saved IDs open in their own list, where one is chosen for the form or deleted.
     */
    @Test
    public void savedIdsAreChosenAndDeleted() throws Exception {
        // The two users are saved without phones; A is inserted last.
        for (String id : new String[]{"B223456789", "A123456789"}) {
            JieRailUser user = new JieRailUser();
            user.personId = id;
            JieRailUserDAO.insertUser(user);
        }
        ActivityController<JieRailBookingActivity> booking = openBooking("TRA", "臺北", "臺中", 0);
        pickFor(booking.get(), "身分證字號");
        pickItem(0);
        ActivityController<Activity> users = startNext(booking);
        assertTrue(hasText(users.get(), "預設號碼"));
        click(users.get(), "B22****789");
        // Choosing B from the list moves it to the front of the saved list and puts it into the
        // form.
        assertEquals("B223456789", JieRailUserDAO.getUserList().get(0).personId);
        JieTestTools.returnTo(booking);
        assertTrue(hasText(booking.get(), "B22****789"));

        pickFor(booking.get(), "身分證字號");
        pickItem(0);
        users = startNext(booking);
        // Menu item 1 switches the list so that a row tap leads to deletion.
        assertTrue(shadowOf(users.get()).clickMenuItem(1));
        click(users.get(), "A12****789");
        // The last 刪除號碼 text on screen is clicked. The remaining count of one and the 已刪除 message
        // confirm a single deletion.
        JieTestTools.click(users.get(), "刪除號碼", JieTestTools.findTexts(users.get().getWindow().getDecorView(), "刪除號碼").size() - 1);
        assertEquals(1, JieRailUserDAO.getUserList().size());
        assertTrue(hasText(users.get(), "已刪除『A12****789』"));
    }
}
