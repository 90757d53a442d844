/*
 * Starts PointActivity through ActivityBridge.startForResult with the intent extra "point", clicks
 * its close button and checks that the call answers result "1". ScreenCall runs the call and
 * builds the screen it starts.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.ScreenCall;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.utils.ResourceIds.IdRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointActivityTest {

    @Test
    public void closeGivesResultOne() throws Exception {
        final Activity host = ScreenCall.host();
        final Bundle extras = new Bundle();
        extras.putString("intent", "point");
        // The call blocks until the screen closes, so ScreenCall.start runs it in a way that lets
        // call.next build the screen first.
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).startForResult(PointActivity.class, extras));
        call.next(PointActivity.class).findViewById(IdRes.pointCloseButton).performClick();
        assertEquals("1", new JSONObject(call.result()).getString("result"));
    }
}
