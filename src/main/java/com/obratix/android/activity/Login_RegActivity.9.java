package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import com.obratix.android.ErrorCodes;
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;
import org.json.JSONObject;

/**
 * Login and registration screen that routes every child-activity result back into the login flow
 * by request code, then finishes with a login result or returns to a login panel.
 */
public class Login_RegActivity extends BaseActivity {
    private final int NO_CODE = -1;
    private final int STEP_MOBILE_LOGIN = 11;
    private final int STEP_CAPTCHA = 18;
    private final int STEP_LICENSE = 19;
    private final int STEP_RESULT = 102;
    private final int STEP_AUTH = 103;
    private final int STEP_CONFIRM = 104;
    Context context;
    int loginMode2;
    int loginState;
    int accountType;
    String username, password, captchaToken = "", geetestChallenge;
    EditText accountInput;
    EditText passwordInput;
    EditText newPasswordInput;
    private int loginMode = 0;
    private UserParcelable userParcel;

    private View anchorView;
    private EditText captchaInput2;
    private EditText captchaCodeInput;
    private EditText authNameInput;
    private EditText authIdNumberInput;
    private EditText appleNameInput;
    private EditText applePasswordInput;
    private ObraTixAuth auth;
    private ObraTixAuth currentAuth;
    private int pendingAction = -1;
    private boolean exitEnabled = true;
    LicenseRecord licenseStore;
    UserParcelable userInfo;
    private static int authCodeRequest = 1000;
    private static int authTokenRequest = 2000;
    private static int licenseRequestCode = 9001;
    private int pendingRequest = -1;

    private int authStep;

