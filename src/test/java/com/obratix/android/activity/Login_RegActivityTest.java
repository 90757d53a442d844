package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.AccountApi;
import com.obratix.android.AuthStorage;
import com.obratix.android.LoginManager;
import com.obratix.android.ObraTix;
import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.ResourceIds.IdRes;
import com.obratix.android.utils.ResourceUtils;

import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The login screens as a player uses them (ObraTix.login and register), against the stand-in's accounts. */
@RunWith(RobolectricTestRunner.class)
public class Login_RegActivityTest {

    /**
     * Activity from ScreenCall.host, handed to ActivityBridge as the caller that each flow starts
     * from.
     */
    private Activity host;
    private Context context;
    /**
     * Flow started by the current test, set by openLogin or ScreenCall.start and then read by the
     * helpers through next and result.
     */
    private ScreenCall call;

    /**
     * Runs before every test, so each test gets a fresh host, a context from StandInAccounts.setUp
     * and no saved guest.
     */
    @Before
    public void setUp() throws Exception {
        host = ScreenCall.host();
        context = StandInAccounts.setUp();
        // A guest saved by an earlier test would make openLogin hand straight on to
        // TouristActivity, as guestHome relies on, so it is cleared here.
        new TouristUserStore(context).clearTouristUser();
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once on the calling thread, so any network work it
     * starts still has to be awaited by the caller.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Checks only the view's own visibility flag, unlike isShown, which also needs every ancestor
     * to be visible; a view inside a hidden panel can still count as shown here.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String sms(String tel) throws Exception {
        return StandInAccounts.get("/stand-in/sms?tel=" + tel).getString("code");
    }

    /** ObraTix.login: the notice screen (which closes itself when there is none), then the login screen. */
    private Login_RegActivity openLogin() throws Exception {
        // The notice screen must already be finishing before the next started screen is taken,
        // otherwise call.next could look for Login_RegActivity too early.
        call = ScreenCall.start(() -> new ActivityBridge(host).showNotice());
        NoticeActivity notice = call.next(NoticeActivity.class);
        StandInAccounts.await(notice::isFinishing);
        return call.next(Login_RegActivity.class);
    }

    /** Types the account and password into the login panel and presses login. */
    private static void press(Login_RegActivity login, String account, String password) {
        type(login, IdRes.accountInput, account);
        type(login, IdRes.passwordInput, password);
        click(login, IdRes.loginButton);
    }

    /** Types the account and password into the login panel and logs in; the call's answer. */
    private JSONObject logIn(Login_RegActivity login, String account, String password) throws Exception {
        // press only clicks; the answer exists only once the screen is finishing, so the wait must
        // come before call.result.
        press(login, account, password);
        StandInAccounts.await(login::isFinishing);
        return new JSONObject(call.result());
    }

    /** ObraTix.login of the account of tel (password secret123) with the stand-in's switches (a query) set for it. */
    private Login_RegActivity logInWith(String tel, String switches) throws Exception {
        StandInAccounts.get("/stand-in/account?tel=" + tel + "&" + switches);
        Login_RegActivity login = openLogin();
        press(login, tel, "secret123");
        return login;
    }

    /**
     * Looks a view up by its resource name through ResourceUtils, for views that have no IdRes
     * constant here.
     */
    private static View view(Activity screen, String name) {
        return screen.findViewById(ResourceUtils.getResourceId(screen, name));
    }

    /** A phone account of the stand-in, not logged in on this device. */
    private String account(String password) throws Exception {
        // registerPhone leaves the device logged in, and a saved account makes openLogin skip the
        // form (see autoLogin), so the session is logged out before tel is returned.
        String tel = StandInAccounts.newPhone();
        StandInAccounts.registerPhone(context, tel, password);
        LoginManager.sessionManager.loginoutUser(context);
        return tel;
    }

    /** A new guest through the login screen's guest link; the call's answer. */
    private JSONObject guestLogin() throws Exception {
        Login_RegActivity login = openLogin();
        // Clicking areaHintText is what the guestLogin doc comment calls the guest link; the
        // screen then finishes without any input.
        click(login, IdRes.areaHintText);
        StandInAccounts.await(login::isFinishing);
        return new JSONObject(call.result());
    }

    /** ObraTix.login with the guest saved: the login screen hands on to the guest's home. */
    private TouristActivity guestHome() throws Exception {
        // With a guest saved, the login screen closes by itself, and TouristActivity is the next
        // screen the flow starts.
        Login_RegActivity login = openLogin();
        StandInAccounts.await(login::isFinishing);
        return call.next(TouristActivity.class);
    }

    @Test
    public void registerByPhoneWithTheSmsCodeThenLogIn() throws Exception {
        // A fresh number from newPhone keeps this registration from clashing with accounts made by
        // other tests.
        String tel = StandInAccounts.newPhone();
        call = ScreenCall.start(() -> new ActivityBridge(host).register());
        Login_RegActivity screen = call.next(Login_RegActivity.class);
        type(screen, IdRes.newPasswordInput, tel);
        click(screen, IdRes.getCodeButton);
        // The first request for a code is refused with a toast because the agreement box is still
        // unchecked; the second request, made after the box is checked, goes through.
        assertEquals("您没有同意我们的服务条款", String.valueOf(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(IdRes.agreeLayout).findViewById(IdRes.checkBox).performClick();
        click(screen, IdRes.getCodeButton);
        // The captcha panel shows once the code request has been answered, so the code from sms
        // can be typed only after this wait.
        StandInAccounts.await(() -> shown(screen, IdRes.captchaPanel));
        type(screen, IdRes.codeEdit, sms(tel));
        type(screen, IdRes.confirmEdit, "Newbie");
        type(screen, IdRes.accountInput2, "secret123");
        click(screen, IdRes.registerButton2);
        // A successful registration returns to the login panel on the same screen instead of
        // finishing it, which is why the same screen then logs in.
        StandInAccounts.await(() -> shown(screen, IdRes.loginPanel));

        JSONObject result = logIn(screen, tel, "secret123");
        assertEquals("1", result.getString("result"));
        // The uid in the answer must match the user that UserStore saved on the device.
        assertEquals(new UserStore(context).getUser().uid_long, result.getLong("uid"));
        assertFalse(result.getString("access_token").isEmpty());
    }

    @Test
    public void registerByUserNameFromTheRegisterPanelThenLogIn() throws Exception {
        // SdkConfig is a shared singleton; the flag is set only while the screen opens and is put
        // back to 0 right after, so it does not reach other tests.
        com.obratix.android.api.SdkConfig.getInstance().namePwdRegister = 1;
        String name = "player" + StandInAccounts.newPhone();
        call = ScreenCall.start(() -> new ActivityBridge(host).register());
        Login_RegActivity screen = call.next(Login_RegActivity.class);
        com.obratix.android.api.SdkConfig.getInstance().namePwdRegister = 0;
        // forgotText being visible shows that the flag took effect; here clicking it opens
        // name-and-password registration.
        assertTrue(screen.findViewById(IdRes.forgotText).isShown());
        click(screen, IdRes.forgotText);
        type(screen, IdRes.accountEdit, name);
        type(screen, IdRes.confirmAccountInput, "secret123");
        screen.findViewById(IdRes.registerAgreeLayout).findViewById(IdRes.checkBox).performClick();
        click(screen, IdRes.registerSubmit);
        // After registerSubmit, the screen shows privacyPanel; backButton2 then leads to the login
        // panel.
        StandInAccounts.await(() -> shown(screen, IdRes.privacyPanel));
        assertTrue(screen.findViewById(IdRes.backButton2).isShown());
        click(screen, IdRes.backButton2);
        assertTrue(shown(screen, IdRes.loginPanel));

        JSONObject result = logIn(screen, name, "secret123");
        // Checks the registration through the account stored under the returned uid, whose "uname"
        // must be the name typed.
        assertEquals(name, StandInAccounts.get("/stand-in/account?uid=" + result.getLong("uid")).getString("uname"));
    }

    @Test
    public void theImageCaptchaLoadsWhenTheServerAsksForItAfterThreeCodes() throws Exception {
        String tel = StandInAccounts.newPhone();
        // Three code requests for tel are made through AccountApi before the screen opens, so the
        // screen's own request is the fourth.
        for (int i = 0; i < 3; i++) {
            AccountApi.getCaptchaKey(context, tel, "86", "", "", "", null);
        }
        call = ScreenCall.start(() -> new ActivityBridge(host).register());
        Login_RegActivity screen = call.next(Login_RegActivity.class);
        type(screen, IdRes.newPasswordInput, tel);
        screen.findViewById(IdRes.agreeLayout).findViewById(IdRes.checkBox).performClick();
        click(screen, IdRes.getCodeButton);
        // The wait succeeds only once captchaImage holds a BitmapDrawable, that is, once an image
        // has been loaded into it.
        StandInAccounts.await(() -> ((ImageView) screen.findViewById(IdRes.captchaImage)).getDrawable()
                instanceof BitmapDrawable);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndNoResult() throws Exception {
        String tel = account("secret123");
        Login_RegActivity login = openLogin();
        type(login, IdRes.accountInput, tel);
        type(login, IdRes.passwordInput, "wrong-password");
        click(login, IdRes.loginButton);
        // Waits for any toast, because the error arrives asynchronously after the click.
        StandInAccounts.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast()); // the SDK's text for the server's 500002
        // A failed login leaves the screen open on the login panel, so the player can try again.
        assertFalse(login.isFinishing());
        assertTrue(shown(login, IdRes.loginPanel));

        // Closing the screen then answers the call with error_code 6002, the same code that the
        // cancel test checks.
        login.onBackPressed();
        assertEquals(6002, new JSONObject(call.result()).getInt("error_code"));
    }

    /** The account logs in holding a coupon: the screen shows the coupon. */
    private Login_RegActivity loginWithACoupon(String tel, long uid) throws Exception {
        // The coupon is attached to the uid before the login, so the login answer contains it.
        StandInAccounts.get("/stand-in/coupon?uid=" + uid + "&title=Gift");
        Login_RegActivity login = openLogin();
        press(login, tel, "secret123");
        // The coupon is shown in realNameInfoPanel, and the call is not answered until that panel
        // is dealt with.
        StandInAccounts.await(() -> shown(login, IdRes.realNameInfoPanel));
        return login;
    }

    @Test
    public void aCouponAtAnAccountLoginIsConfirmedThenTheLoginAnswers() throws Exception {
        String tel = account("secret123");
        long uid = StandInAccounts.get("/stand-in/account?tel=" + tel).getLong("uid");
        Login_RegActivity login = loginWithACoupon(tel, uid);
        // Confirming the coupon, like pressing back in the next test, finishes the screen with the
        // logged-in uid.
        click(login, IdRes.confirmButton);
        StandInAccounts.await(login::isFinishing);
        assertEquals(uid, new JSONObject(call.result()).getLong("uid"));
    }

    @Test
    public void backOnTheCouponOfAnAccountLoginAnswersTheLoginToo() throws Exception {
        String tel = account("secret123");
        long uid = StandInAccounts.get("/stand-in/account?tel=" + tel).getLong("uid");
        Login_RegActivity login = loginWithACoupon(tel, uid);
        login.onBackPressed();
        StandInAccounts.await(login::isFinishing);
        assertEquals(uid, new JSONObject(call.result()).getLong("uid"));
    }

    @Test
    public void closingTheLoginScreenTellsTheGameTheLoginWasCancelled() throws Exception {
        // Tapping the screen's back button answers at once with error_code 6002 and the error_msg
        // asserted below.
        click(openLogin(), IdRes.backButton);
        JSONObject result = new JSONObject(call.result());
        assertEquals(6002, result.getInt("error_code"));
        assertEquals("用户取消登录", result.getString("error_msg"));
    }

    @Test
    public void guestLoginGivesATouristAccountWhoseHomeShowsNextTime() throws Exception {
        // A guest login answers result "1" with the uid that TouristUserStore saved, and its
        // access and refresh tokens are equal.
        JSONObject result = guestLogin();
        assertEquals("1", result.getString("result"));
        assertEquals(new TouristUserStore(context).getTourist().uid_long, result.getLong("uid"));
        assertEquals(result.getString("access_token"), result.getString("refresh_token"));

        // The guest is now saved, so a second login goes to the guest's home, which shows the
        // nickname from the first answer.
        TouristActivity home = guestHome();
        assertEquals(result.getString("nickname"), ((TextView) home.findViewById(IdRes.nicknameView)).getText().toString());
        // Leaving the guest home answers the second call with the same uid and an access token,
        // which is then checked with AccountApi.checkAccessKey.
        click(home, IdRes.backView);
        JSONObject next = new JSONObject(call.result());
        assertEquals(result.getString("uid"), next.getString("uid"));
        AccountApi.checkAccessKey(context, next.getString("access_token"));
    }

    @Test
    public void aSecondLimitEventReachesTheOpenGuestScreenInsteadOfStackingOne() throws Exception {
        // Checks only the manifest's launch mode: with singleTop, an intent for an activity
        // already on top goes to that instance's onNewIntent instead of creating another instance.
        ActivityInfo guest = context.getPackageManager().getActivityInfo(
                new ComponentName(context, TouristActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, guest.launchMode);
    }

    @Test
    public void theGuestUpgradesToAPhoneAccountAndLogsInWithIt() throws Exception {
        JSONObject guest = guestLogin();
        TouristActivity home = guestHome();
        // The upgrade form sits on the guest home itself; the code is sent to tel and read back
        // through sms after the toast confirms it.
        click(home, IdRes.upgradeButton);
        String tel = StandInAccounts.newPhone();
        type(home, IdRes.usernameEdit, tel);
        click(home, IdRes.sendCodeButton);
        StandInAccounts.await(() -> "已发送验证码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(home, IdRes.phoneEdit, sms(tel));
        type(home, IdRes.passwordEdit, "secret123");
        home.findViewById(IdRes.agreementLayout).findViewById(IdRes.checkBox).performClick();
        click(home, IdRes.confirmButton);
        // the real-name page (a web page) answers as verified
        StandInAccounts.await(() -> "升级成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Robolectric does not deliver results between activities, so the real-name page's reply
        // is fed to home by hand with request code 11002 and type back_type_success.
        shadowOf(home).receiveResult(ScreenCall.started(RealNameWebActivity.class), 11002,
                new Intent().putExtra("type", "back_type_success"));
        // A successful upgrade finishes the guest home, and the flow goes on to a login screen
        // with tel already filled in.
        assertTrue(home.isFinishing());

        Login_RegActivity bound = call.next(Login_RegActivity.class);
        assertEquals(tel, ((TextView) bound.findViewById(IdRes.accountInput)).getText().toString());
        JSONObject result = logIn(bound, tel, "secret123");
        // The phone login keeps the guest's uid, which shows the guest account itself was
        // upgraded.
        assertEquals(guest.getString("uid"), result.getString("uid"));
    }

    /** The account site's security page that page (a WebActivity) loaded: the address of its link (0 bind, 1 reset). */
    private static String securityForm(WebActivity page, int link) throws Exception {
        // Takes the address that the page's WebView last loaded and reads that page's HTML through
        // WebPages.
        String url = shadowOf(WebPages.webView(page, "obratix_web_webview")).getLastLoadedUrl();
        // The href may be relative, so it is resolved against the loaded URL; link 0 is the bind
        // form and link 1 is the reset form.
        return new URL(new URL(url), WebPages.attrs(WebPages.read(url), "a", "href").get(link)).toString();
    }

    /** Hands what html's script hands page's JS bridge, then page's result to the login screen that opened it. */
    private static void answer(Login_RegActivity login, ShadowActivity.IntentForResult request, WebActivity page,
            String html) {
        ((JSBridge) shadowOf(WebPages.webView(page, "obratix_web_webview")).getJavascriptInterface("BiliJsObject"))
                .finishWithJson(WebPages.bridgeAnswer(html));
        // The JS bridge must get the page's JSON before WebPages.answer returns the page's result
        // to login, since the result is built from what the bridge was handed.
        WebPages.answer(login, request, page);
    }

    @Test
    public void anAccountThatMustBindAPhoneBindsItOnTheSecurityPageAndLogsInAgain() throws Exception {
        // Two newPhone values give both a name that is not yet used and a separate phone number to
        // bind.
        String name = "player" + StandInAccounts.newPhone(), tel = StandInAccounts.newPhone();
        AccountApi.getAccountUid(context, name, "", "secret123");
        // Switch login_code=500031 is set on the named account, and after the login the screen
        // shows bindPanel2.
        StandInAccounts.get("/stand-in/account?uname=" + name + "&login_code=500031");
        Login_RegActivity login = openLogin();
        press(login, name, "secret123");
        StandInAccounts.await(() -> shown(login, IdRes.bindPanel2));

        click(login, IdRes.phoneTab);
        // One-element array so that WebPages.opened can hand back the for-result request that
        // answer needs later.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        WebActivity page = WebPages.opened(login, WebActivity.class, request);
        // The page is opened at the account bind URL with type=1, the username and a password
        // parameter.
        assertTrue(page.getIntent().getStringExtra(WebActivity.WEB_URL).startsWith(
                com.obratix.android.api.SdkConfig.getInstance().getAccountBindUrl() + "?type=1&username=" + name + "&password="));
        String form = securityForm(page, 0), html = WebPages.read(form);
        // A wrong password makes the form reply with an error page, which is never passed to the
        // bridge; only the correct submission below is.
        assertTrue(WebPages.submit(form, html, "username", name, "password", "wrong", "bind", tel).contains("wrong name or password"));
        answer(login, request[0], page, WebPages.submit(form, html, "username", name, "password", "secret123", "bind", tel));
        StandInAccounts.await(login::isFinishing);
        // The bind is checked on the account behind the returned uid, whose "tel" must now be the
        // bound number.
        assertEquals(tel, StandInAccounts.get("/stand-in/account?uid=" + new JSONObject(call.result()).getLong("uid")).getString("tel"));
    }

    @Test
    public void aMinorOverThePlayTimeGetsTheNoticeWithTheServersLimitAndItsButtonLeavesTheGame() throws Exception {
        String tel = account("secret123");
        // One-element array because the listener lambda can only capture effectively final
        // variables, yet has to record the call.
        final boolean[] exited = new boolean[1];
        ObraTix.mExitListener = () -> exited[0] = true;
        // Switch login_code=500034 with limit_alert_message makes the login show an anti-addiction
        // notice whose text includes the message.
        Login_RegActivity login = logInWith(tel, "login_code=500034&limit_alert_message=22:00-08:00");
        TextView notice = (TextView) view(login, "obratix_anti_firsttext");
        StandInAccounts.await(() -> notice.getText().toString().contains("22:00-08:00"));

        // The notice's button calls ObraTix.mExitListener and also finishes the login screen.
        view(login, "bagamesdk_anti_submit").performClick();
        assertTrue(exited[0]);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aMinorsLimitMessageWithADollarSignShowsInTheNoticeAsItIs() throws Exception {
        // The message travels URL-encoded, with %20 for a space and %24 for "$", and must show in
        // the notice with the same text once decoded.
        Login_RegActivity login = logInWith(account("secret123"), "login_code=500035&limit_alert_message=Spent%20%2450%20of%20%2450%20today");
        TextView notice = (TextView) view(login, "obratix_anti_firsttext");
        StandInAccounts.await(() -> notice.getText().toString().contains("Spent $50 of $50 today"));
    }

    @Test
    public void anAccountWhoseRealNameIsRemindedSendsItAgainThenLogsIn() throws Exception {
        String tel = StandInAccounts.newPhone();
        ObraTixAuth auth = StandInAccounts.registerPhone(context, tel, "secret123");
        // The auth and password are saved on the device before the real-name step, which
        // AccountApi.verifyRealName then runs with PayFlow.MINOR_ID.
        AuthStorage.saveAuth(auth, tel, "secret123");
        AccountApi.verifyRealName(context, auth.mMid, "Li Lei", PayFlow.MINOR_ID, null);
        // Logging out means the later login goes through the form, with remind_status=1 set on the
        // account.
        LoginManager.sessionManager.loginoutUser(context);
        Login_RegActivity login = logInWith(tel, "remind_status=1");
        StandInAccounts.await(() -> view(login, "obratix_antiFirstLayout").getVisibility() == View.VISIBLE);

        // obratix_auth_update opens the edit form, whose notice text is asserted before the new
        // name and ADULT_ID are entered.
        view(login, "obratix_auth_update").performClick();
        assertEquals("每个账号仅有一次修改机会，请您谨慎填写", ((TextView) view(login, "obratix_auth_txt")).getText().toString());
        ((EditText) view(login, "obratix_edit_auth_name")).setText("Li Lei");
        ((EditText) view(login, "obratix_edit_auth_id_number")).setText(PayFlow.ADULT_ID);
        view(login, "obratix_auth_submit").performClick();
        StandInAccounts.await(login::isFinishing);
        assertEquals(auth.mMid, new JSONObject(call.result()).getString("uid"));
        // The login answers with the account's mMid as uid, and the account now holds ADULT_ID as
        // its id_card.
        assertEquals(PayFlow.ADULT_ID, StandInAccounts.get("/stand-in/account?uid=" + auth.mMid).getString("id_card"));
    }

    @Test
    public void aPlayLimitInTheUserInfoIsShownBeforeTheLoginGoesOn() throws Exception {
        String tel = account("secret123");
        // Switch user_limit_status=1 shows limit_alert_message in obratix_anti_remind_text before
        // the login is answered.
        Login_RegActivity login = logInWith(tel, "user_limit_status=1&limit_alert_message=Two%20hours%20left%20today");
        TextView remind = (TextView) view(login, "obratix_anti_remind_text");
        StandInAccounts.await(() -> "Two hours left today".equals(remind.getText().toString()));

        view(login, "bagamesdk_anti_remind_submit").performClick();
        StandInAccounts.await(login::isFinishing);
        // The remind button lets the login finish; the answer's username is "nick" followed by
        // tel.
        assertEquals("nick" + tel, new JSONObject(call.result()).getString("username"));
    }

    @Test
    public void aGuestOverItsPlayLimitGetsTheLimitNoticeWhoseSwitchGoesBackToTheLogin() throws Exception {
        JSONObject guest = guestLogin();
        // The limit message is set on the guest's uid before guestHome, so the guest home opens
        // with the limit content showing.
        StandInAccounts.get("/stand-in/account?uid=" + guest.getString("uid") + "&tour_limit_message=No%20play%20till%20noon");
        TouristActivity limit = guestHome();
        assertEquals("No play till noon", ((TextView) view(limit, "obratix_tourist_limit_content")).getText().toString());

        // The close button hands the flow on to a login screen that shows the login panel.
        view(limit, "bagamesdk_tourist_limit_close").performClick();
        Login_RegActivity login = call.next(Login_RegActivity.class);
        assertTrue(shown(login, IdRes.loginPanel));
    }

    @Test
    public void theRegisterButtonOpensPhoneRegistration() throws Exception {
        Login_RegActivity login = openLogin();
        // registerButton opens the register panel on the same screen without finishing it.
        click(login, IdRes.registerButton);
        assertTrue(shown(login, IdRes.registerPanel));
        assertFalse(login.isFinishing());
        // Two back presses are needed here; only after both does the call answer 6002.
        login.onBackPressed();
        login.onBackPressed();
        assertEquals(6002, new JSONObject(call.result()).getInt("error_code"));
    }

    @Test
    public void inLoginOnlyModeTheSwitchTextOpensPhoneRegistration() throws Exception {
        // loginOnly is a static field, so the finally block puts it back even when an assertion
        // fails.
        com.obratix.android.model.SdkConfig.loginOnly = true;
        try {
            Login_RegActivity login = openLogin();
            assertTrue(shown(login, IdRes.switchText));
            click(login, IdRes.switchText);
            assertTrue(shown(login, IdRes.registerPanel));
        } finally {
            com.obratix.android.model.SdkConfig.loginOnly = false;
        }
    }

    @Test
    public void theSavedAccountLogsInAgainWithoutTheForm() throws Exception {
        String tel = account("secret123");
        // Logging in through the form saves the account on the device, which is what autoLogin
        // depends on.
        long uid = logIn(openLogin(), tel, "secret123").getLong("uid");

        JSONObject result = autoLogin();
        assertEquals(uid, result.getLong("uid"));
        AccountApi.checkAccessKey(context, result.getString("access_token"));
    }

    @Test
    public void aSavedAccountWhoseTokenIsDueLogsInWithARenewedToken() throws Exception {
        String tel = account("secret123");
        JSONObject first = logIn(openLogin(), tel, "secret123");
        UserStore store = new UserStore(context);
        UserParcelable saved = store.getUser();
        // Setting expire_in 1000 below the server time makes the saved token count as due, so the
        // next login must renew it.
        saved.expire_in = com.obratix.android.api.SdkConfig.getServerTime() - 1000;
        store.saveUser(saved);

        JSONObject result = autoLogin();
        assertEquals(first.getLong("uid"), result.getLong("uid"));
        // The renewed access token must differ from the first one and still pass checkAccessKey.
        assertNotEquals(first.getString("access_token"), result.getString("access_token"));
        AccountApi.checkAccessKey(context, result.getString("access_token"));
    }

    /** ObraTix.login with an account saved: no form, the welcome screen, then the call's answer. */
    private JSONObject autoLogin() throws Exception {
        Login_RegActivity login = openLogin();
        // anchorView being hidden shows that the form is not offered for a saved account.
        assertFalse(shown(login, IdRes.anchorView));
        // Waits until the login screen has started an activity, which is the welcome screen taken
        // next.
        StandInAccounts.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        WelcomeActivity welcome = call.next(WelcomeActivity.class);
        // Advances the main looper by 3 seconds so that the welcome screen's delayed work runs and
        // sets its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric does not route the welcome screen's result back on its own, so its result
        // code and intent are delivered to login by hand.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        StandInAccounts.await(login::isFinishing);
        return new JSONObject(call.result());
    }

    @Test
    public void aNoticeShowsBeforeTheLoginScreen() throws Exception {
        StandInAccounts.get("/stand-in/notice?type=1&open_login=1&content=Servers%20down%20at%20noon");
        try {
            call = ScreenCall.start(() -> new ActivityBridge(host).showNotice());
            NoticeActivity notice = call.next(NoticeActivity.class);
            StandInAccounts.await(() -> shown(notice, IdRes.noticeContentLayout));
            assertEquals("Servers down at noon", ((TextView) notice.findViewById(IdRes.noticeText)).getText().toString());
            click(notice, IdRes.noticeBackButton);

            Login_RegActivity login = call.next(Login_RegActivity.class);
            assertTrue(shown(login, IdRes.loginPanel));
            login.onBackPressed();
            assertEquals(6002, new JSONObject(call.result()).getInt("error_code"));
        } finally {
            // Runs even when the test fails.
            StandInAccounts.get("/stand-in/notice");
        }
    }

    @Test
    public void theForgottenPasswordIsResetWithAnSmsCodeAndThenLogsIn() throws Exception {
        String tel = account("old-secret");
        Login_RegActivity login = openLogin();
        // showForgetPassword is called directly on the screen rather than through a click.
        login.showForgetPassword();
        type(login, IdRes.forgetPhoneInput, tel);
        click(login, IdRes.forgetCodeButton);
        // The code is read with sms only after the toast shows that it was sent.
        StandInAccounts.await(() -> "已发送验证码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(login, IdRes.forgetCodeInput, sms(tel));
        type(login, IdRes.forgetPasswordInput, "new-secret");
        click(login, IdRes.forgetSubmitButton);
        // A successful reset returns to the login panel, where the new password then logs in.
        StandInAccounts.await(() -> shown(login, IdRes.loginPanel));

        assertEquals("1", logIn(login, tel, "new-secret").getString("result"));
    }

    @Test
    public void theForgotPasswordLinkResetsThePasswordOnTheSecurityPageForTheNextLogin() throws Exception {
        String tel = account("old-secret");
        Login_RegActivity login = openLogin();
        // areaName opens a WebActivity for result, and its security page's link 1 leads to the
        // password reset form.
        click(login, IdRes.areaName);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        WebActivity page = WebPages.opened(login, WebActivity.class, request);
        // The form is submitted in two steps: first tel, which returns codeForm, and then the
        // captcha with the new password.
        String form = securityForm(page, 1), codeForm = WebPages.submit(form, WebPages.read(form), "tel", tel);
        // A wrong SMS code gets an error page, which is never passed to the bridge.
        assertTrue(WebPages.submit(form, codeForm, "captcha", "wrong", "password", "new-secret").contains("wrong SMS code"));
        answer(login, request[0], page, WebPages.submit(form, codeForm, "captcha", sms(tel), "password", "new-secret"));
        assertTrue(shown(login, IdRes.loginPanel));

        assertEquals("1", logIn(login, tel, "new-secret").getString("result"));
    }
}
