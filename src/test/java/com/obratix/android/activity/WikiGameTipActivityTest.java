/*
 * Checks WikiGameTipActivity's answers: the agree and disagree buttons each reach the "cb_web"
 * callback, with bundle_value "1" and "0" in click order. A tip destroyed without a choice leaves
 * "agreement_message" stored as "1" in BuvidStorage.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.obratix.android.ScreenCall;
import com.obratix.android.SdkCore;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WikiGameTipActivityTest {

    @Test
    public void agreeAndDisagreeReachCbWeb() throws Exception {
        Activity host = ScreenCall.host();
        final List<String> answers = new ArrayList<>();
        SdkCore.getInstance().addCallback("cb_web", (Bundle b) -> answers.add(b.getString("bundle_value")));
        // The tip is opened once per button, and both answers go into one list, so the expected
        // order follows this array.
        for (String button : new String[] {"tv_obratix_agreement", "tv_obratix_no_agreement"}) {
            WikiGameTipActivity.goToWikiGameTipActivity(host);
            WikiGameTipActivity tip = Robolectric.buildActivity(WikiGameTipActivity.class,
                    ScreenCall.started(WikiGameTipActivity.class)).setup().get();
            tip.findViewById(ResourceUtils.getResourceId(tip, button)).performClick();
            // Runs the callback posted by the click before the next round opens a new tip.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("1", "0"), answers);
    }

    @Test
    public void tipEndedWithoutAChoiceIsShownAgainLater() throws Exception {
        ScreenCall.host();
        // Built from a default intent and destroyed with no button clicked.
        Robolectric.buildActivity(WikiGameTipActivity.class).setup().destroy();
        // "" is the fallback when nothing was stored, so "1" proves destroy wrote the value.
        assertEquals("1", BuvidStorage.getValue(RuntimeEnvironment.getApplication(), "agreement_message", ""));
    }
}
