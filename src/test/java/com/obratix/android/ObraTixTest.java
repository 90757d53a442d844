/*
 * Robolectric tests of ObraTix's public calls, made the way a game makes them. start resets the
 * ObraTix singleton by reflection, sets the server's config replies, and calls ObraTix.initialize
 * with listeners that put every report into the told queue. next idles the main looper until a
 * report arrives, tearing down finished screens along the way. screen takes the next activity the
 * SDK asked to start, checks its class and builds it, so tests drive each screen by hand: clicking
 * views, feeding a web page's JS bridge, or answering pages fetched with WebPages. Results are
 * checked in told and in the server's records.
 */
package com.obratix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.bsgame.floatsdk.FloatSDK;
import com.base.track.Track;
import com.obratix.android.activity.CaptchaJSBridge;
import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.activity.JSBridge;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.activity.WebPages;
import com.obratix.android.activity.WikiGameTipActivity;
import com.obratix.android.api.OneLoginCheckThread;
import com.obratix.android.utils.CacheFileUtils;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.dc.service.DcUpService;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.ResourceIds.IdRes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.UnaryOperator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each ObraTix call as a game makes it, after ObraTix.initialize against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObraTixTest {
    /**
     * A String.format template. start puts extra config fields in place of %s, each starting with
     * a comma, such as ,"agreement_mode":"1", right after effective_agreement_version.
     */
    static final String CONFIG = "{\"config_https\":1,\"game_name\":\"stand-in game\",\"effective_agreement_version\":\"1.0.0\"%s}";
    /** The switch config, with the tracking SDK off (logState 0) and a minors' tip text. */
    static final String SWITCHES = "{\"switch\":{\"android_limit_request\":[]},\"baseCmptConfigNew\":{\"fingerprint\":\"0\","
            + "\"trackData\":\"{\\\"logState\\\":\\\"0\\\",\\\"androidPercent\\\":0,\\\"strategy\\\":[]}\"},"
            + "\"minor_guardian\":{\"500034\":\"stand-in: no play at %1%\"}}";

    /** What the game's listeners were told, in order. */
    private final BlockingQueue<String> told = new LinkedBlockingQueue<>();
    /** The last error an order listener was told of. */
    private volatile ObraTixError failure;
    /**
     * Every screen the test built, so next can pause, stop and destroy those that finish.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Activity game;
    private ObraTix sdk;

    @Before
    public void initialize() throws Exception {
        // Every test begins with a successful initialize. Its "init" report is taken here, so the
        // queue starts empty.
        start("");
        assertEquals("init", next());
    }

    /**
     * A fresh process's ObraTix.initialize (the game's onCreate) with the config flags given. (The
     * stand-in's switch config leaves the tracking SDK off: it is started, with the game's ids, but
     * sends nothing; its own tests cover its sending.)
     */
    private void start(String configFlags) throws Exception {
        StandInServer.start();
        // Both replies are set before initialize, which fetches and applies them.
        StandInAccounts.post("/stand-in/config?api=config", String.format(CONFIG, configFlags));
        StandInAccounts.post("/stand-in/config?api=initConfig", SWITCHES);
        // sInstance is cleared so that initialize runs as it would in a fresh process, not on the
        // previous call's instance.
        Field instance = ObraTix.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The ids passed here are those the tests check later, such as Track's appId "100" and
        // merchatId "200".
        sdk = ObraTix.initialize(false, game, "game-key", "100", "200", "dc-key", new InitCallbackListener() {
            public void onSuccess() {
                told.add("init");
            }

            public void onFailed() {
                told.add("init failed");
            }
        }, new ExitCallbackListener() {
            public void onExit() {
                told.add("exit");
            }
        });
    }

    /** The next thing a listener was told (running the main looper, which init and screens post to). */
    private String next() throws Exception {
        // A one-element array lets the lambda hand out the report it polled.
        final String[] got = new String[1];
        await(() -> {
            // The loop runs over a copy because finished screens are removed from the list inside
            // it.
            for (ActivityController<?> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            }
            // poll does not block; await idles the looper between attempts, so reports posted
            // there get delivered.
            return (got[0] = told.poll()) != null;
        });
        return got[0];
    }

    /** Shows the next screen the SDK starts, which must be a cls, as a device would. */
    private <T extends Activity> T screen(Class<T> cls) throws Exception {
        final Intent[] started = new Intent[1];
        // The start request is awaited rather than read once, because the SDK may start the
        // activity from a posted task or another thread.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails at once when the SDK started a different screen than the test expects.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        // setup takes the activity through create, start and resume, as a device would on launch.
        // The intent carries the extras the SDK sent.
        ActivityController<T> screen = Robolectric.buildActivity(cls, started[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs the main looper until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" after 20 seconds. A condition that already holds returns before
        // any sleep or idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A stand-in-only path's reply. */
    static String standIn(String path) throws Exception {
        // Paths on this host reach the server's test-only endpoints. An error status makes
        // getInputStream throw, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://p.game-portal.example" + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Each success Bundle becomes a JSON string, so tests compare whole results such as
     * {"result":1}. Failures and errors become "failed " or "error " followed by the error code.
     */
    private CallbackListener listener() {
        return new CallbackListener() {
            public void onSuccess(Bundle bundle) {
                told.add(new JSONObject(toMap(bundle)).toString());
            }

            public void onFailed(ObraTixError error) {
                told.add("failed " + error.getErrorCode());
            }

            public void onError(ObraTixError error) {
                told.add("error " + error.getErrorCode());
            }
        };
    }

    /**
     * Order reports start with the id the game gave. On failure the error is also kept in failure,
     * so tests can check its message.
     */
    private OrderCallbackListener order() {
        return new OrderCallbackListener() {
            public void onSuccess(String outTradeNo, String bsTradeNo) {
                told.add("paid " + outTradeNo + " " + bsTradeNo);
            }

            public void onFailed(String outTradeNo, ObraTixError error) {
                failure = error;
                told.add("failed " + outTradeNo + " " + error.getErrorCode());
            }

            public void onError(String outTradeNo, ObraTixError error) {
                told.add("error " + outTradeNo + " " + error.getErrorCode());
            }
        };
    }

    /**
     * Values are copied untyped so JSONObject writes numbers and booleans as such, as in result 1
     * and logined false.
     */
    private static Map<String, Object> toMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    /** A logged-in account of the stand-in, stored as the login screen stores it. */
    private UserParcelable loggedIn() throws Exception {
        String tel = StandInAccounts.newPhone();
        // The account is registered on the server and stored locally without the login screen.
        // refresh_token reuses the access key, and expire_in is one hour, 3,600,000 ms, past the
        // server time.
        com.obratix.android.api.ObraTixAuth auth = StandInAccounts.registerPhone(game, tel, "secret-1");
        UserParcelable user = new UserParcelable();
        user.uid_long = Long.parseLong(auth.mMid);
        user.username = tel;
        user.nickname = "nick" + tel;
        user.access_token = auth.mAccessKey;
        user.refresh_token = auth.mAccessKey;
        user.expire_in = com.obratix.android.api.SdkConfig.getServerTime() + 3600_000;
        new UserStore(game).saveUser(user);
        return user;
    }

    /**
     * The server's record of the account, including its zones and roles.
     */
    private static JSONObject account(long uid) throws Exception {
        return StandInAccounts.get("/stand-in/account?uid=" + uid);
    }

    @Test
    public void initializeAppliesTheServersConfigAndStartsTrackingDeviceIdsAndActivation() throws Exception {
        // Checks what initialize left behind: the game name from CONFIG, the minors' tip under
        // 500034 from SWITCHES, a non-empty saved buvid, and Track's ids from initialize's "100"
        // and "200". It then waits for an activation report to reach the server.
        assertEquals("stand-in game", com.obratix.android.api.SdkConfig.getInstance().gameName);
        assertEquals("stand-in: no play at %1%", com.obratix.android.api.SdkConfig.minorGuardianTips.get(500034));
        assertFalse(BuvidStorage.loadBuvid(game).buvid.isEmpty());
        assertEquals("100", Track.appId);
        assertEquals("200", Track.merchatId);
        await(() -> StandInAccounts.get("/stand-in/received?kind=activate").getJSONArray("received").length() > 0);
    }

    @Test
    public void initializeTellsTheGameWhenTheConfigHostsAreUnreachable() throws Exception {
        // Every login host is marked dead before start, so initialize's config fetch fails and
        // reports "init failed". The finally block revives the hosts for later tests.
        List<String> hosts = com.obratix.android.api.SdkConfig.getInstance().getAllLoginHosts();
        try {
            for (String host : hosts) {
                StandInAccounts.get("/stand-in/dead?host=" + Uri.parse(host).getHost());
            }
            start("");
            assertEquals("init failed", next());
        } finally {
            for (String host : hosts) {
                StandInAccounts.get("/stand-in/dead?on=0&host=" + Uri.parse(host).getHost());
            }
        }
    }

    @Test
    public void agreementPopupHoldsInitUntilAnsweredThroughCbWeb() throws Exception {
        // agreement_mode 1 makes initialize show the agreement page first. told stays empty until
        // the page answers through its JS bridge.
        start(",\"agreement_mode\":\"1\",\"cooperation_mode\":\"0\"");
        WebActivity page = screen(WebActivity.class);
        assertTrue(told.isEmpty());
        WebView web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        ((JSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject"))
                .finishWithJson("{\"event\":\"1\",\"type\":\"0\",\"status\":\"1\"}");
        // Status 1 accepts: init is reported, and the effective agreement version, 1.0.0 from
        // CONFIG, is saved under "init".
        assertEquals("init", next());
        assertEquals("1.0.0", BuvidStorage.getAgreement(game, "init"));

        // The saved answer is removed so the next start shows the page again. This time status 0
        // refuses, and the exit listener is told.
        BuvidStorage.removeAgreement(game, "init");
        start(",\"agreement_mode\":\"1\",\"cooperation_mode\":\"0\"");
        page = screen(WebActivity.class);
        web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        ((JSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject"))
                .finishWithJson("{\"event\":\"1\",\"type\":\"0\",\"status\":\"0\"}");
        assertEquals("exit", next());
    }

    @Test
    public void isLoginGetUserInfoAndLogoutGoThroughTheLoadingScreen() throws Exception {
        // Each of these calls opens LoadingActivity, which answers the listener. Before loggedIn
        // stores a user, isLogin reports logined false.
        sdk.isLogin(listener());
        screen(LoadingActivity.class);
        assertEquals("{\"result\":1,\"logined\":false}", next());
        UserParcelable user = loggedIn();
        sdk.getUserInfo(listener());
        screen(LoadingActivity.class);
        // getUserInfo gives the uid, the nickname as username, and the stored access token.
        JSONObject info = new JSONObject(next());
        assertEquals(String.valueOf(user.uid_long), info.getString("uid"));
        assertEquals(user.nickname, info.getString("username"));
        assertEquals(user.access_token, info.getString("access_token"));
        sdk.logout(listener());
        screen(LoadingActivity.class);
        // After logout, getUserInfo fails with 3002, the same code isRealNameAuth gives when no
        // user is stored.
        assertEquals("{\"result\":1,\"tips\":\"\"}", next());
        sdk.getUserInfo(listener());
        screen(LoadingActivity.class);
        assertEquals("failed 3002", next());
    }

    @Test
    public void isRealNameAuthReadsTheLoggedInAccount() throws Exception {
        // isRealNameAuth answers without a screen. A freshly registered account reports that it is
        // not verified.
        sdk.isRealNameAuth(listener());
        assertEquals("failed 3002", next());
        loggedIn();
        sdk.isRealNameAuth(listener());
        assertEquals("{\"result\":1,\"isRealNameAuth\":false}", next());
    }

    @Test
    public void exitConfirmedTellsTheGameToQuit() throws Exception {
        // The runnable passed to exit runs once the confirm button on ExitActivity is clicked.
        sdk.exit(() -> told.add("quit"));
        screen(ExitActivity.class).findViewById(IdRes.exitConfirmButton).performClick();
        assertEquals("quit", next());
    }

    @Test
    public void licenceAndPrivacyPagesAnswerWhenClosed() throws Exception {
        // The licence page is loaded with type 1 and the privacy page with type 2. Closing either
        // with its finish button answers result 1.
        sdk.showAgreementWithLicence(listener());
        WebActivity page = screen(WebActivity.class);
        WebView web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?alone=1&type=1"));
        page.findViewById(ResourceUtils.getResourceId(page, "obratix_ib_error_finish_captch")).performClick();
        assertEquals("{\"result\":1}", next());
        sdk.showAgreementWithPrivacy(listener());
        page = screen(WebActivity.class);
        web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?alone=1&type=2"));
        page.findViewById(ResourceUtils.getResourceId(page, "obratix_ib_error_finish_captch")).performClick();
        assertEquals("{\"result\":1}", next());
    }

    @Test
    public void notifyZoneAndCreateRoleReachTheAccount() throws Exception {
        UserParcelable user = loggedIn();
        // notifyZone sends the zone to the server and sets serverId and discountsCode in the model
        // SdkConfig to "7" and "code-7".
        sdk.notifyZone("7", "zone seven", "100", "code-7");
        await(() -> account(user.uid_long).getJSONArray("zones").toString().contains("7:zone seven"));
        assertEquals("7", com.obratix.android.model.SdkConfig.serverId);
        assertEquals("code-7", com.obratix.android.model.SdkConfig.discountsCode);
        // createRole adds the role to the server's record and caches "create_role" under
        // collectApi_create_role.
        sdk.createRole("zone seven", "hero");
        await(() -> account(user.uid_long).getJSONArray("roles").toString().contains("hero"));
        assertEquals("create_role", CacheFileUtils.readCache(game, "collectApi_create_role"));
    }

    @Test
    public void payWithoutNotifyZoneIsRefused() throws Exception {
        // discountsCode is cleared because notifyZone sets it and an earlier test may have run in
        // this JVM. With it empty, both calls fail with 8001; payV2 reports its product id where
        // pay reports the order id.
        com.obratix.android.model.SdkConfig.discountsCode = "";
        sdk.pay(1, "1", "role", "60 gems", 600, 60, "order-1", "", "", "", "", "sign", order());
        assertEquals("error order-1 8001", next());
        sdk.payV2(1, "1", "player-1", "60 gems", "gems60", order());
        assertEquals("error gems60 8001", next());
    }

    @Test
    public void getOrderResumeGivesTheServersSignedResult() throws Exception {
        UserParcelable user = loggedIn();
        // The account is real-name verified before the order is created. createPayOrder's second
        // element is the server's order number, which getOrderResume looks up.
        AccountApi.verifyRealName(game, String.valueOf(user.uid_long), "Name", "110105199003070025", null);
        String[] order = AccountApi.createPayOrder(game, user.access_token, String.valueOf(user.uid_long), "",
                "1", "role", "resume-1", "600", "60", "gems", "60 gems", "", "", "sign", null, "");
        sdk.getOrderResume("resume-1", order[1], listener());
        JSONObject result = new JSONObject(new JSONObject(next()).getString("result"));
        assertEquals(order[1], result.getString("order_no"));
        assertEquals(0, result.getInt("pay_status"));
        // The same order number under another game order id fails with -404.
        sdk.getOrderResume("resume-2", order[1], listener());
        assertEquals("failed -404", next());
    }

    @Test
    public void getFreeUrlFetchesTheAppConfigOnceThenTheUrl() throws Exception {
        UserParcelable user = loggedIn();
        // getFreeUrl first fetches the app config, which sets the first app API host, then fetches
        // the URL for the user's uid. The expected string has escaped slashes, because JSONObject
        // escapes "/".
        ObraTix.getFreeUrl(game, user.access_token, "carrier-key", "1", listener());
        assertEquals("{\"result\":1,\"target_url\":\"https:\\/\\/line3-sdk-app-api.game-net.example\\/free\\/1?uid="
                + user.uid_long + "\"}", next());
        assertEquals("https://line3-sdk-app-api.game-net.example",
                com.obratix.android.api.SdkConfig.getInstance().getAppApiHosts().getFirst());
        // The call also sends a free_flow collect report.
        await(() -> StandInAccounts.get("/stand-in/received?kind=collect&actionname=free_flow")
                .getJSONArray("received").length() > 0);
    }

    @Test
    public void reportLogSendsTheGamesAction() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 3);
        // Values reach the server as strings: level 3 arrives as "3".
        sdk.reportLog("level_up", params);
        await(() -> StandInAccounts.get("/stand-in/received?kind=collect&actionname=level_up")
                .getJSONArray("received").toString().contains("\"level\":\"3\""));
    }

    @Test
    public void accountListenerHearsOfAnInvalidAccount() throws Exception {
        sdk.setAccountListener(() -> told.add("invalid"));
        // notifyAccountInvalid on a check thread must reach the listener set just before it.
        new OneLoginCheckThread(game, loggedIn()).notifyAccountInvalid();
        assertEquals("invalid", next());
    }

    @Test
    public void appOnlineReopensAPendingAgreementScreen() throws Exception {
        // A saved agreement_message of 1 makes appOnline reopen WikiGameTipActivity. A value of 3
        // reopens the agreement WebActivity with newUser=no and type 0.
        BuvidStorage.saveValue(game, "agreement_message", "1");
        ObraTix.appOnline(game);
        screen(WikiGameTipActivity.class);
        BuvidStorage.saveValue(game, "agreement_message", "3");
        ObraTix.appOnline(game);
        WebActivity page = screen(WebActivity.class);
        WebView web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?newUser=no&type=0"));
    }

    @Test
    public void loginHandsBackTheAccountAndOpensTheFloatWindowAndTheDataSdk() throws Exception {
        String tel = StandInAccounts.newPhone();
        // The account exists on the server, but the session is logged out, so login shows
        // NoticeActivity and then Login_RegActivity, where the form is filled in.
        long uid = Long.parseLong(StandInAccounts.registerPhone(game, tel, "secret-1").mMid);
        LoginManager.sessionManager.loginoutUser(game);
        // Robolectric runs no service on bindService: the data SDK's report service is handed over
        ServiceController<DcUpService> service = Robolectric.buildService(DcUpService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, DcUpService.class), service.get().onBind(new Intent(game, DcUpService.class)));
        // The login result must carry the uid, result 1 and the token now stored. The float window
        // SDK must receive the uid and app id "100".
        sdk.login(listener());
        screen(NoticeActivity.class);
        Login_RegActivity login = screen(Login_RegActivity.class);
        ((EditText) login.findViewById(IdRes.accountInput)).setText(tel);
        ((EditText) login.findViewById(IdRes.passwordInput)).setText("secret-1");
        login.findViewById(IdRes.loginButton).performClick();
        JSONObject account = new JSONObject(next());
        assertEquals(String.valueOf(uid), account.getString("uid"));
        assertEquals(1, account.getInt("result"));
        assertEquals(new UserStore(game).getUser().access_token, account.getString("access_token"));
        assertEquals(String.valueOf(uid), FloatSDK.getInstance().getUid());
        assertEquals("100", FloatSDK.getInstance().getAppId());
        // With the service binding handed over, the data SDK's /app/time/conf request for this uid
        // carries app_id "100".
        await(() -> standIn("/stand-in/data/requests?path=/app/time/conf&uid=" + uid).contains("\"app_id\":\"100\""));
        // The data SDK and the service built for this test are torn down so they do not outlive
        // it.
        ObraTix.appDestroy(game);
        service.destroy();
    }

    @Test
    public void registerLeftWithoutAnAccountFails() throws Exception {
        // Leaving the register screen with back, without an account, fails with 6001.
        sdk.register(listener());
        screen(Login_RegActivity.class).onBackPressed();
        assertEquals("failed 6001", next());
    }

    @Test
    public void payAndPayV2AnswerWithTheServersTradeNumber() throws Exception {
        UserParcelable user = loggedIn();
        AccountApi.verifyRealName(game, String.valueOf(user.uid_long), "Name", "110105199003070025", null);
        // pay depends on the discountsCode that notifyZone sets, so the test waits for it before
        // paying.
        sdk.notifyZone("1", "zone one", "100", "code-1");
        await(() -> "code-1".equals(com.obratix.android.model.SdkConfig.discountsCode));
        sdk.pay(user.uid_long, "1", "role", "60 gems", 600, 60, "game-order-9", "gems", "", "", "", "sign", order());
        // payAtTheCashier returns the server's order number. The order listener reports it after
        // the game's order id.
        String orderNo = payAtTheCashier();
        assertEquals("paid game-order-9 " + orderNo, next());
        // payV2 prices by product id: gems60 is given a price of 600 for this app, and the paid
        // order's money reads 600.
        StandInAccounts.get("/stand-in/products?app_id=" + com.obratix.android.model.SdkConfig.appId + "&gems60=600");
        sdk.payV2(user.uid_long, "1", "player-1", "60 gems", "gems60", order());
        orderNo = payAtTheCashier();
        assertEquals("paid gems60 " + orderNo, next());
        assertEquals("600", StandInAccounts.get("/stand-in/order?order_no=" + orderNo).getString("money"));
    }

    @Test
    public void payV2OfAProductWithoutAPriceEndsAtThePayCheckWithTheServersMessage() throws Exception {
        UserParcelable user = loggedIn();
        AccountApi.verifyRealName(game, String.valueOf(user.uid_long), "Name", "110105199003070025", null);
        sdk.notifyZone("1", "zone one", "100", "code-1");
        await(() -> "code-1".equals(com.obratix.android.model.SdkConfig.discountsCode));
        // no-such-rock has no price on the server. PrePayActivity stops with code 1000 and the
        // server's message, starts no cashier, and a pay collect report with code 720002 reaches
        // the server.
        sdk.payV2(user.uid_long, "1", "player-1", "a rock", "no-such-rock", order());
        screen(PrePayActivity.class);
        assertEquals("failed no-such-rock 1000", next()); // 1000, as each stop at the pay check
        assertEquals("stand-in: no such product: no-such-rock", failure.getErrorMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no cashier
        await(() -> standIn("/stand-in/received?kind=collect&actionname=pay").contains("\"code\":\"720002\""));
    }

    /** Goes through the pre-payment gate to the cashier, where the order is paid by Alipay; its number. */
    private String payAtTheCashier() throws Exception {
        // The cashier's page URL carries order_no. The order is marked paid on the server before
        // the first channel link goes to the WebViewClient, as a tap on that link would send it.
        screen(PrePayActivity.class);
        PaymentActivity payment = screen(PaymentActivity.class);
        final ShadowWebView web = shadowOf((WebView) payment.findViewById(IdRes.webView));
        await(() -> web.getLastLoadedUrl() != null);
        String orderNo = Uri.parse(web.getLastLoadedUrl()).getQueryParameter("order_no");
        String alipay = WebPages.attrs(WebPages.read(web.getLastLoadedUrl()), "a", "href").get(0); // its first channel
        StandInAccounts.get("/stand-in/orders/paid?order_no=" + orderNo);
        web.getWebViewClient().shouldOverrideUrlLoading((WebView) payment.findViewById(IdRes.webView), alipay);
        return orderNo;
    }

    /**
     * A captcha's token, the code the server says its image shows, and the image's bytes.
     */
    private record Captcha(String token, String code, byte[] image) {
    }

    /**
     * showGeetestView's page as a person answers it: reads the page and its image (whose code the stand-in tells),
     * types what typed makes of the code, submits the form and hands the answer to the page's JS bridge.
     */
    private Captcha captchaPage(UnaryOperator<String> typed) throws Exception {
        // The page is used only after its JS bridge exists, so the answer has somewhere to go.
        sdk.showGeetestView(listener());
        CaptchaWebActivity screen = screen(CaptchaWebActivity.class);
        WebView web = screen.findViewById(ResourceUtils.getResourceId(screen, "obratix_web_webview_captch"));
        await(() -> shadowOf(web).getJavascriptInterface("BiliJsObject") != null);
        String url = shadowOf(web).getLastLoadedUrl(), page = WebPages.read(url);
        // The image URL's token identifies the captcha, and the server tells its code for that
        // token.
        String image = WebPages.attrs(page, "img", "src").get(0), token = Uri.parse(image).getQueryParameter("token");
        Captcha captcha = new Captcha(token, new JSONObject(standIn("/stand-in/captcha?token=" + token)).getString("code"),
                WebPages.fetch(image, null));
        // Fetching the image again must give the same bytes, so each token has one fixed picture.
        assertArrayEquals(captcha.image(), WebPages.fetch(image, null));
        ((CaptchaJSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject")).finishWithResult(
                WebPages.bridgeAnswer(WebPages.submit(url, page, "captcha", typed.apply(captcha.code()))));
        return captcha;
    }

    @Test
    public void showGeetestViewHandsBackTheCodeOfThePagesImageAndAWrongCodeFails() throws Exception {
        // The right code succeeds with captcha_type 2, the image's token and the code.
        Captcha right = captchaPage(code -> code);
        JSONObject answer = new JSONObject(next());
        assertEquals("2", answer.getString("captcha_type"));
        assertEquals(right.token(), answer.getString("image_token"));
        assertEquals(right.code(), answer.getString("captcha_code"));

        // Appending "0" to the code makes the answer wrong, so it fails with 1001.
        Captcha wrong = captchaPage(code -> code + "0");
        assertEquals("failed 1001", next());
        // the image draws its code: the same picture for the same code only
        assertEquals(right.code().equals(wrong.code()), Arrays.equals(right.image(), wrong.image()));
    }

    @Test
    public void floatCallsReachTheFloatWindowSdk() {
        // These calls act on the FloatSDK singleton. initFloat stores the application context,
        // hide and show switch isShown, logout clears the uid, and destroy clears the context.
        FloatSDK floatSdk = FloatSDK.getInstance();
        ObraTix.initFloat(game);
        assertEquals(game.getApplicationContext(), floatSdk.getContext());
        floatSdk.init(game, "token", "100", "42");
        ObraTix.floatHide(game);
        assertFalse(floatSdk.isShown());
        ObraTix.floatShow(game);
        assertTrue(floatSdk.isShown());
        ObraTix.floatVersion(game);
        ObraTix.floatLogout(game);
        assertNull(floatSdk.getUid());
        ObraTix.floatDestroy(game);
        assertNull(floatSdk.getContext());
    }

    @Test
    public void gettersGiveTheDeviceIdTypeChannelAndVersion() {
        // The device id must equal the saved buvid. The type, channel and version are fixed values
        // checked as they stand.
        assertEquals(BuvidStorage.loadBuvid(game).buvid, ObraTix.getSdkDeviceId(game));
        assertEquals("obratix", ObraTix.getSdkType());
        assertEquals("1", ObraTix.getChannelId(game));
        assertEquals("1.5.4", sdk.sdkVersion());
    }
}
