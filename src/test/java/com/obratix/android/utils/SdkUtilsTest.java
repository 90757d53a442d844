/*
 * Tests how the session manager derives login status from the saved user's token and its two
 * expiry times, measured against the server time that SdkConfig was synced to. It also checks that
 * logging out drops the tokens but keeps the stored account.
 */
package com.obratix.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obratix.android.LoginManager;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /** server time, far from the device clock */
    private static final long NOW = 1_000_000_000_000L;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Every expiry below is set relative to NOW, so this sync is what the status checks
        // measure against.
        SdkConfig.getInstance().syncServerTime(new JSONObject().put("timestamp", NOW));
    }

    private void saveUser(String token, long expireIn, long longExpireIn) {
        UserParcelable user = new UserParcelable();
        user.uid_long = 7;
        user.username = "player";
        user.access_token = token;
        user.expire_in = expireIn;
        user.long_expire_in = longExpireIn;
        new UserStore(context).saveUser(user);
    }

    @Test
    public void loginStatusFollowsTokenExpiryAgainstServerTime() {
        // Both expiries ahead give 1001. A passed expire_in with a long_expire_in still ahead
        // gives 1002. Both passed give 1003. A null token gives 1004 even with both expiries
        // ahead.
        saveUser("t", NOW + 60_000, NOW + 120_000);
        assertEquals(1001, LoginManager.sessionManager.checkLoginedStatus(context));
        saveUser("t", NOW - 60_000, NOW + 120_000);
        assertEquals(1002, LoginManager.sessionManager.checkLoginedStatus(context));
        saveUser("t", NOW - 120_000, NOW - 60_000);
        assertEquals(1003, LoginManager.sessionManager.checkLoginedStatus(context));
        saveUser(null, NOW + 60_000, NOW + 120_000);
        assertEquals(1004, LoginManager.sessionManager.checkLoginedStatus(context));
    }

    @Test
    public void logoutDropsTheTokensAndKeepsTheAccount() {
        saveUser("t", NOW + 60_000, NOW + 120_000);
        // After loginout the status is the no-token 1004, while the username is still stored.
        LoginManager.sessionManager.loginout(context);
        assertEquals(1004, LoginManager.sessionManager.checkLoginedStatus(context));
        assertEquals("player", new UserStore(context).getUser().username);
    }
}
