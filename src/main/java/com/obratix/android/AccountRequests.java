/*
 * Starts one asynchronous server request per account action. Each static method packs its
 * arguments into a fresh Bundle under the keys its task reads, then hands that bundle and the
 * caller's listener to a new task built on the application context. No state is shared between
 * calls, so two calls in a row start two independent tasks, each with its own bundle. Similar
 * values go under different keys for different tasks (access_key, accessKey, access_token; pwd,
 * password), so a key must match what the target task reads, not what a neighbouring method uses.
 */
package com.obratix.android;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.task.AccessKeyCheckTask;
import com.obratix.android.task.AccessKeyLoginTask;
import com.obratix.android.task.AccessKeyLoginTask2;
import com.obratix.android.task.AccountUidTask;
import com.obratix.android.task.ActivationTask;
import com.obratix.android.task.CaptchaKeyTask;
import com.obratix.android.task.CaptchaLoginTask;
import com.obratix.android.task.CaptchaResultTask;
import com.obratix.android.task.CouponCheckTask;
import com.obratix.android.task.DefaultCaptchaResultTask;
import com.obratix.android.task.IdTokenLoginTask;
import com.obratix.android.task.LoginTask;
import com.obratix.android.task.OpenIdLoginTask;
import com.obratix.android.task.PhoneBindCheckTask;
import com.obratix.android.task.PhoneCheckTask;
import com.obratix.android.task.RealNameTask;
import com.obratix.android.task.RegionTask;
import com.obratix.android.task.RegisterTask;
import com.obratix.android.task.RsaAuthTask;
import com.obratix.android.task.ThirdPartyLoginTask;
import com.obratix.android.task.TokenLoginTask;
import com.obratix.android.task.TokenRefreshLoginTask;
import com.obratix.android.task.UserLoginTask;

/**
 * The screens' server requests: each starts its task (task/*Task) with the bundle keys that task
 * reads, on the application context; the listener gets the task's result bundle on the UI thread.
 * Call them on the UI thread.
 */
public class AccountRequests {

    /**
     * Every task gets the application context from SdkUtils, never a context passed in by the
     * caller; the listener is the only caller object a task receives.
     */
    private static Context context() {
        return com.obratix.android.utils.SdkUtils.getAppContext();
    }

    /** Account + password login (auth, need_captch; failures: need_captch, limit_alert_message, rsaAuthMRsa). */
    public static void login(String username, String pwd, String uid, String accessKey, CaptchModel captcha,
            TaskCallBackListener listener) {
        // Arguments go in as given with no checks. A null String is stored as null, and a
        // getString on the task side cannot tell that apart from a missing key.
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("pwd", pwd);
        bundle.putString("uid", uid);
        bundle.putString("access_key", accessKey);
        // The captcha model is stored under captchModel, spelled as written here; every request
        // here that carries a captcha model uses that same key.
        bundle.putSerializable("captchModel", captcha);
        new LoginTask(context(), listener, bundle).startTask();
    }

    /** Password login that binds the account to a third-party open id. */
    public static void loginByAccount(String username, String pwd, String openId, CaptchModel captcha,
            TaskCallBackListener listener) {
        // The third-party open id goes in under open_id, in place of the uid and access_key that
        // login sends.
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("pwd", pwd);
        bundle.putString("open_id", openId);
        bundle.putSerializable("captchModel", captcha);
        new ThirdPartyLoginTask(context(), listener, bundle).startTask();
    }

    /** The user info of a still valid token (auth). */
    public static void requestAuthByToken(String accessKey, CaptchModel captcha, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // The token key here is camelCase accessKey, unlike the access_key key that confirmAuth,
        // refreshSession and bindOpenId use.
        bundle.putString("accessKey", accessKey);
        bundle.putSerializable("captchModel", captcha);
        new AccessKeyLoginTask(context(), listener, bundle).startTask();
    }

