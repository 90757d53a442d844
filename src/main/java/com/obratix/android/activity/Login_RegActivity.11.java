package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkSettings;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UsernameListStore;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {

    private final int NO_CODE = -1;

    private ObraTixAuth auth;

    private View loginPanel;

    private View anchorView;

    CollectApi reportHelper;
    Context context;

    private final int MSG_TOUR_LIMIT = 13;
    private final int MSG_LOGIN_FAILED = 16;
    private final int MSG_WHAT_106 = 106;

    private UsernameListStore accountStore;
    private TouristUserStore touristStore;

    int loginState;
    String username;
    private UserParcelable userParcel;
    private TouristUserParceable touristUser;
    boolean autoLogin = false;

    String captchaKey = "";

    ObraTixAuth bindAuth = null;
    Map<String, String> extraParams = new HashMap<String, String>();

    boolean agreed = false;
    UserParcelable userInfo;
    String captchaToken = "";
    String geetestChallenge;

    private void loginThirdParty(CaptchModel captchModel, final String username, final String pwd, final String token) {
        captchaToken = token;
        LoginManager.AccountRequests.loginByAccount(username, pwd, token, captchModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                bundle.getString("need_captch");
                ObraTixAuth temp;
                try {
                    temp = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    temp = null;
                }
                if (null == temp) {
                    return;
                }
                if (InputUtils.isActive(temp.h5_paid_download, temp.h5_paid_download_sameSign)) {
                    handleInvalidSign();
                } else {
                    temp.open_id = token;
                    auth = temp;
                    LoginManager.AuthStorage.saveUserAuth(userParcel, temp);
                    LoginManager.AuthStorage.saveAuth(temp, username, pwd);
                    UNamePwdMap uNamePwdMap = accountStore.getUNamePwdMap();
                    uNamePwdMap.mUNamepwdMap.put(username, pwd);
                    accountStore.saveUNamePwdMap(uNamePwdMap);
                    showBindSuccess(new InputUtils.DebouncedClickListener() {
                        @Override
                        public void click(View view) {
                            finishAuth(false);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code", NO_CODE);
                String msg = bundle.getString("message");
                try {
                    extraParams.put(username, bundle.getString("need_captch"));
                } catch (Throwable e) {
                }

                if (code == 200000) {
                    showVerifyPrompt(false, 5557);
                    return;
                } else if (code == 200001) {
                    showVerifyPrompt(true, 5557);
                    return;
                } else if (code == -500 || code == 500061 || code == 500063 || code == 500064 || code == 500066) {
                    showLoginPanel();
                }

                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThridLoginBind");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    private void startAppleLogin() {
        BaseSDKConnectManager.getInstance().reportClickEvent(false, "", "apple_login_btn", "", "1", null);
        final String appleClientId = SdkSettings.getInstance().loadAppleClientId(context);
        final String redirectUrl = SdkSettings.getInstance().loadRedirectUrl(context);
        LoginManager.AccountRequests.loginByApple(new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth auth;
                try {
                    auth = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                        BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                        return;
                    }
                    ToastUtils.show(context, "苹果登录失败，请重试");
                    auth = null;
                }
                if (auth == null) {
                    if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                        BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                        return;
                    }
                    ToastUtils.show(context, "苹果登录失败，请重试");
                    return;
                }
                if (!TextUtils.isEmpty(auth.redirect_url) && !TextUtils.isEmpty(auth.apple_web_client_id)) {
                    SdkSettings.getInstance().saveAppleClientId(context, auth.apple_web_client_id);
                    SdkSettings.getInstance().saveRedirectUrl(context, auth.redirect_url);
                    BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, auth.apple_web_client_id, auth.redirect_url);
                } else {
                    if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                        BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                        return;
                    }
                    ToastUtils.show(context, "苹果登录失败，请重试");
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                    BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                    return;
                }
                int code = bundle.getInt("e_code", NO_CODE);
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThridConfig");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    private void renewSession(String uid) {
        LoginManager.AccountRequests.refreshSession(uid, new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                try {
                    bindAuth = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }
                if (bindAuth == null) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }

                if (InputUtils.isActive(bindAuth.h5_paid_download, bindAuth.h5_paid_download_sameSign)) {
                    handleInvalidSign();
                } else {
                    bindThirdAccount(bindAuth, auth.open_id);
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                showAppleBind();
                int code = bundle.getInt("e_code", NO_CODE);
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThridSessionRenew");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    private void bindThirdAccount(final ObraTixAuth obraTixAuth, final String openid) {
        if (null == obraTixAuth || TextUtils.isEmpty(obraTixAuth.mAccessKey)) {
            ToastUtils.show(context, "绑定失败，请重试");
            return;
        }
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        LoginManager.AccountRequests.bindOpenId(obraTixAuth.mAccessKey, openid, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                try {
                    bindAuth = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }
                if (bindAuth == null) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }
                bindAuth.mAccessKey = obraTixAuth.mAccessKey;
                bindAuth.mMid = obraTixAuth.mMid;
                bindAuth.mExpires = obraTixAuth.mExpires;
                bindAuth.mLongExpires = obraTixAuth.mLongExpires;
                bindAuth.open_id = openid;
                auth = bindAuth;
                LoginManager.AuthStorage.saveUserAuth(userParcel, bindAuth);
                LoginManager.AuthStorage.saveAuth(bindAuth, "", "");
                showBindSuccess(new InputUtils.DebouncedClickListener() {
                    @Override
                    public void click(View view) {
                        finishAuth(false);
                    }
                });
            }

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code", NO_CODE);
                if (code == -500 || code == 500061 || code == 500063 || code == 500064 || code == 500066) {
                    showLoginPanel();
                } else {
                    showAppleBind();
                }
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThirdBindAccount");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    private void startCaptcha(final int requestCode) {
        LoginManager.AccountRequests.fetchCaptcha(new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                if (null != bundle) {
                    CaptchaResult captchaResult = bundle.getParcelable("captchResult");
                    if (null != captchaResult) {
                        if (TextUtils.equals("geetest", captchaResult.getType())) {
                            anchorView.setVisibility(View.INVISIBLE);
                            CaptchaWebActivity.goWebActivity(Login_RegActivity.this, captchaResult, requestCode);
                        } else if (TextUtils.equals("img", captchaResult.getType())) {
                            Message msg = new Message();
                            msg.what = 1001;
                            msg.obj = new CaptchModel(captchaResult.getUrl(), captchaResult.getType());
                            uiHandler.sendMessage(msg);
                        }

                        try {
                            reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                            reportHelper.reportLogin(0, username, 0, "");
                        } catch (Throwable e) {
                            LogUtils.printThrowableStackTrace(e, true);
                        }
                    } else {
                        ToastUtils.show(context, "获取安全验证失败，请重试");
                    }
                } else {
                    ToastUtils.show(context, "获取安全验证失败，请重试");
                    try {
                        reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                        reportHelper.reportLogin(1, username, -8888, "bundle is null");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                }

            }

            @Override
            public void onFailed(Bundle bundle) {
                ToastUtils.show(context, "获取安全验证失败，请重试");
                try {
                    int code = bundle.getInt("e_code");
                    String msg = bundle.getString("message");
                    reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                    reportHelper.reportLogin(1, username, code, msg + "----start_captcha");
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }

            }
        });
    }

    private boolean isTouristValid(TouristUserParceable user) {
        if (user == null || TextUtils.isEmpty(user.access_token) || TextUtils.isEmpty(user.uid_long + "")) {
            return false;
        }
        return true;
    }

    /**
     * 游客登录：本地游客数据有效时直接登录，否则向服务端请求登录
     */
    private void loginAccount(final String challenge, CaptchModel captchaModel) {
        geetestChallenge = challenge;
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        touristUser = touristStore.load();

        LoginManager.SessionManager.loginoutUser(context);

        if (isTouristValid(touristUser)) {
            startLogin();
        } else {
            requestLogin(challenge, captchaModel);
        }
    }

    private void requestLogin(final String challenge, final CaptchModel captchaModel) {
        LoginManager.AccountRequests.requestAuth(challenge, captchaModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth temp = bundle.getParcelable("auth");
                auth = temp;
                if (1 == temp.tour_limit_status && !TextUtils.isEmpty(temp.tour_limit_message)) {
                    Message msg = new Message();
                    msg.what = MSG_TOUR_LIMIT;
                    msg.obj = temp.tour_limit_message;
                    uiHandler.sendMessage(msg);
                    return;
                }

                if (!temp.mActivate) {
                    loginState = 8;
                    Message msg = new Message();
                    msg.what = 3;
                    uiHandler.sendMessage(msg);
                    return;
                }

                if (null != temp) {
                    reportHelper = new CollectApi(context, "");
                    reportHelper.reportTouristLogin(0, "", 0, "");
                    handleTouristAuth(auth);
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code");
                String msg = bundle.getString("message");
                if (code == 500081) {
                    String jsonStr = bundle.getString("jsonStr");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String url = jsonObject.optString("dispatch_path");
                            if (!TextUtils.isEmpty(url)) {
                                PreWebActivity.goWebActivity(Login_RegActivity.this, 10001, url);
                                return;
                            }
                        } catch (Throwable e) {
                        }
                    }

                    ToastUtils.show(context, "登录失败: " + msg);
                } else if (null != captchaModel) {
                    ToastUtils.show(context, msg + "");
                    if (loginPanel.getVisibility() != View.VISIBLE) {
                        onBackPressed();
                    }
                } else if (code == -105) {
                    startCaptcha(5556);
                } else {
                    ToastUtils.show(context, msg + "");
                }

                try {
                    reportHelper = new CollectApi(context, SdkConfig.appId, SdkConfig.appKey, SdkConfig.channelId, "", "1", SdkConfig.platform, SdkConfig.gameId, "3");
                    reportHelper.reportLoginWithType(1, username, code, msg, CollectApi.touristLoginType);
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }
            }
        });
    }
}
