/*
 * Opens RegisterActivity under Robolectric with register extras, types a fresh phone number and
 * presses the SMS-code button until the captcha layout shows, then checks the toast that
 * submitting the captcha step gives.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.utils.ResourceIds.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void aCodeRequestAnsweredWithACaptchaDemandOpensTheCaptchaStepWhoseButtonWorks() throws Exception {
        ScreenCall.host();
        StandInAccounts.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("CallingPid", 1).putExtra("intent", "register").putExtra("appId", StandInAccounts.APP_ID)
                .putExtra("appKey", StandInAccounts.APP_KEY).putExtra("merchantId", "1").putExtra("serverId", "1");
        // setup() takes the activity through create, start and resume, so its views can be looked
        // up at once.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(IdRes.phone_edit)).setText(StandInAccounts.newPhone());
        View captcha = screen.findViewById(IdRes.captcha_layout);

        // the stand-in demands an image captcha from the fourth code on
        for (int i = 0; i < 4 && captcha.getVisibility() != View.VISIBLE; i++) {
            // The count taken before each click lets the wait tell a new toast from older ones;
            // the loop stops at the first click that reveals the captcha layout, or after four.
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(IdRes.sms_code_button).performClick();
            StandInAccounts.await(() -> ShadowToast.shownToastCount() > toasts || captcha.getVisibility() == View.VISIBLE);
        }
        assertEquals(View.VISIBLE, captcha.getVisibility());

        // The captcha field is never filled, so this submit must answer with the prompt toast.
        screen.findViewById(IdRes.captcha_submit_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }
}
