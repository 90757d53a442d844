/*
 * Runs the three session queries of ActivityBridge (checkLoginState, getUserInfo, logout). Each
 * one passes through LoadingActivity, and its answer is read from the ScreenCall JSON. With
 * nothing stored the answers say not logged in. After a UserParcelable is saved with UserStore,
 * they report its fields. Logout clears the stored token.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.obratix.android.ScreenCall;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    private static JSONObject call(final Activity host, final String action) throws Exception {
        ScreenCall call = ScreenCall.start(() -> {
            ActivityBridge bridge = new ActivityBridge(host);
            // Any action other than "checklogin" or "getuserinfo", such as "obratix_logout", calls
            // logout.
            return action.equals("checklogin") ? bridge.checkLoginState()
                    : action.equals("getuserinfo") ? bridge.getUserInfo() : bridge.logout();
        });
        // The query answers through LoadingActivity; next only waits for that screen to start.
        call.next(LoadingActivity.class);
        return new JSONObject(call.result());
    }

    @Test
    public void isLoginGetUserInfoAndLogoutReadTheStoredUser() throws Exception {
        Activity host = ScreenCall.host();
        assertEquals("false", call(host, "checklogin").getString("logined"));
        // With no stored user, getuserinfo fails with error_code 3002 instead of returning empty
        // fields.
        assertEquals(3002, call(host, "getuserinfo").getInt("error_code"));

        UserParcelable user = new UserParcelable();
        user.uid_long = 42;
        user.nickname = "Player";
        user.access_token = "token-1";
        user.refresh_token = "refresh-1";
        // Expiry is one hour (3,600,000 ms) past the server time, so the saved user still counts
        // as logged in.
        user.expire_in = SdkConfig.getServerTime() + 3600_000;
        new UserStore(host).saveUser(user);

        JSONObject login = call(host, "checklogin");
        assertEquals(1, login.getInt("result"));
        assertEquals("true", login.getString("logined"));
        JSONObject info = call(host, "getuserinfo");
        assertEquals(1, info.getInt("result"));
        assertEquals(42, info.getLong("uid"));
        assertEquals("Player", info.getString("username"));
        assertEquals("token-1", info.getString("access_token"));
        assertEquals("refresh-1", info.getString("refresh_token"));
        // expire_times echoes the stored expire_in value unchanged.
        assertEquals(user.expire_in, info.getLong("expire_times"));

        assertEquals(1, call(host, "obratix_logout").getInt("result"));
        // Logout clears the stored access_token, and checklogin then answers "false" again.
        assertNull(new UserStore(host).getUser().access_token);
        assertEquals("false", call(host, "checklogin").getString("logined"));
    }
}
