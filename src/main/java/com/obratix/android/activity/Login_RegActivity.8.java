package com.obratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UsernameListStore;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {
    Context context;
    int currentMode;
    int currentState;
    private final int CODE_UNSET = -1;
    private final int CODE_18 = 18;
    private final int CODE_19 = 19;
    private final int CODE_101 = 101;
    private final int CODE_102 = 102;
    private ObraTixAuth auth;
    EditText accountInput;
    EditText passwordInput;
    String username;
    String password;

    private UserParcelable userParcel;

    CollectApi reportHelper;

    private static int licenseRequestCode = 9001;

    private void handleLoginSuccess(ObraTixAuth info, boolean saveLogin, int loginType) {
        ProgressDialogUtils.dismissProgressDialog();
        if (info != null) {
            this.auth = info;
            LoginManager.AuthStorage.saveAuth(this.auth, this.username, this.password);
            String uid = this.auth.mMid;
            String type = "";
            if (1 == loginType) {
                type = CollectApi.accountLoginType;
            } else if (2 == loginType) {
                type = CollectApi.ssoLoginType;
            } else if (5 == loginType) {
                type = CollectApi.appleLoginType;
            }
            String mUName = !TextUtils.isEmpty(username) ? username : auth.mUName;
            reportHelper = new CollectApi(context, uid);
            reportHelper.reportLoginWithMethod(0, mUName, 0, "", type);
            try {
                Map<String, String> logInfoMap = new HashMap<String, String>();
                logInfoMap.put("code", "0");
                logInfoMap.put("result", "1");
                logInfoMap.put("account", mUName);
                logInfoMap.put("message", "");
                logInfoMap.put("actionname", "login");
                logInfoMap.put("postion", "onLoginSuccessWithUser UserParcelable , ObraTixAuth ");
                logInfoMap.put(CollectApi.loginMethodKey, type);
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_ReegActivity", "login","", "1", logInfoMap);
            } catch (Throwable ex) {
            }

            if (info.mCoupon != null) {
                showRealNameInfo(info.mCoupon);
                return;
            }
            UNamePwdMap uNamePwdMap = this.accountStore.getUNamePwdMap();
            if (saveLogin) {
                uNamePwdMap.mUNamepwdMap.put(username, password);
            }
            this.accountStore.saveUNamePwdMap(uNamePwdMap);
            licenseStore = new LicenseRecord(context);
            if(!licenseStore.hasRecord(auth.mMid)){
                licenseStore.saveRecord(auth.mMid,false);
            }
            if (SdkConfig.getInstance().isLoginRealname() && info.realname_verified == 0) {
                this.pendingAction = 1;
                RealNameWebActivity.goWebActivity(this, getIntent().getExtras(), 11001, "type_login_reg", this.auth.mMid, this.auth.mAccessKey);
                return;
            } else {
                if(null!=auth){
                    if ((TextUtils.equals("1", auth.remind_status)
                            || TextUtils.equals("2", auth.remind_status)
                    ) && !TextUtils.isEmpty(auth.auth_name)) {
                        sendRemindMessage(1);
                        return;
                    }

                    if(TextUtils.equals("1", auth.user_limit_status)
                            && !TextUtils.isEmpty(auth.limit_alert_message)
                    ){
                        showAntiRemindDialog(auth.limit_alert_message, new InputUtils.DebouncedClickListener() {
                            @Override
                            public void click(View v) {
                                if(SdkConfig.getInstance().isAgreementSigned()) {
                                    if(!licenseStore.isAgreed(auth.mMid)) {
                                        anchorView.setVisibility(View.INVISIBLE);
                                        Intent in = new Intent(context, LicenseAgreementActivity.class);
                                        in.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                                        in.putExtra("UID", auth.mMid);
                                        startActivityForResult(in, licenseRequestCode);
                                        return;
                                    }
                                }
                                sendAccountResult();
                                ToastUtils.showMessage(context, auth.mUName + "欢迎进入游戏");
                            }
                        });
                        return;
                    }
                }
            }
            if(SdkConfig.getInstance().isAgreementSigned()) {
                if(!licenseStore.isAgreed(this.auth.mMid)) {
                    anchorView.setVisibility(View.INVISIBLE);
                    Intent in = new Intent(context, LicenseAgreementActivity.class);
                    in.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                    in.putExtra("UID", this.auth.mMid);
                    startActivityForResult(in, licenseRequestCode);
                    return;
                }
            }
            sendAccountResult();
            ToastUtils.showMessage(context, auth.mUName + "欢迎进入游戏");
        }
    }

    private void sendAccountResult(){
        JSONObject json1 = new JSONObject();
        this.userParcel = new UserStore(context).load();
        String result2 = "1";
        String uid = String.valueOf(this.userParcel.uid_long);
        String username = uid;
        username = !TextUtils.isEmpty(this.userParcel.nickname) ? this.userParcel.nickname : username;
        String nickname = username;
        String access_token = this.userParcel.access_token;
        String refresh_token = this.userParcel.refresh_token;

        try {
            json1.put("result", result2);
            json1.put("uid", uid);
            json1.put("username", username);
            json1.put("nickname", nickname);
            json1.put("access_token", access_token);
            json1.put("expire_times", this.userParcel.expire_in);
            json1.put("refresh_token", refresh_token);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithResult(json1);
    }

    LicenseRecord licenseStore;

    private UsernameListStore accountStore;
    private int pendingAction = -1;
    private JSONObject pendingJson;

    UserStore userStore;
    private TouristUserStore touristStore;

    private View anchorView;

    String captchaKey = "";

    private void restoreSavedAccount() {
        if (this.userStore == null) {
            this.userStore = new UserStore(this.context);
        }
        try {
            UserParcelable user = this.userStore.load();
            this.username = user.username;
            if (!TextUtils.isEmpty(this.username)) {
                this.accountInput.setText(this.username);
            }
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(user.original_password)) {
                this.password = user.original_password;
                this.passwordInput.setText(this.password);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    private void handleTouristLoginSuccess(TouristUserParceable userInfo, ObraTixAuth auth) {
        LoginManager.SessionManager.loginoutUser(this.context);
        ProgressDialogUtils.dismissProgressDialog();
        if (userInfo != null) {
            TouristUserParceable sUser = this.touristStore.load();
            sUser.access_token = userInfo.access_token;
            sUser.refresh_token = userInfo.refresh_token;
            sUser.expire_in = userInfo.expire_in;
            sUser.long_expire_in = userInfo.long_expire_in;
            sUser.last_login_time = SdkConfig.getServerTime();
            sUser.is_login = true;
            if (auth != null) {
                sUser.realname_verified = auth.realname_verified;
                sUser.nickname = !TextUtils.isEmpty(auth.mUName) ? auth.mUName : userInfo.uid_long + "";
                sUser.avatar = auth.mAvatar;
                sUser.s_avatar = auth.mBig_Avatar;
                if (!TextUtils.isEmpty(auth.mMid)) {
                    sUser.uid_long = Long.parseLong(auth.mMid);
                }
            }
            this.touristStore.save(sUser);
            String uid = String.valueOf(userInfo.uid_long);
            this.reportHelper = new CollectApi(this.context, uid);
            this.reportHelper.reportLogin(0, userInfo.nickname, 0, "");
            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put("code", "0");
            logInfoMap.put("result", "1");
            logInfoMap.put("account", this.username);
            logInfoMap.put("message", "");
            logInfoMap.put("actionname", "login");
            logInfoMap.put("postion", "onTouristLoginSuccessWithUser");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "login", "", "1", logInfoMap);
            if (auth == null || auth.mCoupon == null) {
                closeHelperPage();
            } else {
                showRealNameInfo(auth.mCoupon);
            }
        }
    }

    private void handleTouristAuth(ObraTixAuth result) {
        LoginManager.SessionManager.loginoutUser(this.context);
        ProgressDialogUtils.dismissProgressDialog();
        this.auth = result;
        saveTouristInfoWithAuth(this.auth);
        ToastUtils.showMessage(this.context, "游客" + this.auth.mUName + "欢迎进入游戏");

        LicenseRecord licenseRecord = new LicenseRecord(context);
        if(!licenseRecord.hasRecord(result.mMid)){
            licenseRecord.saveRecord(auth.mMid,false);
        }
        if(SdkConfig.getInstance().isAgreementSigned()) {
            if(!licenseRecord.isAgreed(auth.mMid)) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent in = new Intent(context, LicenseAgreementActivity.class);
                in.putExtra("IN_TYPE", "IN_TYPE_TOUR_LOGIN");
                in.putExtra("UID", result.mMid);
                startActivityForResult(in, licenseRequestCode);
                return;
            }
        }

        finishTouristLogin();
    }

    private void finishTouristLogin(){
        JSONObject json = new JSONObject();
        String result2 = "1";
        String uid = this.auth.mMid;
        String condition = this.auth.mAccessKey;
        String time = this.auth.mExpires;
        String refresh_token = this.auth.mAccessKey;
        String username = !TextUtils.isEmpty(this.auth.mUName) ? this.auth.mUName : uid;
        String nickname = username;
        username = !TextUtils.isEmpty(this.auth.mUName) ? this.auth.mUName : nickname;

        try {
            json.put("result", result2);
            json.put("uid", uid);
            json.put("username", username);
            json.put("nickname", nickname);
            json.put("access_token", condition);
            json.put("expire_times", time);
            json.put("refresh_token", refresh_token);
            this.pendingJson = json;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        this.reportHelper = new CollectApi(this.context, uid);
        reportHelper.reportLoginWithMethod(0, username, 0, "", CollectApi.touristLoginType);
        Map<String, String> logInfoMap = new HashMap<String, String>();
        logInfoMap.put("code", "0");
        logInfoMap.put("result", "0");
        logInfoMap.put("account", this.username);
        logInfoMap.put("message", "");
        logInfoMap.put("actionname", "login");
        logInfoMap.put("postion", "touristLoginSuccessWithAuthFinish");
        logInfoMap.put(CollectApi.loginMethodKey, CollectApi.touristLoginType);
        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", logInfoMap);
        if (this.auth.mCoupon != null) {
            showRealNameInfo(this.auth.mCoupon);
        } else {
            finishWithResult(json);
        }
    }

    public void saveTouristInfoWithAuth(ObraTixAuth user) {
        TouristUserParceable temp = new TouristUserParceable();
        if (!TextUtils.isEmpty(user.mMid)) {
            temp.uid_long = Long.parseLong(user.mMid);
        }
        if (user.mUName != null) {
            temp.nickname = user.mUName;
        }
        temp.access_token = user.mAccessKey;
        temp.refresh_token = user.mAccessKey;
        temp.expire_in = Long.parseLong(user.mExpires);
        temp.long_expire_in = Long.parseLong(user.mLongExpires);
        temp.avatar = user.mAvatar;
        temp.s_avatar = user.mBig_Avatar;
        temp.last_login_time = SdkConfig.getServerTime();
        temp.realname_verified = user.realname_verified;
        temp.is_login = true;
        this.touristStore.save(temp);
    }

    private void loginWithCaptcha(CaptchModel retCaptchaKeyModel) {
        LoginManager.AccountRequests.requestAuth(this.userParcel, retCaptchaKeyModel, new SimpleTaskCallBackListener(this.context) {
            @Override
            public void onSuccess(Bundle result) {
                ObraTixAuth info = (ObraTixAuth) result.getParcelable("auth");
                Login_RegActivity.this.auth = info;
                Login_RegActivity.this.showAuthStep(2);
            }

            @Override
            public void onFailed(Bundle result) {
                int error_code = result.getInt("e_code", -1);
                String error_message = result.getString("message");
                String limit_alert_message = result.getString("limit_alert_message","");
                if (error_code == 500031) {
                    ToastUtils.showError(Login_RegActivity.this.context, "登录失败: " + error_message);
                    Login_RegActivity.this.showLoginPanel();
                } else if (error_code == 500034) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if (error_code == 500035) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if (error_code == 500037) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if(error_code == 500038) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if (error_code == 200000) {
                    Login_RegActivity.this.showAuthForm(false, 5564);
                } else if (error_code == 200001) {
                    Login_RegActivity.this.showAuthForm(true, 5564);
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    ToastUtils.showError(Login_RegActivity.this.context, "登录失败: " + error_message);
                    reportHelper = new CollectApi(context,"");
                    reportHelper.reportLoginWithMethod(1, userParcel.access_token, error_code,error_message, CollectApi.ssoLoginType);
                    Map<String, String> logInfoMap = new HashMap<String, String>();
                    logInfoMap.put("code", error_code + "");
                    logInfoMap.put("result", "1");
                    logInfoMap.put("account", userParcel.access_token);
                    logInfoMap.put("message", error_message);
                    logInfoMap.put("actionname", "login");
                    logInfoMap.put("postion", "one_key");
                    logInfoMap.put(CollectApi.loginMethodKey, CollectApi.ssoLoginType);
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", logInfoMap);
                }
            }
        });
    }
}
