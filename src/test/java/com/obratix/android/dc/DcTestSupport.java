/*
 * Shared harness for the data SDK tests. It registers one app at StandInServer with the chosen
 * record rate, builds a plain host Activity, gives bindService a created DcUpService binder, and
 * makes a player uid unique to each instance. init passes a DataParamsModel with that uid to
 * DcManager and counts onComplete calls; destroy ends the session and the service. requests and
 * standIn query the server over OkHttp. await polls while idling the main looper, because
 * callbacks posted there run only when it is idled.
 */
package com.obratix.android.dc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.obratix.android.StandInServer;
import com.obratix.android.dc.service.DcUpService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Shared setup of the data SDK tests: one game registered at the stand-in, a host activity, the report service
 * that Robolectric binds, a fresh player per test, and waits that run the main looper.
 */
final class DcTestSupport {
    static final String APP_ID = "9101";
    static final String APP_KEY = "dc-test-key";
    /**
     * Appended to generated uids so two instances never share one, even with equal nanoTime
     * remainders.
     */
    private static final AtomicInteger UIDS = new AtomicInteger();
    /**
     * The 5 s read timeout bounds every server query.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();

    final String uid;
    /**
     * init and destroy pass this same activity to DcManager.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Application app = RuntimeEnvironment.getApplication();
    final AtomicInteger completed = new AtomicInteger();
    private ServiceController<DcUpService> service;

    DcTestSupport(int recRateSeconds) {
        // Example: nanoTime % 100000 = 4321 and a counter of 3 give uid "7743213".
        this(recRateSeconds, "77" + System.nanoTime() % 100000 + UIDS.incrementAndGet());
    }

    /** A later session of the player uid. */
    DcTestSupport(int recRateSeconds, String uid) {
        this.uid = uid;
        // Started before the register call below, which needs the server running.
        StandInServer.start();
        // Registered on every construction, so each test sets its own rate and the key is back to
        // APP_KEY after a test changed it.
        standIn("/stand-in/data/app?app_id=" + APP_ID + "&appkey=" + APP_KEY + "&rec_rate=" + recRateSeconds);
        // Must run before init so the SDK's bindService gets the service's binder.
        bindable();
    }

    /** Robolectric runs no service on bindService: hand it a created DcUpService's binder. */
    void bindable() {
        // Robolectric only creates the service; onBind is called here to obtain the binder.
        service = Robolectric.buildService(DcUpService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DcUpService.class),
                service.get().onBind(new Intent(app, DcUpService.class)));
    }

    /** What ObraTix does after a login. */
    void init() {
        DataParamsModel model = new DataParamsModel();
        model.setUid(uid);
        model.setServer_id("3");
        model.setApp_id(APP_ID);
        model.setMerchant_id("5");
        DcManager.getInstance().initSdkWithCallback(activity, model, APP_KEY, new DcCallback() {
            @Override
            public void onComplete() {
                completed.incrementAndGet();
            }
        });
    }

    void destroy() {
        // appDestroy runs first, then the service stops, then the looper idles so posted
        // main-thread work such as recorded replies has run.
        DcManager.getInstance().appDestroy(activity);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data SDK requests the stand-in received on this path (for this player when it sends a uid). */
    JSONArray requests(String path, boolean ofPlayer) {
        try {
            // path is appended unencoded; ofPlayer false returns requests of every player.
            return new JSONArray(standIn("/stand-in/data/requests?path=" + path + (ofPlayer ? "&uid=" + uid : "")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String standIn(String pathAndQuery) {
        try (Response r = HTTP.newCall(new Request.Builder()
                .url("http://static.gamedata.example" + pathAndQuery).build()).execute()) {
            // Any failure becomes an AssertionError, so callers need no throws clause.
            return r.body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void await(String what, BooleanSupplier condition) {
        // A 20000 ms deadline; the looper is idled before each check so main-thread callbacks have
        // run, and the 50 ms sleep gives background threads time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reached only when the deadline passes without the condition holding.
        fail("timed out waiting for " + what);
    }
}
