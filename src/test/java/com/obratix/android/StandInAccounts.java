/*
 * Prepares the account tests. setUp starts StandInServer, fills SdkConfig's static fields, and
 * registers the app's id and key with the server through a plain GET. Every request helper
 * connects to one fixed host and parses the whole response body as one JSON object. The await
 * helpers poll, idling Robolectric's main looper between checks, because task results arrive as
 * posted messages.
 */
package com.obratix.android;

import android.content.Context;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.SdkUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import android.os.Bundle;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.Looper;

/** Test setup of the account tests: the stand-in server, the game's parameters, stand-in-only calls. */
public final class StandInAccounts {
    public static final String APP_ID = "account-tests";
    public static final String APP_KEY = "account-tests-key";
    /**
     * Seeded from the clock modulo 100000000 so that separate runs differ. The counter is shared
     * by udids and phone numbers, so no value is used twice within a run.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 100000000L);

    private StandInAccounts() {
    }

    /**
     * Starts the stand-in and sets the game parameters; the stand-in checks the signs of this app (which has a WeChat
     * app id). Each test is a
     * device of its own (the stand-in keeps one guest account per device).
     */
    public static Context setUp() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        SdkUtils.setAppContext(context);
        SdkConfig.appId = APP_ID;
        SdkConfig.appKey = APP_KEY;
        SdkConfig.merchantId = "1";
        SdkConfig.serverId = "1";
        // A new udid on every setUp, so each test acts as a fresh device.
        SdkConfig.udid = "device-" + PHONES.incrementAndGet();
        get("/stand-in/app?app_id=" + APP_ID + "&app_key=" + APP_KEY + "&wx_appid=wx-" + APP_ID);
        return context;
    }

    /** A phone number no test used before. */
    public static String newPhone() {
        // For example, a counter value of 12345 gives "13900012345"; the modulo and the 8-digit
        // pad always keep the number at eleven characters.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
    }

    /** Registers a phone account with the SMS code the stand-in sent. */
    public static ObraTixAuth registerPhone(Context context, String tel, String password) throws Exception {
        // The key returned here must be passed to register together with the code, which is read
        // back from the server's sms endpoint.
        String key = AccountApi.getCaptchaKey(context, tel, "86", "", "", "", null);
        String code = get("/stand-in/sms?tel=" + tel).getString("code");
        return AccountApi.register(context, tel, "86", "nick" + tel, code, password, "", "", "", key);
    }

    /** A stand-in-only GET (never refused as a dead host). */
    public static JSONObject get(String pathAndQuery) throws Exception {
        return call(pathAndQuery, null);
    }

    public static JSONObject post(String pathAndQuery, String body) throws Exception {
        return call(pathAndQuery, body);
    }

    private static JSONObject call(String pathAndQuery, String body) throws Exception {
        // A status of 400 or above makes getInputStream throw, so a refused request surfaces as an
        // IOException, not as JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("http://p.game-portal.example" + pathAndQuery).openConnection();
        // Only a non-null body turns on output, which makes HttpURLConnection send the request as
        // a POST.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds (tasks post their results to it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep gives worker threads time to post their results before the looper is
            // idled.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What a request's task handed its listener. */
    public static final class Outcome implements TaskCallBackListener {
        public volatile Bundle success, failure;
        /**
         * Only onFinish sets this, and await waits for nothing else, so success and failure may
         * both still be null afterwards.
         */
        private volatile boolean finished;

        public void onStart() {
        }

        public void onSuccess(Bundle bundle) {
            success = bundle;
        }

        public void onFailed(Bundle bundle) {
            failure = bundle;
        }

        public void onFinish() {
            finished = true;
        }

        /**
         * Returns this so a test can chain straight into reading success or failure.
         */
        public Outcome await() throws InterruptedException {
            StandInAccounts.await(() -> finished);
            return this;
        }
    }
}
