/*
 * Checks WelcomeActivity for a stored session. welcome saves a user whose expire_in lies 3600000
 * past server time, then builds the screen with intent "welcome" and CallingPid 7. One test checks
 * the shown nickname and that three seconds of main looper time set result 2001. The other clicks
 * logout and checks result 2003, the pid returned as "keykey", and the stored token cleared.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obratix.android.ScreenCall;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.ResourceIds.IdRes;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private static WelcomeActivity welcome(Activity host) {
        UserParcelable user = new UserParcelable();
        user.uid_long = 42;
        user.nickname = "Player";
        user.access_token = "token-1";
        // Set ahead of server time so the screen finds an unexpired session in UserStore.
        user.expire_in = SdkConfig.getServerTime() + 3600_000;
        new UserStore(host).saveUser(user);
        // CallingPid 7 is the value logout must hand back under "keykey".
        Intent intent = new Intent(host, WelcomeActivity.class).putExtra("intent", "welcome").putExtra("CallingPid", 7);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheUserAndAnswersLoggedInAfterThreeSeconds() throws Exception {
        WelcomeActivity screen = welcome(ScreenCall.host());
        assertEquals("Player", ((TextView) screen.findViewById(IdRes.name)).getText().toString());
        // Advances the paused main looper's clock three seconds, running the screen's delayed
        // task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2001, shadowOf(screen).getResultCode());
    }

    @Test
    public void logoutClearsTheSessionAndHandsBackTheCall() throws Exception {
        WelcomeActivity screen = welcome(ScreenCall.host());
        screen.findViewById(IdRes.logout).performClick();
        assertEquals(2003, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra("keykey", 0));
        assertNull(new UserStore(screen).getUser().access_token);
        // Letting the delay pass after logout must leave 2003, so the delayed task does not
        // overwrite the logout result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2003, shadowOf(screen).getResultCode());
    }
}
