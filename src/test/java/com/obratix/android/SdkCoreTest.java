/*
 * Checks that SdkCore's callback handler routes a Bundle only to the callback registered under the
 * key it was sent with.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @Test
    public void deliversTheBundleToTheCallbackOfItsKey() {
        // One-element arrays let the anonymous callbacks store what they receive, because captured
        // locals must be effectively final.
        final Bundle[] web = new Bundle[1];
        final Bundle[] other = new Bundle[1];
        SdkCore.getInstance().addCallback("cb_web", new SdkCore.CallbackWithPayload() {
            @Override
            public void onCallback(Bundle payload) {
                web[0] = payload;
            }
        });
        SdkCore.getInstance().addCallback("cb_other", new SdkCore.CallbackWithPayload() {
            @Override
            public void onCallback(Bundle payload) {
                other[0] = payload;
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("state", "1");

        SdkCore.getInstance().getCallbackHandler().sendCallback("cb_web", bundle);
        // Runs pending main-looper messages before the asserts, so a delivery posted there has
        // arrived.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", web[0].getString("state"));
        // The callback under the other key must receive nothing.
        assertNull(other[0]);
    }
}