    /**
     * Each request code is checked in its own if block rather than an else-if chain, so blocks run
     * in order and only the one matching the code acts. The early returns in the auth branches end
     * the whole method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BSGameAppleLoginActivity.APPLE_LOGIN_CODE &&
                resultCode == BSGameAppleLoginActivity.APPLE_LOGIN_CODE) {
            //用code登陆
            if (null != data) {
                submitAppleLogin(data.getStringExtra("apple_code"));
            }
        }
        // SSO authorization result. The progress dialog is shown before the cancel check, so every
        // early return must dismiss it.
        if (requestCode == authCodeRequest) {
            ProgressDialogUtils
                    .showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            if (resultCode == RESULT_CANCELED) {
                //用户取消授权
                showLoginPanel();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(context, "授权登录失败：用户取消授权");
                return;
            }
            String access_token = null;
            // The token extra key depends on the SSO mode. Old mode returns "access_key", new mode
            // returns "code". The value goes into userParcel.access_token either way.
            if (!SdkConfig.getInstance().isNewSsoLogin()) {
                access_token = data.getExtras().getString("access_key");
            } else {
                access_token = data.getExtras().getString("code");
            }

            // A missing token is handled the same as a user cancel.
            if (access_token == null) {
                //用户取消授权
                showLoginPanel();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(context, "授权登录失败:用户取消授权");
                return;
            }
            // Any tourist session is ended before the authorized login is attempted.
            LoginManager.SessionManager.loginoutTourist(context);
            userParcel.access_token = access_token;

            //登录接口调用
            loginWithCaptcha(null);
        }
        // resultCode 2001 or 2002 counts as a login success. 2003 switches user: exitEnabled is
        // cleared before finish(), then the user id from "keykey" (0 if missing) is passed to
        // ActivityBridge.
        if (requestCode == 1001) {
            if (resultCode == 2001 || resultCode == 2002) {
                onLoginSuccess();
            } else if (resultCode == 2003) {
                exitEnabled = false;
                finish();
                int userid = data.getIntExtra("keykey", 0);
                new ActivityBridge((Activity) context).switchUser(userid, true);
            }
        }
        // Result of LicenseAgreementActivity. 1001, 1005 and 1007 continue the account, tourist
        // and auto-login paths. 1002, 1006 and 1008 log out both the user and tourist sessions and
        // finish with error 6002.
        if (requestCode == licenseRequestCode) {
            if (resultCode == 1001) {
                sendAccountResult();
            } else if (resultCode == 1005) {
                finishTouristLogin();
            } else if (resultCode == 1007) {
                returnLoginResult();
            } else if (resultCode == 1006 || resultCode == 1002 || resultCode == 1008) {
                LoginManager.SessionManager.loginoutUser(context);
                LoginManager.SessionManager.loginoutTourist(context);
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(result);
            }
        }
        // type_js "0" clears the form that matches loginState (17 means the Apple bind form), "1"
        // retries the account login without a captcha, "2" only shows the panel, and anything else
        // reports the "type_json" value.
        if (requestCode == 3001) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (data != null) {
                    String type_js = data.getStringExtra("type_js");
                    String error_code = data.getStringExtra("type_json");
                    if (TextUtils.equals("0", type_js)) {
                        if (loginState == 17) {
                            showAppleBind();
                            appleNameInput.setText("");
                            applePasswordInput.setText("");
                        } else {
                            showLoginPanel();
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    } else if (TextUtils.equals("1", type_js)) {
                        retryAccountLogin(null);
                        showLoginPanel();
                    } else if (TextUtils.equals("2", type_js)) {
                        showLoginPanel();
                    } else {
                        reportNoThreeError(-8889, "json_exception", error_code);
                    }
                } else {
                    reportNoThreeError(-8889, "data is null", "");
                }
            }
        }
        // This and the following captcha blocks share one pattern: a result of 3002 carrying a
        // CaptchModel retries the step that asked for the captcha. With no model, an error is
        // reported unless type_js is still "-1". "-1" is the preset value, kept when the extra
        // read throws.
        if (requestCode == 5555) {
            showLoginPanel();
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    // Reading a Serializable extra can throw on a class mismatch. The catch keeps
                    // captchModel null, so the no-model branch handles it.
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        retryAccountLogin(captchModel);
                    } else {
                        // type_js stays "-1" only when the read threw, and that case is already
                        // logged, so no captcha error is reported for it.
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }


        if (requestCode == 5557) {
            showAppleBind();
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        // Retries the third-party bind using the current text of the bind form
                        // fields and the stored captchaToken.
                        loginThirdParty(captchModel, appleNameInput.getText().toString(), applePasswordInput.getText().toString(), captchaToken);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 5556) {
            showLoginPanel();
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        // Tags the returned model as a geetest captcha before the account login
                        // retry that pairs it with geetestChallenge.
                        captchModel.setCaptcha_type("geetest");
                        loginAccount(geetestChallenge, captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 5558) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        // Same geetest tagging as the 5556 block, but the retry sends a
                        // verification code for newPasswordInput.
                        captchModel.setCaptcha_type("geetest");
                        sendCaptchaCode(newPasswordInput, geetestChallenge, captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }


        // Same as the authCodeRequest block, except the bind form is shown on cancel and the token
        // goes straight to loginWithAccessToken.
        if (requestCode == authTokenRequest) {
            ProgressDialogUtils
                    .showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            if (resultCode == RESULT_CANCELED) {
                //用户取消授权
                showAppleBind();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(context, "授权登录失败：用户取消授权");
                return;
            }
            String access_token = null;
            if (!SdkConfig.getInstance().isNewSsoLogin()) {
                access_token = data.getExtras().getString("access_key");
            } else {
                access_token = data.getExtras().getString("code");
            }

            if (access_token == null) {
                //用户取消授权
                showAppleBind();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.showToast(context, "授权登录失败:用户取消授权");
                return;
            }
            LoginManager.SessionManager.loginoutTourist(context);
            userParcel.access_token = access_token;

            loginWithAccessToken(access_token);
        }

        // Result of the agreement/helper page. state "0" only closes the helper. state "1" with
        // type_js "0" or "2" stores the agreement version for auth.mMid before resuming. "1"
        // resumes without storing it. Every other outcome resumes and also reports an error.
        if (requestCode == 3002) {
            if (resultCode == 3002) {
                if (null != data) {
                    try {
                        String type_js = data.getStringExtra("type_js");
                        String error_code = data.getStringExtra("type_json");
                        String type = data.getStringExtra("state");
                        if (TextUtils.equals(type, "0")) {
                            closeHelperPage();
                        } else if (TextUtils.equals(type, "1")) {
                            if (TextUtils.equals(type_js, "0")) {
                                BuvidStorage.saveAgreement(context,
                                        auth.mMid, SdkConfig.getInstance().getAgreementVersion());
                                // Saving first means the agreement check will find the current
                                // version already recorded for this mid when the pending request
                                // runs.
                                continuePendingRequest(pendingRequest);
                            } else if (TextUtils.equals(type_js, "1")) {
                                // nothing to do
                            } else if (TextUtils.equals(type_js, "2")) {
                                BuvidStorage.saveAgreement(context,
                                        auth.mMid, SdkConfig.getInstance().getAgreementVersion());
                                continuePendingRequest(pendingRequest);
                            } else if (TextUtils.equals(type_js, "3")) {
                                continuePendingRequest(pendingRequest);
                            } else {
                                continuePendingRequest(pendingRequest);
                                reportNoThreeError(-8889, "json error", error_code);
                            }
                        } else {
                            continuePendingRequest(pendingRequest);
                            reportNoThreeError(-8889, "json error", error_code);
                        }
                    } catch (Throwable e) {
                        continuePendingRequest(pendingRequest);
                        reportNoThreeError(-8889, "data is null", "");
                    }
                } else {
                    continuePendingRequest(pendingRequest);
                    reportNoThreeError(-8889, "data is null", "");
                }
            }
        }

        // Captcha results for the token, captcha, auth and tourist-auth logins. Any failure here
        // also logs the session out and shows the login panel again, so no partial session is left
        // behind.
        if (requestCode == 5563) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        fetchAuthByToken(captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.SessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 5564) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginWithCaptcha(captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.SessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 5565) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        // Retries with currentAuth, the auth object held from before the captcha
                        // page opened.
                        loginWithAuth(currentAuth, captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.SessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 5566) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginTouristWithAuth(currentAuth, captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.SessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.SessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 5562) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        String name;
                        String idCard;
                        // authStep selects which pair of inputs holds the name and ID number. Step
                        // 0 uses the captcha inputs, and any other step uses the auth inputs. All
                        // spaces are stripped from both values before they are submitted.
                        if (authStep == 0) {
                            name = captchaInput2
                                    .getText()
                                    .toString()
                                    .replaceAll(" ", "");
                            idCard = captchaCodeInput
                                    .getText()
                                    .toString()
                                    .replaceAll(" ", "");
                        } else {
                            name = authNameInput.getText().toString().replaceAll(" ", "");
                            idCard = authIdNumberInput.getText().toString().replaceAll(" ", "");
                        }
                        submitRealNameVerification(name, idCard, authStep, captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }
        if (requestCode == 5561) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        submitSmsCode(captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }


        // Result of RealNameWebActivity, which onLoginSuccess starts with request code 11001.
        // "back_type_anti" shows an error, "back_type_limit" logs out and returns to the panel,
        // and any other type is treated as verified.
        if (requestCode == 11001) {
            String type = data.getStringExtra("type");
            int code = data.getIntExtra("code", -1);
            String message = data.getStringExtra("message");
            if (TextUtils.equals(type, "back_type_anti")) {
                showLoginError(code, message);
            } else if (TextUtils.equals(type, "back_type_limit")) {
                anchorView.setVisibility(View.VISIBLE);
                showLoginPanel();
                LoginManager.SessionManager.loginout(context);
            } else {
                // Marks the stored user as verified in both UserStore and
                // LoginManager.AuthStorage, so later reads from either see realname_verified == 1.
                UserParcelable userParcelable = new UserStore(context).getUser();
                userParcelable.realname_verified = 1;
                new UserStore(context).saveUser(userParcelable);
                LoginManager.AuthStorage.updateUser(userParcelable);
                // pendingAction records which login path was waiting on verification, and the
                // switch resumes that path. Value 2 is set by onLoginSuccess. A value of -1 means
                // none was waiting, so the entered credentials or the previous panel are restored
                // instead.
                if (pendingAction != -1) {
                    switch (pendingAction) {
                        case 1: {
                            LicenseRecord licenseStore = new LicenseRecord(context);
                            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAccepted(auth.mMid)) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                                intent.putExtra("UID", auth.mMid);
                                startActivityForResult(intent, licenseRequestCode);
                            } else {
                                sendAccountResult();
                            }
                            break;
                        }
                        case 2: {
                            UserParcelable user = new UserStore(context).getUser();
                            LicenseRecord licenseStore1 = new LicenseRecord(context);
                            // Agreement acceptance is keyed by the decimal string of uid_long, the
                            // same key onLoginSuccess uses when it saves the record.
                            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore1.isAccepted(user.uid_long + "")) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                                intent.putExtra("UID", user.uid_long + "");
                                startActivityForResult(intent, licenseRequestCode);
                            } else {
                                returnLoginResult();
                            }
                            break;
                        }
                        case 3:
                            finishTouristLogin();
                            break;
                        case 4:
                            completeAuthLogin();
                            break;
                        default:
                            break;
                    }
                } else {
                    if (loginMode2 == 0) {
                        accountInput.setText(username);
                        passwordInput.setText(password);
                        showLoginPanel();
                    } else {
                        restoreLoginPanel();
                    }
                }
                // Cleared after every verified result, so a later 11001 result cannot resume the
                // same path a second time.
                pendingAction = -1;
            }
        }
        // This result is handled the same as "back_type_limit": log out and show the login panel
        // again.
        if (requestCode == 10001) {
            anchorView.setVisibility(View.VISIBLE);
            showLoginPanel();
            LoginManager.SessionManager.loginout(context);
        }
    }

    /**
     * Runs after a successful login. It records agreement status for the uid, then checks in
     * order: real-name verification, the auth reminder, the limit alert, and the license
     * agreement, before returning the login result.
     */
    private void onLoginSuccess() {
        // 2001 matches the success resultCode handled for request 1001.
        loginMode = 2001;
        UserParcelable parcel = new UserStore(context).getUser();
        userInfo = parcel;
        licenseStore = new LicenseRecord(context);
        // Creates a not-accepted record only when none exists, so an acceptance saved earlier is
        // not overwritten.
        if (!licenseStore.hasRecord(parcel.uid_long + "")) {
            licenseStore.saveRecord(parcel.uid_long + "", false);
        }
        // An unverified user is sent to real-name verification after a one-second delay on the
        // main looper. pendingAction 2 makes the 11001 result resume the auto-login path.
        if (SdkConfig.getInstance().isLoginRealname() && parcel.realname_verified == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingAction = 2;
                    RealNameWebActivity.goWebActivity(Login_RegActivity.this,
                            getIntent().getExtras(),
                            11001,
                            "type_login_reg",
                            parcel.uid_long + "",
                            parcel.access_token);
                }
            }, 1000);

        } else {
            if (null != auth) {
                // A remind_status of "1" or "2" with a non-empty auth_name sends the reminder and
                // stops here. The license check and the result are then left to that path.
                if (TextUtils.equals("1", auth.remind_status) || TextUtils.equals("2", auth.remind_status)) {
                    if (!TextUtils.isEmpty(auth.auth_name)) {
                        sendRemindMessage(2);
                        return;
                    }
                }
                // With a limit alert, the license check runs only when the dialog is clicked. The
                // return keeps the code below from running it a second time right away.
                if (TextUtils.equals("1", auth.user_limit_status) && !TextUtils.isEmpty(auth.limit_alert_message)) {
                    showAntiRemindDialog(auth.limit_alert_message, new InputUtils.DebouncedClickListener() {
                        @Override
                        public void click(View v) {
                            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAccepted(parcel.uid_long + "")) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                                intent.putExtra("UID", parcel.uid_long + "");
                                startActivityForResult(intent, licenseRequestCode);
                            } else {
                                returnLoginResult();
                            }
                        }
                    });

                    return;
                }
            }


            // Reached when there is no auth object, or when no reminder or limit applies. An
            // unaccepted agreement hides the anchor view and opens the license page. Otherwise the
            // result is returned directly.
            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAccepted(parcel.uid_long + "")) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                intent.putExtra("UID", parcel.uid_long + "");
                startActivityForResult(intent, licenseRequestCode);
            } else {
                returnLoginResult();
            }
        }
    }
}
