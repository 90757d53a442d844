/*
 * Drives WebActivity through two entry routes and checks what each hands back:
 * ActivityBridge.showAgreement run through a ScreenCall, and WebActivity.goWebActivity called
 * directly with answers collected from the "cb_web" callback. Each test builds the page and finds
 * its WebView by resource name. It then either clicks the close button or calls the JSBridge
 * registered as "BiliJsObject" itself, because no page script runs under Robolectric. The first
 * two tests read the result JSON from call.result(). The third idles the main looper so the bundle
 * posted to cb_web has arrived before it is read.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.obratix.android.ScreenCall;
import com.obratix.android.SdkCore;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void agreementPageLoadsItsTypeAndCloseGivesResultOne() throws Exception {
        final Activity host = ScreenCall.host();
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showAgreement(2));
        WebActivity page = call.next(WebActivity.class);
        WebView web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        // The loaded URL must begin with the configured agreement URL, then alone=1 and the type
        // given to showAgreement (2 here); the trailing "&" means more query fields follow, and
        // those are not checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SdkConfig.getInstance().getBiliSdkyhxyUrl() + "?alone=1&type=2&"));
        // Clicking the error-finish button closes the page, and the call still yields result "1"
        // although no agreement event was sent.
        page.findViewById(ResourceUtils.getResourceId(page, "obratix_ib_error_finish_captch")).performClick();
        assertEquals("1", new JSONObject(call.result()).getString("result"));
    }

    @Test
    public void agreementPageEventOneGivesResultOne() throws Exception {
        final Activity host = ScreenCall.host();
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showAgreement(1));
        WebActivity page = call.next(WebActivity.class);
        WebView web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        // The page's script would call this object; the test calls finishWithJson on the
        // registered instance directly, with event, type and status all "1".
        JSBridge bridge = (JSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject");
        bridge.finishWithJson("{\"event\":\"1\",\"type\":\"1\",\"status\":\"1\"}");
        assertEquals("1", new JSONObject(call.result()).getString("result"));
    }

    @Test
    public void initAgreementPopupAnswersThroughCbWeb() throws Exception {
        Activity host = ScreenCall.host();
        final List<Bundle> answers = new ArrayList<>();
        SdkCore.getInstance().addCallback("cb_web", answers::add);
        // goWebActivity starts the page from host; ScreenCall.started then returns the intent host
        // started, so the page is built with the extras goWebActivity put on it.
        WebActivity.goWebActivity(host, "https://game.video-portal.example/sdkyhxy/h5/?newUser=yes&type=1", "", 3);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, ScreenCall.started(WebActivity.class))
                .setup().get();
        WebView web = page.findViewById(ResourceUtils.getResourceId(page, "obratix_web_webview"));
        ((JSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject"))
                .finishWithJson("{\"event\":\"1\",\"type\":\"1\",\"status\":\"1\"}");
        // Runs the posted callback and finish work before the assertions look at them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // The cb_web bundle carries the JSON's type under "type_js" and its status under "state".
        assertEquals("1", answers.get(0).getString("type_js"));
        assertEquals("1", answers.get(0).getString("state"));
    }
}
