/*
 * Tests CaptchaWebActivity from both of its callers. One is the public captcha call
 * (ActivityBridge.showCaptcha), whose page answer becomes the JSON the game reads. The other is
 * the login screen, which opens the page for result when the server asks for a captcha and retries
 * with the page's answer. Answers are injected through the CaptchaJSBridge the page registers as
 * BiliJsObject. The bridge helper waits for that registration, because the page loads
 * asynchronously. The last test builds the page directly and checks which TYPE_JS and model its
 * result carries for a failed, empty or back answer.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.webkit.WebView;

import com.obratix.android.AccountApi;
import com.obratix.android.LoginManager;
import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.utils.ResourceIds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CaptchaWebActivityTest {

    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = ScreenCall.host();
        StandInAccounts.setUp();
    }

    /** ObraTix.showGeetestView: the page's geetest answer comes back with the fields the game reads. */
    @Test
    public void publicCaptchaAnswersWithThePagesCaptchaFields() throws Exception {
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showCaptcha(1));
        // Waits until the call has started the captcha page and returns it.
        CaptchaWebActivity page = call.next(CaptchaWebActivity.class);
        String json = "{\"status\":1,\"captcha_type\":1,\"challenge\":\"ch1\",\"validate\":\"va1\","
                + "\"seccode\":\"se1\",\"userid\":\"u1\"}";
        CaptchaJSBridge bridge = bridge(page);
        // The public page loads getRiskVerifyUrl followed by a query string.
        assertTrue(loadedUrl(page).startsWith(SdkConfig.getInstance().getRiskVerifyUrl() + "?"));
        // Hands the page's JSON to the bridge as the page's script would.
        bridge.finishWithResult(json);

        JSONObject result = new JSONObject(call.result());
        assertEquals(1, result.getInt("result"));
        // captcha_type comes back as the string "1", although the page sent the number 1.
        assertEquals("1", result.getString("captcha_type"));
        assertEquals("ch1", result.getString("challenge"));
        assertEquals("va1", result.getString("validate"));
        assertEquals("se1", result.getString("seccode"));
        // The page's userid field is renamed gt_user_id in the answer.
        assertEquals("u1", result.getString("gt_user_id"));
        // The page's whole JSON is also passed through unchanged as captcha_json.
        assertEquals(json, result.getString("captcha_json"));
    }

    @Test
    public void publicCaptchaLeftOrFailedByThePageAnswersTheError() throws Exception {
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showCaptcha(1));
        // Leaving with back and failing with status 0 both answer result 0 with error_code 1001,
        // so the two cases look the same to the game.
        call.next(CaptchaWebActivity.class).onBackPressed();
        JSONObject result = new JSONObject(call.result());
        assertEquals(0, result.getInt("result"));
        assertEquals(1001, result.getInt("error_code"));

        call = ScreenCall.start(() -> new ActivityBridge(host).showCaptcha(1));
        bridge(call.next(CaptchaWebActivity.class)).finishWithResult("{\"status\":0}");
        assertEquals(1001, new JSONObject(call.result()).getInt("error_code"));
    }

    /** Login asking for a captcha: the image captcha the page solved is the one the login is retried with. */
    @Test
    public void loginRetriesWithThePagesCaptcha() throws Exception {
        Context context = host.getApplicationContext();
        String tel = StandInAccounts.newPhone();
        ObraTixAuth registered = StandInAccounts.registerPhone(context, tel, "right-1");
        LoginManager.sessionManager.loginout(context);
        // Three logins with a wrong password, each failing with 500002, come before the screen's
        // own login. That login is the one the server answers by asking for a captcha.
        for (int i = 0; i < 3; i++) {
            try {
                AccountApi.login(context, tel, "wrong-1", "", "", null);
            } catch (ObraTixExceptionCode e) {
                assertEquals(500002, e.mCode);
            }
        }
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showNotice());
        Login_RegActivity login = WebPages.loginScreen(call);
        ((EditText) login.findViewById(ResourceIds.IdRes.accountInput)).setText(tel);
        ((EditText) login.findViewById(ResourceIds.IdRes.passwordInput)).setText("right-1");
        login.findViewById(ResourceIds.IdRes.loginButton).performClick();

        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        CaptchaWebActivity page = WebPages.opened(login, CaptchaWebActivity.class, request);
        // The login screen opens the page with request code WEBACFINISH, which it uses to
        // recognise the captcha's answer.
        assertEquals(CaptchaWebActivity.WEBACFINISH, request[0].requestCode);
        CaptchaResult start = request[0].intent.getParcelableExtra(CaptchaWebActivity.WEB_MODEL);
        // The token in the page's start model names the image captcha, and the server gives back
        // that captcha's code.
        String code = StandInAccounts.get("/stand-in/captcha?token=" + start.getToken()).getString("code");
        // Reads the loaded page and submits its form with field captcha set to the code. The
        // bridge payload of the reply then goes to finishWithResult.
        bridge(page).finishWithResult(WebPages.bridgeAnswer(WebPages.submit(loadedUrl(page),
                WebPages.read(loadedUrl(page)), "captcha", code)));
        Intent data = shadowOf(page).getResultIntent();
        // A solved image captcha answers JSBRIDGE_FINISH with TYPE_JS "1" and a CaptchModel
        // holding the token and the code.
        assertEquals(CaptchaJSBridge.JSBRIDGE_FINISH, shadowOf(page).getResultCode());
        assertEquals("1", data.getStringExtra(CaptchaJSBridge.TYPE_JS));
        CaptchModel model = (CaptchModel) data.getSerializableExtra(CaptchaJSBridge.CAPTCH_MODEL);
        assertEquals(start.getToken(), model.getImage_token());
        assertEquals(code, model.getCaptcha_code());
        // Passes the page's result to the login screen, which retries the login with the model.
        WebPages.answer(login, request[0], page);

        StandInAccounts.await(login::isFinishing);
        JSONObject result = new JSONObject(call.result());
        assertEquals(1, result.getInt("result"));
        assertEquals(registered.mMid, result.getString("uid"));
    }

    @Test
    public void pageFailureOrBackGivesNoModel() throws Exception {
        // Three answers: status 0 gives TYPE_JS "0", while an empty object and the back path give
        // "-1". None of them carries a model.
        for (String call : new String[]{"{\"status\":0}", "{}", "back"}) {
            // A null model still opens the page; ScreenCall.started returns the intent it used.
            CaptchaWebActivity.goWebActivity(host, null, CaptchaWebActivity.WEBACFINISH);
            CaptchaWebActivity page = Robolectric.buildActivity(CaptchaWebActivity.class,
                    ScreenCall.started(CaptchaWebActivity.class)).setup().get();
            if (call.equals("back")) {
                bridge(page).goBackWithResult("");
            } else {
                bridge(page).finishWithResult(call);
            }
            Intent data = shadowOf(page).getResultIntent();
            assertEquals(call.equals("{\"status\":0}") ? "0" : "-1", data.getStringExtra(CaptchaJSBridge.TYPE_JS));
            assertNull(data.getSerializableExtra(CaptchaJSBridge.CAPTCH_MODEL));
        }
    }

    private static WebView webView(Activity page) {
        // The resource name of the captcha page's WebView.
        return WebPages.webView(page, "obratix_web_webview_captch");
    }

    private static String loadedUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The page's BiliJsObject, once the page is loaded (the public page first fetches its captcha). */
    private static CaptchaJSBridge bridge(Activity page) throws Exception {
        // Polls because the JS interface exists only after the page has loaded; the public page
        // first fetches its captcha.
        StandInAccounts.await(() -> shadowOf(webView(page)).getJavascriptInterface("BiliJsObject") != null);
        return (CaptchaJSBridge) shadowOf(webView(page)).getJavascriptInterface("BiliJsObject");
    }
}
