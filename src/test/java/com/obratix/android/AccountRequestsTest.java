/*
 * Robolectric tests of AccountRequests against accounts held by a server that StandInAccounts sets
 * up and controls. Each request reports into an Outcome whose await yields a success or failure
 * Bundle. loggedIn registers a phone account and saves its login, accountListener hooks the
 * account-invalid callback, and offline marks every login host dead for one request and revives
 * them afterwards. The offline tests check that a saved session is handed out while the hosts are
 * dead, and that a background check later reports the account revoked on the server.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.bilibili.baseconnect.TrackConnectorTest;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UserinfoCacheStore;
import com.obratix.android.task.TaskThreads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandInAccounts.setUp();
    }

    /** A phone account logged in through AccountRequests, kept as the login screen keeps it. */
    private ObraTixAuth loggedIn(String tel) throws Exception {
        StandInAccounts.registerPhone(context, tel, "secret-1");
        StandInAccounts.Outcome outcome = new StandInAccounts.Outcome();
        AccountRequests.login(tel, "secret-1", "", "", null, outcome);
        // The success Bundle carries the ObraTixAuth under the key "auth".
        ObraTixAuth auth = outcome.await().success.getParcelable("auth");
        // Saved with phone and password, which the offline tests rely on when the login later
        // falls back to this user.
        AuthStorage.saveAuth(auth, tel, "secret-1");
        return auth;
    }

    @Test
    public void loginStoresTheUserAndReturnsItsAuth() throws Exception {
        String tel = StandInAccounts.newPhone();
        ObraTixAuth auth = loggedIn(tel);

        // The server's nickname for a phone account is "nick" followed by the number.
        assertEquals("nick" + tel, auth.mUName);
        assertTrue(LoginManager.sessionManager.checkIsLogined(context));
        assertEquals(auth.mAccessKey, new UserStore(context).getUser().access_token);
        // The password is cached under the phone number as key.
        assertEquals("secret-1", new UserinfoCacheStore(context).getUserinfoCache().mUserinfoList.get(tel).password);
    }

    /** The game's account listener (ObraTix made first when no test of this JVM made it yet). */
    private List<String> accountListener() throws Exception {
        // Copy-on-write because callbacks may add entries from other threads while await reads the
        // list.
        List<String> told = new CopyOnWriteArrayList<>();
        // ObraTix state lasts for the whole JVM; only a first initialize is waited on for its init
        // callback.
        boolean fresh = ObraTix.getInstance() == null;
        ObraTix sdk = ObraTix.initialize(false, Robolectric.buildActivity(Activity.class).setup().get(),
                StandInAccounts.APP_KEY, StandInAccounts.APP_ID, "1", "dc", new InitCallbackListener() {
                    // Both outcomes add the same entry: the wait needs init to end, not to
                    // succeed.
                    public void onSuccess() {
                        told.add("init");
                    }

                    public void onFailed() {
                        told.add("init");
                    }
                }, new ExitCallbackListener() {
                    public void onExit() {
                    }
                });
        if (fresh) {
            StandInAccounts.await(() -> !told.isEmpty());
            told.clear();
        }
        sdk.setAccountListener(() -> told.add("invalid"));
        return told;
    }

    /** Runs the request with every login host dead and waits for its outcome. */
    private StandInAccounts.Outcome offline(java.util.function.Consumer<StandInAccounts.Outcome> request)
            throws Exception {
        // Copied before the loop so exactly these hosts are revived in finally.
        List<String> hosts = new ArrayList<>(SdkConfig.getInstance().getLoginHosts());
        StandInAccounts.Outcome outcome = new StandInAccounts.Outcome();
        try {
            for (String host : hosts) {
                // Hosts are marked by host name only, taken from each URL.
                StandInAccounts.get("/stand-in/dead?host=" + android.net.Uri.parse(host).getHost());
            }
            request.accept(outcome);
            // await sits inside try, so the hosts stay dead until the outcome is in.
            return outcome.await();
        } finally {
            // Runs even when the request fails or times out, so later tests find the hosts alive.
            for (String host : hosts) {
                StandInAccounts.get("/stand-in/dead?on=0&host=" + android.net.Uri.parse(host).getHost());
            }
        }
    }

    @Test
    public void offlineLoginGivesTheCachedUserAndItsCheckReportsTheRevokedAccount() throws Exception {
        String tel = StandInAccounts.newPhone();
        ObraTixAuth auth = loggedIn(tel);
        List<String> told = accountListener();

        StandInAccounts.Outcome offline = offline(o -> AccountRequests.login(tel, "secret-1", "", "", null, o));

        assertEquals(auth.mMid, offline.success.<ObraTixAuth>getParcelable("auth").mMid);
        // The offline login leaves its background check running on this thread.
        Thread check = TaskThreads.captchaThread;
        assertTrue(check.isAlive());
        StandInAccounts.get("/stand-in/account?revoke=1&uid=" + auth.mMid);
        check.interrupt(); // skips the rest of its minute's wait
        // The check notices the revoke and calls the listener; the session is gone after it.
        StandInAccounts.await(() -> told.contains("invalid"));
        assertFalse(LoginManager.sessionManager.checkIsLogined(context));
    }

    @Test
    public void offlineTouristRenewalGivesTheSavedTouristAndItsCheckReportsTheRevokedTourist() throws Exception {
        StandInAccounts.Outcome login = new StandInAccounts.Outcome();
        // Empty argument; the auth this yields is then saved as a tourist.
        AccountRequests.requestAuth("", null, login);
        ObraTixAuth auth = login.await().success.getParcelable("auth");
        TouristUserParceable tourist = new TouristUserParceable();
        tourist.uid_long = Long.parseLong(auth.mMid);
        tourist.access_token = auth.mAccessKey;
        tourist.expire_in = Long.parseLong(auth.mExpires);
        tourist.is_login = true;
        new TouristUserStore(context).saveTourist(tourist);
        List<String> told = accountListener();

        StandInAccounts.Outcome offline = offline(o -> AccountRequests.requestLogin(auth.mAccessKey, false, true, null, o));

        // The answer comes from the saved tourist and is marked by this demotion value.
        assertEquals("tourist_demotion", offline.success.getString("demotion"));
        assertEquals(auth.mMid, offline.success.<ObraTixAuth>getParcelable("auth").mMid);
        StandInAccounts.get("/stand-in/account?revoke=1&uid=" + auth.mMid);
        // Like the interrupt in the account test, this cuts the background check's wait short.
        TaskThreads.refreshThread.interrupt();
        StandInAccounts.await(() -> told.contains("invalid"));
        assertFalse(LoginManager.sessionManager.checkIsTouristLogined(context));
    }

    @Test
    public void aTokenLoginLostToTheNetworkReportsTheAccountNameAndNotTheToken() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Tracking is started with logState "1" and androidPercent 101 as in TrackConnectorTest,
        // so events of this request reach the collector's logs.
        BaseSDKConnectManager.getInstance().initTrack(false, activity.getApplication(), "1", "buvid-a",
                StandInAccounts.APP_ID, "udid-a", "1", "1", "1", "sdk-type", "1.2.3", false);
        BaseSDKConnectManager.getInstance().setTrackConfig(activity, "{\"baseCmptConfigNew\":{\"trackData\":"
                + "\"{\\\"logState\\\":\\\"1\\\",\\\"androidPercent\\\":101,\\\"strategy\\\":[]}\"}}");
        UserParcelable user = new UserParcelable();
        // Never registered; username and token are two distinct texts that the log check can
        // search for.
        user.username = StandInAccounts.newPhone();
        user.access_token = "token-of-" + user.username;

        assertNotNull(offline(o -> AccountRequests.requestAuth(user, null, o)).failure);

        StandInAccounts.await(() -> logs().contains(user.username));
        // A plain substring search over all logs, so the token in any field of any log fails the
        // test.
        assertFalse(logs().contains(user.access_token));
    }

    /** The logs the tracking collector kept, as text. */
    private static String logs() {
        // Wraps the checked exception so logs() can be called from a lambda without a throws
        // clause.
        try {
            return TrackConnectorTest.standIn("/stand-in/track/logs");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aCouponCheckWithoutAnAuthIsAnsweredAsFailed() throws Exception {
        StandInAccounts.Outcome outcome = new StandInAccounts.Outcome();
        // A null auth gets a failure Bundle rather than an exception.
        AccountRequests.verifyAuth(null, outcome);
        assertNotNull(outcome.await().failure);
    }

    @Test
    public void activationAndRealNameChangeWhatTheServerHolds() throws Exception {
        // This is model.SdkConfig, not the api class imported above; the app id set here stays set
        // for later tests in this JVM.
        com.obratix.android.model.SdkConfig.appId = "activation-tests";
        // The server requires activation for this app id, so the login below comes back not
        // activated.
        StandInAccounts.get("/stand-in/app?activation_required=1&app_id=activation-tests&app_key=" + StandInAccounts.APP_KEY);
        ObraTixAuth auth = loggedIn(StandInAccounts.newPhone());
        assertFalse(auth.mActivate);

        String code = StandInAccounts.get("/stand-in/activation-code").getString("code");
        StandInAccounts.Outcome activated = new StandInAccounts.Outcome();
        AccountRequests.verifyActivationCode(auth.mAccessKey, code, activated);
        assertTrue(activated.await().success.<ObraTixAuth>getParcelable("auth").mActivate);
        StandInAccounts.Outcome verified = new StandInAccounts.Outcome();
        AccountRequests.verifyRealName(auth.mMid, "张三", "11010519491231002X", null, verified);
        assertNotNull(verified.await().success);

        // Read straight from the server's record, not from anything the client kept.
        JSONObject account = StandInAccounts.get("/stand-in/account?uid=" + auth.mMid);
        assertTrue(account.getBoolean("activated"));
        assertEquals("张三", account.getString("real_name"));
    }

    @Test
    public void usedActivationCodeAndBadIdCardAreRefusedWithTheServersCode() throws Exception {
        ObraTixAuth auth = loggedIn(StandInAccounts.newPhone());
        String code = StandInAccounts.get("/stand-in/activation-code").getString("code");
        StandInAccounts.Outcome first = new StandInAccounts.Outcome();
        // The same code is used twice: the first use succeeds, the second is refused.
        AccountRequests.verifyActivationCode(auth.mAccessKey, code, first);
        assertNotNull(first.await().success);

        StandInAccounts.Outcome again = new StandInAccounts.Outcome();
        AccountRequests.verifyActivationCode(auth.mAccessKey, code, again);
        // The server's code for the refusal reaches the failure Bundle unchanged as e_code.
        assertEquals(500011, again.await().failure.getInt("e_code"));
        StandInAccounts.Outcome badId = new StandInAccounts.Outcome();
        AccountRequests.verifyRealName(auth.mMid, "张三", "110105194912310021", null, badId);
        // An id card number the server rejects yields its code -400 in e_code.
        assertEquals(-400, badId.await().failure.getInt("e_code"));
    }
}
