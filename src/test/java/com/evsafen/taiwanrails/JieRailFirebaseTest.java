/*
 * Exercises the JieFirebase wrapper against the stub server that setUp starts, with each call
 * answering into an Answers recorder. A test reads the recorder only after idle() has run the
 * queued callbacks. The tests cover sign-in, writing a Place and reading it back as a map and as a
 * class, a server time write, an absent path, a live listener that stops after removeSynchronize,
 * a radius search, and a remote config value that closes TRA booking at launch.
 * enableOrderTicketTRA is static, so tearDown sets it back to 1 after every test.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evsafen.gms.util.JieFirebase;
import com.evsafen.jierail.activity.JieRailBookingActivity;
import com.evsafen.jierail.data.TRA.JieRailOrderTRADAO;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieMap;
import com.evsafen.ui.util.JiePassObject;
import com.google.firebase.auth.FirebaseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JieRailFirebaseTest {

    /**
     * A place as the app's value objects look.
     */
    public static class Place {
        /**
         * Public fields let the wrapper map a stored node onto Place by field name, as get and
         * getNearby do when given Place.class.
         */
        public String name = "";
        public double lat;
        public double lng;
    }

    /**
     * Records what a call answers.
     */
    static class Answers extends JieResponse {
        /**
         * Answers are kept in arrival order, so a listener's second answer sits at index 1; a
         * failure's error string can be null, as the absent-path case shows.
         */
        final List<Object> successes = new ArrayList<>();
        final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(Object data, JiePassObject passObject) {
            successes.add(data);
        }

        @Override
        public void onFailure(String error, JiePassObject passObject) {
            failures.add(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        JieTestTools.startStubServer();
    }

    @After
    public void tearDown() {
        // Resets the static booking switch that remoteConfigClosesBookingForOlderVersions raises
        // to 189, so a closed booking state cannot leak into a later test.
        JieRailOrderTRADAO.enableOrderTicketTRA = 1;
    }

    private static Place place(String name, double lat, double lng) {
        Place place = new Place();
        place.name = name;
        place.lat = lat;
        place.lng = lng;
        return place;
    }

    @Test
    public void loginSignsInTheAccount() {
        Answers answers = new Answers();
        JieFirebase.login(answers);
        idle();
        assertEquals(1, answers.successes.size());
        // Under the stub the single success carries a FirebaseUser whose uid is 32 characters
        // long.
        assertEquals(32, ((FirebaseUser) answers.successes.get(0)).getUid().length());
    }

    @Test
    public void updateThenGetBackAMapAClassAndTheTime() {
        Answers written = new Answers();
        // The success of update carries the written node as a JieMap.
        JieFirebase.update("test/stations/taipei", place("臺北車站", 25.0478, 121.517), written);
        idle();
        JieMap map = (JieMap) written.successes.get(0);
        assertEquals("臺北車站", map.get("name"));
        // GeoFire's fields are written beside a value with lat and lng.
        assertEquals(25.0478, (Double) ((List<?>) map.get("l")).get(0), 1e-9);
        // "g" is the geohash field GeoFire stores for this point, next to "l" holding [lat, lng].
        assertEquals("wsqqmpvfp2", map.get("g"));

        Answers read = new Answers();
        // Passing Place.class maps the node onto a Place, so lng 121.517 comes back as a double
        // field.
        JieFirebase.get("test/stations/taipei", Place.class, read);
        idle();
        assertEquals(121.517, ((Place) read.successes.get(0)).lng, 1e-9);

        Answers time = new Answers();
        // Taken before the write, so the stored server time can only be equal or later.
        long before = System.currentTimeMillis();
        JieFirebase.updateTime("test/time", time);
        idle();
        assertTrue(((Number) time.successes.get(0)).longValue() >= before);

        Answers missing = new Answers();
        // Without a class, an absent path gives one failure whose error is null, not a success
        // with null data.
        JieFirebase.get("test/none", missing);
        idle();
        assertEquals(1, missing.failures.size());
        assertNull(missing.failures.get(0));
    }

    @Test
    public void synchronizedListenerSeesWritesUntilRemoved() {
        Answers listening = new Answers();
        // Seeds count = 1 so the listener's first answer is the current value.
        JieFirebase.update("test/room/count", 1, new Answers());
        idle();
        // The final true keeps the listener attached and the null class yields a JieMap. The first
        // read is success 0, and the write of 2 below is success 1.
        JieFirebase.get("test/room", null, listening, true);
        idle();
        JieFirebase.update("test/room/count", 2, new Answers());
        idle();
        assertEquals(2, listening.successes.size());
        // Read through Number because the stored number need not come back as the type that was
        // written.
        assertEquals(2.0, ((Number) ((JieMap) listening.successes.get(1)).get("count")).doubleValue(), 0);

        // After removeSynchronize the write of 3 adds no answer, so the count stays at 2.
        JieFirebase.removeSynchronize("test/room");
        JieFirebase.update("test/room/count", 3, new Answers());
        idle();
        assertEquals(2, listening.successes.size());
    }

    @Test
    public void nearbyFindsTheNodesInsideTheRadius() {
        JieFirebase.update("test/places/taipei", place("臺北車站", 25.0478, 121.5170), new Answers());
        JieFirebase.update("test/places/kaohsiung", place("高雄車站", 22.6395, 120.3023), new Answers());
        idle();
        Answers nearby = new Answers();
        // The centre lies about 5 km from the Taipei node and about 300 km from the Kaohsiung
        // node, so a radius of 10 keeps only Taipei.
        JieFirebase.getNearby("test/places", 25.0330, 121.5654, 10, Place.class, nearby);
        idle();
        List<?> places = (List<?>) nearby.successes.get(0);
        assertEquals(1, places.size());
        assertEquals("臺北車站", ((Place) places.get(0)).name);
        // Every match comes inside a single success holding a list, not as one answer per node.
        assertEquals(1, nearby.successes.size());
    }

    /**
     * A config that raises enableOrderTicketTRA above this version closes TRA booking.
     */
    @Test
    public void remoteConfigClosesBookingForOlderVersions() throws Exception {
        HashMap<String, Object> config = new HashMap<>();
        // The value is written before MainActivity launches, because setup reads the config into
        // JieRailOrderTRADAO.enableOrderTicketTRA.
        config.put("enableOrderTicketTRA", 189);
        JieFirebase.update("config", config, new Answers());
        idle();
        try {
            org.robolectric.Robolectric.buildActivity(com.evsafen.taiwanrails.activity.MainActivity.class).setup();
            idle();
            assertEquals(189, JieRailOrderTRADAO.enableOrderTicketTRA);
            // Opening TRA booking with the raised value shows the 暫時不開放訂票 dialog, and its negative
            // button finishes the booking screen.
            JieRailBookingActivity booking = JieRailBookingTest.openBooking("TRA", "臺北", "臺中", 0).get();
            assertTrue(JieTestTools.dialogText().startsWith("暫時不開放訂票"));
            JieTestTools.pressButton(android.app.AlertDialog.BUTTON_NEGATIVE);
            assertTrue(booking.isFinishing());
        } finally {
            // Runs even when an assertion fails, so later launches read 1 from the stored config
            // again.
            config.put("enableOrderTicketTRA", 1);
            JieFirebase.update("config", config, new Answers());
            idle();
        }
    }
}
