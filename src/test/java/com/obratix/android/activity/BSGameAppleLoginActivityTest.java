/*
 * Drives the Apple sign-in web page from both sides under Robolectric: the login screen that opens
 * it, and the page's WebViewClient receiving the redirect. The first test binds an Apple code to a
 * phone account and opens the login screen through ActivityBridge.showNotice. It clicks the Apple
 * button, feeds the redirect with the code in its fragment, and hands the page's result back to
 * the login screen. The second test launches the page directly and checks that an error fragment
 * finishes it as cancelled.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.obratix.android.AccountApi;
import com.obratix.android.LoginManager;
import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BSGameAppleLoginActivityTest {

    /**
     * The redirect address the page is given, and the prefix its WebViewClient is handed back in
     * both tests.
     */
    private static final String REDIRECT = "https://game.video-portal.example/apple/redirect";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = ScreenCall.host();
        // Resets the accounts server so each test starts from known state.
        StandInAccounts.setUp();
    }

    /** Apple login on the login screen: the code in the redirect's fragment logs in the account bound to it. */
    @Test
    public void redirectCodeLogsInTheBoundAccount() throws Exception {
        Context context = host.getApplicationContext();
        String tel = StandInAccounts.newPhone();
        ObraTixAuth registered = StandInAccounts.registerPhone(context, tel, "apple-1");
        String code = "apple-code-" + tel;
        // When loginByIdToken throws, the openId in the exception's newConfig is bound to the
        // phone account by loginThirdParty. Either way, the code then leads to that account.
        try {
            AccountApi.loginByIdToken(context, code);
        } catch (ObraTixExceptionCode e) {
            AccountApi.loginThirdParty(context, tel, "apple-1", e.newConfig.getString("openId"), "", null);
        }
        // Ends the session so the login screen shows its buttons instead of logging in a saved
        // user.
        LoginManager.sessionManager.loginout(context);
        ScreenCall call = ScreenCall.start(() -> new ActivityBridge(host).showNotice());
        Login_RegActivity login = WebPages.loginScreen(call);

        login.findViewById(ResourceUtils.getResourceId(login, "obratix_id_apple_login")).performClick();
        // A one-slot array through which WebPages.opened hands back the start-for-result request;
        // WebPages.answer needs it later.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BSGameAppleLoginActivity page = WebPages.opened(login, BSGameAppleLoginActivity.class, request);
        WebView web = page.findViewById(ResourceIds.IdRes.webView);
        // The authorize URL asks for response_mode=fragment, which is why the redirect below
        // carries the code after '#' rather than in the query.
        assertEquals("https://appleid.apple.com/auth/authorize?client_id=stand-in.apple.client&redirect_uri="
                + REDIRECT + "&response_type=code&response_mode=fragment", shadowOf(web).getLastLoadedUrl());
        // Simulates the browser reaching REDIRECT with state=s and code=apple-code-<tel> in the
        // fragment.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "#state=s&code=" + code);
        // The page answers APPLE_LOGIN_CODE rather than RESULT_OK; the login screen receives this
        // code.
        assertEquals(BSGameAppleLoginActivity.APPLE_LOGIN_CODE, shadowOf(page).getResultCode());
        // Delivers the page's result to the login screen as the answer to its request.
        WebPages.answer(login, request[0], page);

        // The login finishes only after the background login call returns, so the test polls
        // instead of asserting at once.
        StandInAccounts.await(login::isFinishing);
        JSONObject result = new JSONObject(call.result());
        assertEquals(1, result.getInt("result"));
        // The uid must be registered.mMid, proving the code resolved to the account it was bound
        // to.
        assertEquals(registered.mMid, result.getString("uid"));
    }

    @Test
    public void cancelledSignInEndsWithoutACode() throws Exception {
        // goWebActivity starts the intent first, so ScreenCall.started can return it to build the
        // page from.
        BSGameAppleLoginActivity.goWebActivity(host, "client", REDIRECT);
        BSGameAppleLoginActivity page = Robolectric.buildActivity(BSGameAppleLoginActivity.class,
                ScreenCall.started(BSGameAppleLoginActivity.class)).setup().get();
        WebView web = page.findViewById(ResourceIds.IdRes.webView);
        // This redirect carries an error and no code, so no login may follow.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "#error=user_cancelled_authorize");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
