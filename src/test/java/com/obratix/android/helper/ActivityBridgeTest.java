/*
 * Checks, under Robolectric, that ActivityBridge pairs each call with the screen it opened. Each
 * test starts a bridge call through ScreenCall, takes the activity it opened with next, acts on
 * it, and reads that call's answer with result.
 */
package com.obratix.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.obratix.android.ScreenCall;
import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.LoadingActivity;
import com.obratix.android.utils.ResourceIds.IdRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBridgeTest {

    @Test
    public void callsOpenAtOnceEachGetTheirOwnAnswer() throws Exception {
        final Activity host = ScreenCall.host();
        ScreenCall exit = ScreenCall.start(() -> new ActivityBridge(host).exitGame());
        ExitActivity exitScreen = exit.next(ExitActivity.class);
        ScreenCall login = ScreenCall.start(() -> new ActivityBridge(host).checkLoginState());
        login.next(LoadingActivity.class);
        // The login call answers while the exit screen is still open, so its answer must reach the
        // login call and not the exit call that started first.
        assertEquals("false", new JSONObject(login.result()).getString("logined"));
        exitScreen.findViewById(IdRes.exitConfirmButton).performClick();
        assertEquals(0, new JSONObject(exit.result()).getInt("result"));
    }

    @Test
    public void callWhoseScreenEndsWithoutAnswerGetsNull() throws Exception {
        final Activity host = ScreenCall.host();
        ScreenCall exit = ScreenCall.start(() -> new ActivityBridge(host).exitGame());
        // Finishing the exit screen directly ends it without any button giving an answer.
        exit.next(ExitActivity.class).finish();
        assertNull(exit.result());
    }
}