    /** Renews a saved token (auth, demotion when a cached user stands in). */
    public static void requestLogin(String accessKey, boolean needRefreshToken, boolean isTourist, CaptchModel captcha,
            TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", accessKey);
        // Both flags are always written, so the task reads the caller's values rather than a
        // Bundle default.
        bundle.putBoolean("needRefreshToken", needRefreshToken);
        bundle.putBoolean("isTourist", isTourist);
        bundle.putSerializable("captchModel", captcha);
        new TokenRefreshLoginTask(context(), listener, bundle).startTask();
    }

    /** Login with the access token another app handed over (one-click login). */
    public static void requestAuth(UserParcelable user, CaptchModel captcha, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // The whole user goes in through putSerializable, which compiles only because
        // UserParcelable is Serializable.
        bundle.putSerializable("user", user);
        bundle.putSerializable("captchModel", captcha);
        new UserLoginTask(context(), listener, bundle).startTask();
    }

    /** Tourist login (challenge: the captcha answer when the server asked for one). */
    public static void requestAuth(String challenge, CaptchModel captcha, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // The tourist challenge goes in under captcha, the same key that register uses for an SMS
        // code and registerAccount for its captcha string.
        bundle.putString("captcha", challenge);
        bundle.putSerializable("captchModel", captcha);
        new CaptchaLoginTask(context(), listener, bundle).startTask();
    }

    /**
     * Sends the token under access_token and the code under activation, a third spelling of the
     * token key in this class.
     */
    public static void verifyActivationCode(String accessKey, String code, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", accessKey);
        bundle.putString("activation", code);
        new ActivationTask(context(), listener, bundle).startTask();
    }

    public static void verifyRealName(String uid, String realName, String idCard, CaptchModel captcha,
            TaskCallBackListener listener) {
        // Sends the uid, real name and id card number, plus the captcha model under the shared
        // captchModel key.
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("real_name", realName);
        bundle.putString("id_card", idCard);
        bundle.putSerializable("captchModel", captcha);
        new RealNameTask(context(), listener, bundle).startTask();
    }

    /** User-name registration (uid). */
    public static void registerAccount(String username, String captcha, String password,
            TaskCallBackListener listener) {
        // The captcha is a plain String here with no captcha model, and the password key is
        // password, not the pwd that login uses.
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("captcha", captcha);
        bundle.putString("password", password);
        new AccountUidTask(context(), listener, bundle).startTask();
    }

    /** Phone registration with the SMS code (auth); openType, thirdType: reg_type, apple_type. */
    public static void register(String phone, String countryId, String nickname, String smsCode, String password,
            String openType, String openId, String thirdType, String captchaKey, TaskCallBackListener listener) {
        // Sends nine strings. The SMS code goes under captcha, and captchaKey is the captcha_key
        // that sendSmsCode's result carries, passed back under the same key.
        Bundle bundle = new Bundle();
        bundle.putString("tel", phone);
        bundle.putString("country_id", countryId);
        bundle.putString("nickname", nickname);
        bundle.putString("captcha", smsCode);
        bundle.putString("password", password);
        bundle.putString("reg_type", openType);
        bundle.putString("open_id", openId);
        bundle.putString("apple_type", thirdType);
        bundle.putString("captcha_key", captchaKey);
        new RegisterTask(context(), listener, bundle).startTask();
    }

    /** Sends an SMS code (captcha_key); captcha: the image captcha answer or challenge, if any. */
    public static void sendSmsCode(String phone, String captcha, String countryId, CaptchModel model,
            TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // CaptchaKeyTask reads the phone under the key ""
        bundle.putString("", phone);
        // The country id goes under the same country_id key that register and changePassword use,
        // so all three send the same phone and country pair.
        bundle.putString("country_id", countryId);
        bundle.putString("captcha", captcha);
        bundle.putSerializable("captchModel", model);
        new CaptchaKeyTask(context(), listener, bundle).startTask();
    }

