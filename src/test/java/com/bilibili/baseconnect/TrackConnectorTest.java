/*
 * Robolectric tests that drive BaseSDKConnectManager's tracking and risk-collector calls, then
 * read back what the collector's server received through GET requests on its control paths.
 * startTrack runs before each test: it sets what the server accepts and answers, inits tracking,
 * sends the switch config and waits for a new "init" log. Logs are matched by kvs.event_id and a
 * row's upload state is read through getBeanInfo. Counts are taken before acting, so entries left
 * by earlier tests never satisfy a wait.
 */
package com.bilibili.baseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.base.track.Track;
import com.base.track.storage.presistent.RemoteSDKConfig;
import com.base.track.storage.presistent.config.PersistentLoader;
import com.obratix.android.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrackConnectorTest {

    private static final String APP_ID = "2024";
    private final BaseSDKConnectManager connector = BaseSDKConnectManager.getInstance();
    private Activity activity;

    /** Starts Track the way the SDK does: initTrack, then the switch config with an Activity; waits for its "init" event. */
    @Before
    public void startTrack() throws Exception {
        StandInServer.start();
        // Uploads are accepted again, so no test starts with the refusal that the retry test turns
        // on.
        standIn("/stand-in/track/refuse?on=0");
        // interval 2 and maxinterval 4 set the clock steps in
        // failedUploadLeavesTheRowForTheNextReport, and configReplyLandsInTheSdksConfig still
        // expects interval "2".
        standIn("/stand-in/track/config?batchCount=7&interval=2&maxinterval=4&logEnable=true");
        // Counted first, so the wait below needs an init log sent by this setup and not one from
        // an earlier test.
        int inits = logs("init").length();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        connector.initTrack(false, activity.getApplication(), "1", "buvid-t", APP_ID, "udid-t", "server-1",
                "channel-1", "merchant-1", "sdk-type", "1.2.3", false);
        // the gate opens when a random 1..100 is below androidPercent
        connector.setTrackConfig(activity, "{\"baseCmptConfigNew\":{\"fingerprint\":\"0\",\"trackData\":"
                + "\"{\\\"logState\\\":\\\"1\\\",\\\"androidPercent\\\":101,\\\"strategy\\\":[]}\"}}");
        await(() -> logs("init").length() > inits);
    }

    @Test
    public void eventReachesTheCollectorAndItsRowIsMarkedUploaded() throws Exception {
        JSONObject init = logs("init").getJSONObject(0).getJSONObject("kvs");
        assertEquals("2", init.getString("event_type"));
        assertEquals(activity.getPackageName(), init.getString("pkg_name"));

        connector.trackLogin("u-42");
        Map<String, Object> params = new HashMap<>();
        params.put("productId", "p1");
        params.put("amount", 6);
        // The first argument true forces the report at once, unlike the unforced call in the retry
        // test.
        connector.reportCustomEvent(true, "", "track_test_pay", "", "1", params);
        await(() -> logs("track_test_pay").length() > 0);
        JSONObject kvs = logs("track_test_pay").getJSONObject(0).getJSONObject("kvs");
        assertEquals("u-42", kvs.getString("uid"));
        assertEquals(APP_ID, kvs.getString("game_id"));
        assertEquals("5", kvs.getString("event_type"));
        assertEquals(Build.BRAND, kvs.getString("brand"));
        // extensions arrives as a JSON string inside kvs and has to be parsed again; amount keeps
        // its numeric value 6.
        JSONObject extensions = new JSONObject(kvs.getString("extensions"));
        assertEquals("p1", extensions.getString("productId"));
        assertEquals(6, extensions.getInt("amount"));
        // The log reaching the server and the local row's Uploaded flag are checked separately;
        // this waits for the flag.
        await(() -> uploaded("track_test_pay"));
    }

    @Test
    public void configReplyLandsInTheSdksConfig() throws Exception {
        // This reply has no interval, yet the test still expects the "2" that setUp's reply gave.
        standIn("/stand-in/track/config?batchCount=8&localMaxCount=5000");
        connector.setTrackConfig(activity, "{\"baseCmptConfigNew\":{\"trackData\":"
                + "\"{\\\"logState\\\":\\\"1\\\",\\\"androidPercent\\\":101}\"}}");
        await(() -> "8".equals(Track.getTrackConfig().getBatch_count()));
        assertEquals("5000", Track.getTrackConfig().getLocal_max_count());
        assertEquals("2", Track.getTrackConfig().getInterval());
        JSONObject stored = new JSONObject(((RemoteSDKConfig) PersistentLoader.loadPersistent("TRACK_CONFIG")).get());
        assertEquals("8", stored.getString("batchCount"));
    }

    @Test
    public void fingerprintSwitchStartsTheRiskCollector() {
        connector.setTrackConfig(activity, "{\"baseCmptConfigNew\":{\"fingerprint\":\"1\",\"trackData\":"
                + "\"{\\\"logState\\\":\\\"1\\\",\\\"androidPercent\\\":101}\"}}");
        // Answered at once with no wait: action echoes the argument, udid comes from initTrack,
        // and cpu_count is the processor count as text.
        Map<String, Object> info = connector.getBsDeviceInfo("login");
        assertEquals("login", info.get("action"));
        assertEquals("udid-t", info.get("udid"));
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), info.get("cpu_count"));
    }

    @Test
    public void withTrackingOffTheRiskCollectorReportsTheLoggedInUser() {
        connector.setTrackConfig(activity, "{\"baseCmptConfigNew\":{\"fingerprint\":\"1\",\"trackData\":"
                + "\"{\\\"logState\\\":\\\"0\\\",\\\"strategy\\\":[]}\"}}");
        connector.trackLogin("u-risk");
        assertEquals("u-risk", connector.getBsDeviceInfo("login").get("uid"));
    }

    @Test
    public void configRequestCarriesItsValuesAsGiven() throws Exception {
        connector.initTrack(false, activity.getApplication(), "1", "buvid-t", APP_ID, "udid-t", "server-1",
                "channel-1", "merchant-1", "sdk-type", "1.2.3+45", false);
        connector.setTrackConfig(activity, "{\"baseCmptConfigNew\":{\"trackData\":"
                + "\"{\\\"logState\\\":\\\"1\\\",\\\"androidPercent\\\":101,\\\"strategy\\\":[]}\"}}");
        // Passes only once the server reports the literal "1.2.3+45" as sdk_ver; a plus that
        // arrived as a space would keep it waiting until the timeout.
        await(() -> "1.2.3+45".equals(new JSONObject(standIn("/stand-in/track/asked")).optString("sdk_ver")));
    }

    @Test
    public void failedUploadLeavesTheRowForTheNextReport() throws Exception {
        standIn("/stand-in/track/refuse?on=1");
        // Refusals are counted before the event, so the wait below needs one caused by this test.
        int refused = new JSONObject(standIn("/stand-in/track/refuse")).getInt("refused");
        // not forced: written for the batch report, which runs every "interval" (after a failure "maxinterval") seconds
        connector.reportCustomEvent(false, "", "track_test_retry", "", "1", new HashMap<String, String>());
        await(() -> {
            // Each poll moves the main looper's clock 4 seconds, the maxinterval, so the batch
            // timer fires even after a failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            return new JSONObject(standIn("/stand-in/track/refuse")).getInt("refused") > refused;
        });
        assertFalse(uploaded("track_test_retry"));

        standIn("/stand-in/track/refuse?on=0");
        // small steps: the next timer must not fire while a report is still on its way (it would send the row again)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return uploaded("track_test_retry");
        });
        // Exactly one log: the row was sent once after the refusal ended, and not again by a later
        // timer.
        assertEquals(1, logs("track_test_retry").length());
    }

    private boolean uploaded(String eventId) throws Exception {
        String bean = connector.getBeanInfo(activity, eventId);
        return bean != null && new JSONObject(bean).getBoolean("Uploaded");
    }

    /** The logs the collector kept for this event id, newest first. */
    private static JSONArray logs(String eventId) throws Exception {
        JSONArray all = new JSONArray(standIn("/stand-in/track/logs"));
        JSONArray found = new JSONArray();
        // Walking the server's list from its end is what makes the result newest first; optString
        // gives "" for logs without event_id, so they never match a non-empty id.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (eventId.equals(all.getJSONObject(i).getJSONObject("kvs").optString("event_id"))) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** A stand-in-only GET on the collector's host; the reply as text. */
    public static String standIn(String path) throws Exception {
        // No method is set, so this is a GET; getInputStream throws on an error status, which
        // fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://line1-log.tracker.example" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper (which delivers device info and failures) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails with "timed out" once 20 seconds pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only tasks already due on the main looper, without moving its clock; the
            // sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
