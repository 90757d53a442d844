/*
 * Exercises DcManager end to end against StandInServer. Each test makes a DcTestSupport (a new
 * player with a given record rate), calls init as a login would, then waits on the server's
 * request log. The tests cover the config request followed by signed heartbeats, and heartbeats
 * that still start after an error config. They also cover an exit event that opens
 * BSGameAntiIndulegnceActivity and stops heartbeats, upload of an earlier session's record file,
 * day totals carried into a later session, and failover from a dead host. tearDown turns the dead
 * flag off and ends the session so the next test starts clean.
 */
package com.obratix.android.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.data.sdk.utils.TimeRecorder;
import com.obratix.android.dc.activity.BSGameAntiIndulegnceActivity;
import com.obratix.android.utils.ResourceUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DcManagerTest {
    private static final String CONF = "/app/time/conf";
    private static final String HEARTBEAT = "/app/v2/time/heartbeat";
    private static final String UPLOAD = "/api/realtime_log/data_report_upload";

    private DcTestSupport dc;

    @After
    public void tearDown() {
        // Undoes the dead flag that aDeadFirstHostFailsOverToTheNextOne sets, before the session
        // is destroyed.
        DcTestSupport.standIn("/stand-in/data/dead?host=line3-realtime-api.gamedata.example&on=0");
        dc.destroy();
    }

    @Test
    public void initFetchesTheBusinessConfigThenSendsSignedHeartbeats() throws Exception {
        dc = new DcTestSupport(1);
        dc.init();
        // Heartbeats come after the config, so once one is logged the config request is logged
        // too.
        DcTestSupport.await("first heartbeat", () -> dc.requests(HEARTBEAT, true).length() > 0);

        JSONObject conf = dc.requests(CONF, true).getJSONObject(0);
        // "ok" is the server's verdict on the signature made with APP_KEY.
        assertEquals("ok", conf.getString("sign"));
        assertEquals("config", conf.getJSONObject("params").getString("action_name"));
        assertEquals("line3-realtime-api.gamedata.example", conf.getString("host"));
        JSONObject beat = dc.requests(HEARTBEAT, true).getJSONObject(0);
        assertEquals("ok", beat.getString("sign"));
        assertEquals("heartbeat", beat.getJSONObject("params").getString("action_name"));
        // Matches the rec_rate of 1 given to the constructor.
        assertEquals("1", beat.getJSONObject("params").getString("interval_time"));
        assertEquals(DcTestSupport.APP_ID, beat.getJSONObject("params").getString("app_id"));
        // The key signs the request but is never sent among its params.
        assertFalse(beat.getJSONObject("params").has("appkey"));
    }

    @Test
    public void aBusinessConfigAnsweredWithAnErrorCodeStillStartsTheHeartbeats() throws Exception {
        dc = new DcTestSupport(1);
        // Re-registers the app with another key after the constructor did, so the SDK's signature
        // fails and the config gets an error; heartbeats must start anyway.
        DcTestSupport.standIn("/stand-in/data/app?app_id=" + DcTestSupport.APP_ID + "&appkey=another-key&rec_rate=1");
        dc.init();
        DcTestSupport.await("first heartbeat", () -> dc.requests(HEARTBEAT, true).length() > 0);
        assertEquals("bad", dc.requests(CONF, true).getJSONObject(0).getString("sign"));
    }

    @Test
    public void anExitEventShowsItsNoticeStopsHeartbeatsAndItsButtonCallsTheDcCallback() throws Exception {
        dc = new DcTestSupport(1);
        // Queues an event for this player: action 2 with a view text whose %23 decodes to '#'; the
        // # marks do not appear in the text the screen shows.
        DcTestSupport.standIn("/stand-in/data/event?uid=" + dc.uid
                + "&action=2&view=You+played+%233+hours%23+today&sdk_type=3");
        dc.init();
        AtomicReference<Intent> started = new AtomicReference<>();
        // Polls started activities until the anti-addiction screen appears; any other started
        // activity is consumed and ignored.
        DcTestSupport.await("anti-addiction screen", () -> {
            Intent next = shadowOf(dc.app).getNextStartedActivity();
            if (next != null && BSGameAntiIndulegnceActivity.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            }
            return started.get() != null;
        });

        BSGameAntiIndulegnceActivity screen = Robolectric.buildActivity(BSGameAntiIndulegnceActivity.class,
                started.get()).setup().get();
        View themeOne = screen.findViewById(ResourceUtils.getResourceId(screen, "obratix_dc_themeone"));
        TextView text = screen.findViewById(ResourceUtils.getResourceId(screen, "obratix_dc_themeone_anti_firsttext"));
        assertEquals(View.VISIBLE, themeOne.getVisibility());
        assertEquals("You played 3 hours today", text.getText().toString());

        // Counted after the notice; with rec_rate 1, 2.5 seconds would add beats if they were
        // still running.
        int beats = dc.requests(HEARTBEAT, true).length();
        Thread.sleep(2500);
        assertEquals("no heartbeat after the limit", beats, dc.requests(HEARTBEAT, true).length());

        screen.findViewById(ResourceUtils.getResourceId(screen, "bagamesdk_dc_themeone_anti_submit")).performClick();
        // The submit button calls init's onComplete exactly once and finishes the screen.
        assertEquals(1, dc.completed.get());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRecordOfAnEarlierSessionIsUploadedAndItsFileRemoved() throws Exception {
        dc = new DcTestSupport(1);
        dc.init();
        // Record files start with data_, the app id and the uid; the part after the last
        // underscore is checked below as ctime.
        String prefix = "data_" + DcTestSupport.APP_ID + "_" + dc.uid;
        DcTestSupport.await("a record", () -> !TimeRecorder.listCacheFiles(dc.app, prefix).isEmpty());
        // Ending the session leaves the record file behind for the next session to find.
        dc.destroy();
        String file = TimeRecorder.listCacheFiles(dc.app, prefix).get(0);

        // Same uid, so the new session is the same player and picks up the old record.
        dc = new DcTestSupport(30, dc.uid);
        dc.init();
        DcTestSupport.await("the upload", () -> dc.requests(UPLOAD, true).length() > 0);
        JSONObject upload = dc.requests(UPLOAD, true).getJSONObject(0);
        assertEquals("ok", upload.getString("sign"));
        JSONObject record = upload.getJSONArray("records").getJSONObject(0);
        assertEquals(dc.uid, record.getString("uid"));
        assertEquals("1", record.getString("timeInterval"));
        // The upload's ctime equals the file name's suffix after the last underscore.
        assertEquals(file.substring(file.lastIndexOf('_') + 1), upload.getJSONObject("params").getString("ctime"));
        // The file goes after a successful upload, which can lag behind the request, so it is
        // awaited.
        DcTestSupport.await("the file removed", () -> !new File(file).exists());
    }

    @Test
    public void theDayTotalsOfAnEarlierSessionGoOutWithTheNextSessionsHeartbeats() throws Exception {
        dc = new DcTestSupport(1);
        dc.init();
        DcTestSupport.await("two heartbeats", () -> dc.requests(HEARTBEAT, true).length() >= 2);
        Thread.sleep(300); // their replies: destroy runs the main looper, which records them
        dc.destroy();
        // before counts the first session's heartbeats, including those whose replies were
        // recorded.
        int before = dc.requests(HEARTBEAT, true).length();

        dc = new DcTestSupport(1, dc.uid);
        dc.init();
        DcTestSupport.await("a heartbeat", () -> dc.requests(HEARTBEAT, true).length() > before);
        JSONObject params = dc.requests(HEARTBEAT, true).getJSONObject(before).getJSONObject("params");
        // With rec_rate 1, each earlier heartbeat adds one to every total, so all three equal
        // before.
        assertEquals(String.valueOf(before), params.getString("total_count"));
        assertEquals(String.valueOf(before), params.getString("total_time"));
        assertEquals(String.valueOf(before), params.getString("total_success_time"));
    }

    @Test
    public void aDeadFirstHostFailsOverToTheNextOne() throws Exception {
        dc = new DcTestSupport(30);
        // Marks the line3 host dead, so both the config and the verify.channel request must go to
        // line1.
        DcTestSupport.standIn("/stand-in/data/dead?host=line3-realtime-api.gamedata.example&on=1");
        dc.init();
        DcTestSupport.await("the business config", () -> dc.requests(CONF, true).length() > 0);

        assertEquals("line1-realtime-api.gamedata.example", dc.requests(CONF, true).getJSONObject(0).getString("host"));
        // Read without a uid filter, since this check is not limited to one player.
        assertTrue(dc.requests("/app/verify.channel", false).toString().contains("line1-realtime-api"));
    }
}