    /** A new password for the phone's account with the SMS code (result). */
    public static void changePassword(String phone, String countryId, String smsCode, String password,
            TaskCallBackListener listener) {
        // Uses the same tel, country_id, captcha and password keys as register, but sends no
        // captcha_key.
        Bundle bundle = new Bundle();
        bundle.putString("tel", phone);
        bundle.putString("country_id", countryId);
        bundle.putString("captcha", smsCode);
        bundle.putString("password", password);
        new PhoneCheckTask(context(), listener, bundle).startTask();
    }

    /** Makes the tourist of the token a phone account (result). */
    public static void bindTourist(String phone, String countryId, String smsCode, String accessKey, String pwd,
            String captchaKey, TaskCallBackListener listener) {
        // The password goes under pwd, as in login, and the captcha_key from sendSmsCode is sent
        // along with the token.
        Bundle bundle = new Bundle();
        bundle.putString("tel", phone);
        bundle.putString("country_id", countryId);
        bundle.putString("captcha", smsCode);
        bundle.putString("access_key", accessKey);
        bundle.putString("pwd", pwd);
        bundle.putString("captcha_key", captchaKey);
        new PhoneBindCheckTask(context(), listener, bundle).startTask();
    }

    /** A captcha of a kind (1 login, 2 pay) to show (captchResult). */
    public static void requestCaptcha(int type, TaskCallBackListener listener) {
        // The type is passed on unchecked, so a value other than the two named kinds reaches the
        // task as is.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        new CaptchaResultTask(context(), listener, bundle).startTask();
    }

    /** The default captcha to show (captchResult). */
    public static void fetchCaptcha(TaskCallBackListener listener) {
        // Sends an empty bundle, because this request carries no arguments.
        new DefaultCaptchaResultTask(context(), listener, new Bundle()).startTask();
    }

    /** Fills CountryCodes.countryList. */
    public static void loadCountryList(TaskCallBackListener listener) {
        new RegionTask(context(), listener, new Bundle()).startTask();
    }

    /** Receives the coupon of a login (auth.mCoupon). */
    public static void verifyAuth(ObraTixAuth auth, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // Stored through putParcelable, so ObraTixAuth is Parcelable, while the user objects here
        // go in through putSerializable.
        bundle.putParcelable("auth", auth);
        new CouponCheckTask(context(), listener, bundle).startTask();
    }

    /** Checks that a token is still valid. */
    public static void confirmAuth(String accessKey, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("access_key", accessKey);
        new AccessKeyCheckTask(context(), listener, bundle).startTask();
    }

    /** Login with an Apple id token (auth; failures: limit_alert_message, openId). */
    public static void loginWithApple(String idToken, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // The Apple token goes under id_token. This is the only argument, with no captcha model.
        bundle.putString("id_token", idToken);
        new IdTokenLoginTask(context(), listener, bundle).startTask();
    }

    /** The Apple login settings (auth.apple_web_client_id, redirect_url). */
    public static void loginByApple(TaskCallBackListener listener) {
        // Sends no arguments. Despite the method's name, it starts TokenLoginTask and does not log
        // in by itself.
        new TokenLoginTask(context(), listener, new Bundle()).startTask();
    }

    /** Renews a token (auth). */
    public static void refreshSession(String accessKey, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // Unlike requestLogin, this renewal uses AccessKeyLoginTask2 and the snake-case access_key
        // key, and sends no flags and no captcha model.
        bundle.putString("access_key", accessKey);
        new AccessKeyLoginTask2(context(), listener, bundle).startTask();
    }

    /** Binds a third-party open id to the token's account (auth: uid, uname). */
    public static void bindOpenId(String accessKey, String openId, TaskCallBackListener listener) {
        Bundle bundle = new Bundle();
        // The token and the open id share this bundle, so the task gets both the account and the
        // id to bind to it.
        bundle.putString("access_key", accessKey);
        bundle.putString("open_id", openId);
        new OpenIdLoginTask(context(), listener, bundle).startTask();
    }

    /** The server's RSA key and hash (rsaauth). */
    public static void request(TaskCallBackListener listener) {
        // Sends no arguments. The name request says nothing of the target; the task class is
        // RsaAuthTask.
        new RsaAuthTask(context(), listener, new Bundle()).startTask();
    }
}
