/*
 * Covers the real-name page. Opened from the login screen, a successful form marks the stored user
 * verified. Opened at the guest screen's pay gate, it lets the pay go on to the cashier. The
 * bridge's JSON answers come back as the BACK_TYPE_* result types, and some answers leave the page
 * open. open starts the page for uid 42, result hands back its result intent after checking it
 * finished, verify submits the page's form through WebPages, and bridge gets the page's
 * BiliJsObject interface.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RealNameWebActivityTest {

    /**
     * A new host for every test, taken from ScreenCall in setUp.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = ScreenCall.host();
    }

    /** Real-name page opened from the login screen (as its real-name step does): success marks the user verified. */
    @Test
    public void successMarksTheStoredUserVerified() throws Exception {
        // Sets up accounts for this test only; the other tests either open the page with a made-up
        // uid or use PayFlow, which sets up its own.
        StandInAccounts.setUp();
        Context context = host.getApplicationContext();
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showNotice());
        Login_RegActivity login = WebPages.loginScreen(call);
        ObraTixAuth auth = StandInAccounts.registerPhone(context, StandInAccounts.newPhone(), "real-1");
        // Registering leaves the stored user unverified (0), so the 1 checked later can only come
        // from the page.
        assertEquals(0, new UserStore(context).getUser().realname_verified);

        RealNameWebActivity.goWebActivity(login, login.getIntent().getExtras(),
                RealNameWebActivity.RESULT_CODE_LOGIN_REG, RealNameWebActivity.TYPE_LOGIN_REG, auth.mMid, auth.mAccessKey);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        RealNameWebActivity page = WebPages.opened(login, RealNameWebActivity.class, request);
        // The page URL carries the account's uid and access key as its first two query parameters.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("?uid=" + auth.mMid + "&user_token="
                + auth.mAccessKey + "&"));
        bridge(page).finishWithResult(verify(page));
        // The page's own result must be BACK_TYPE_SUCCESS before it is sent back to the login
        // screen.
        assertEquals(RealNameWebActivity.BACK_TYPE_SUCCESS, result(page).getStringExtra("type"));
        WebPages.answer(login, request[0], page);

        assertEquals(1, new UserStore(context).getUser().realname_verified);
        // Backing out of the login screen ends the showNotice call, so call.result() returns
        // rather than timing out.
        login.onBackPressed();
        call.result();
    }

    /** Pay held for a real name (the guest screen's pay gate): the page's form verifies it, the order goes through. */
    @Test
    public void payGoesOnOnceThePagesFormVerifiedTheRealName() throws Exception {
        PayFlow flow = new PayFlow();
        // An empty ID card leaves the account without a real name, which sends the pay to the
        // guest screen's gate.
        long uid = flow.login("");
        flow.toPayment(uid, "real-name-order-1");
        TouristActivity gate = flow.next(TouristActivity.class);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        RealNameWebActivity page = WebPages.opened(gate, RealNameWebActivity.class, request);
        // Takes the page's intent off the queue, so the next calls reach the prepay and payment
        // screens.
        flow.started(); // the page
        bridge(page).finishWithResult(verify(page));
        WebPages.answer(gate, request[0], page);

        flow.next(PrePayActivity.class);
        PaymentActivity payment = flow.next(PaymentActivity.class);
        ShadowWebView cashier = shadowOf((WebView) payment.findViewById(ResourceIds.IdRes.webView));
        PayFlow.await(() -> cashier.getLastLoadedUrl() != null);
        // The name the form submitted is now on the server's account, and the cashier loaded for
        // it.
        assertEquals("Li Lei", StandInAccounts.get("/stand-in/account?uid=" + uid).getString("real_name"));
    }

    @Test
    public void pageResultsComeBackAsTheirTypes() throws Exception {
        RealNameWebActivity page = open(RealNameWebActivity.TYPE_LOGIN_REG);
        // Opening with uid 42 and key-42 puts both at the start of the configured real-name URL,
        // followed by game_id.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(SdkConfig.getInstance().getRealNameUrl()
                + "?uid=42&user_token=key-42&game_id="));
        // Bridge type "1" maps to BACK_TYPE_LIMIT on a login page.
        bridge(page).finishWithResult("{\"type\":\"1\",\"message\":\"limited\"}");
        Intent data = result(page);
        assertEquals(RealNameWebActivity.BACK_TYPE_LIMIT, data.getStringExtra("type"));
        assertEquals("limited", data.getStringExtra("message"));

        page = open(RealNameWebActivity.TYPE_LOGIN_TOURIST);
        // Type "2" with code "500035" maps to BACK_TYPE_ANTI on a guest page; the code becomes an
        // int extra and the uid is added to the result.
        bridge(page).finishWithResult("{\"type\":\"2\",\"code\":\"500035\",\"message\":\"minor\"}");
        data = result(page);
        assertEquals(RealNameWebActivity.BACK_TYPE_ANTI, data.getStringExtra("type"));
        assertEquals(500035, data.getIntExtra("code", 0));
        assertEquals("42", data.getStringExtra("uid"));
    }

    @Test
    public void unknownAntiCodeOrLimitForTouristKeepsThePageOpen() throws Exception {
        RealNameWebActivity page = open(RealNameWebActivity.TYPE_LOGIN_REG);
        // An anti answer whose code is not a known one leaves the login page open.
        bridge(page).finishWithResult("{\"type\":\"2\",\"code\":\"1\",\"message\":\"x\"}");
        assertFalse(page.isFinishing());
        page = open(RealNameWebActivity.TYPE_LOGIN_TOURIST);
        // A limit answer on a guest page also leaves the page open.
        bridge(page).finishWithResult("{\"type\":\"1\",\"message\":\"x\"}");
        assertFalse(page.isFinishing());
    }

    private RealNameWebActivity open(String pageType) throws Exception {
        // An empty Bundle as extras, with RESULT_CODE_LOGIN_REG as the request code that result
        // later expects back.
        RealNameWebActivity.goWebActivity(host, new Bundle(), RealNameWebActivity.RESULT_CODE_LOGIN_REG, pageType,
                "42", "key-42");
        return Robolectric.buildActivity(RealNameWebActivity.class, ScreenCall.started(RealNameWebActivity.class))
                .setup().get();
    }

    private static Intent result(Activity page) {
        assertTrue(page.isFinishing());
        // The page closes with the same code it was opened with, here RESULT_CODE_LOGIN_REG.
        assertEquals(RealNameWebActivity.RESULT_CODE_LOGIN_REG, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent();
    }

    /** Sends the page's form as a person fills it (an adult's name and ID card number); what it hands the bridge. */
    private static String verify(Activity page) throws Exception {
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        // Fills the "realname" and "id_card" fields and submits them. WebPages.bridgeAnswer turns
        // the reply into the string the page's script would give the bridge.
        return WebPages.bridgeAnswer(WebPages.submit(url, WebPages.read(url), "realname", "Li Lei", "id_card",
                PayFlow.ADULT_ID));
    }

    private static WebView webView(Activity page) {
        return WebPages.webView(page, "obratix_web_webview_real_name");
    }

    private static RealNameJSBridge bridge(Activity page) {
        return (RealNameJSBridge) shadowOf(webView(page)).getJavascriptInterface("BiliJsObject");
    }
}
