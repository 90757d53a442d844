/*
 * Checks the result codes the exit dialog gives ActivityBridge.exitGame. Each exitWith run starts
 * a fresh call, clicks one button on the ExitActivity it opens, and reads result from the JSON.
 * Confirm gives 0, while cancel and close both give -1.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obratix.android.ScreenCall;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.utils.ResourceIds.IdRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    /**
     * Each click closes its dialog, so each button needs a new ScreenCall; host is shared between
     * the runs.
     */
    private static int exitWith(final Activity host, int button) throws Exception {
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).exitGame());
        call.next(ExitActivity.class).findViewById(button).performClick();
        return new JSONObject(call.result()).getInt("result");
    }

    @Test
    public void confirmGivesZeroCancelAndCloseGiveMinusOne() throws Exception {
        Activity host = ScreenCall.host();
        assertEquals(0, exitWith(host, IdRes.exitConfirmButton));
        assertEquals(-1, exitWith(host, IdRes.exitCancelButton));
        assertEquals(-1, exitWith(host, IdRes.closeButton));
    }
}
