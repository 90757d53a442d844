package com.obratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ErrorCodes;
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.AppConfig;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UsernameListStore;
import com.obratix.android.utils.AreaSelectPopup;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.widget.UserAutoViewAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {
    private final int typeNine = 9;
    private final int stateAuto = 10;
    private final int STATE_14 = 14;
    private final int STATE_15 = 15;
    private final int STEP_LICENSE = 19;
    private final int STEP_CONFIRM = 104;
    private final int requestRegister = 105;
    int pageState, loginMode2;
    Context context;
    private UsernameListStore accountStore;
    boolean agreed = false;
    CountDownTimer countDownTimer;
    String captchaKey = "";
    private JSONObject pendingJson;
    private int authFlag, authStep;
    private int callingPid;
    private ImageButton arrowButton;
    EditText accountInput, passwordInput;
    InputUtils.DefaultCountDownTimer captchaHelper;
    private PopupWindow accountPopup;
    private List<String> accountList;
    private UserAutoViewAdapter accountAdapter;
    private Map<String, String> accountPasswordMap;
    CollectApi reporter;
    UserParcelable userInfo;
    String username;
    private ObraTixAuth auth;
    int accountType;
    private AreaSelectPopup areaSelector;
    private View anchorView;
    UserStore userStore;


    private void reportCaptchaError(int code, String errorMsg) {
        ToastUtils.showToast(context, "获取安全验证失败，请重试");
        try {
            reporter = new CollectApi(context, AppConfig.merchantId, AppConfig.appId, AppConfig.serverId, "", "1", AppConfig.channelId, AppConfig.sdkVersion, "3");
            reporter.reportLogin(1, username, code, errorMsg);
            Map<String, String> map = new HashMap<>();
            map.put("code", code + "");
            map.put("result", "1");
            map.put("account", username);
            map.put("message", errorMsg);
            map.put("actionname", "login");
            map.put("position", "pushCaptch");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
        } catch (Throwable tr) {
            LogUtils.printThrowableStackTrace(tr, true);
        }
    }

    private void reportNoThreeError(int code, String errorMsg, String tip) {
        try {
            reporter = new CollectApi(context, AppConfig.merchantId, AppConfig.appId, AppConfig.serverId, "", "1", AppConfig.channelId, AppConfig.sdkVersion, "3");
            reporter.reportLogin(1, username, code, errorMsg + "----" + tip);
            Map<String, String> map = new HashMap<>();
            map.put("code", code + "");
            map.put("result", "1");
            map.put("account", username);
            map.put("message", errorMsg);
            map.put("actionname", "login");
            map.put("position", "pushNoThree");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
        } catch (Throwable tr) {
            LogUtils.printThrowableStackTrace(tr, true);
        }
    }

    private final int NO_CODE = -1, defaultValue = 0;
    private int loginMode = 0;
    private static int licenseRequestCode = 9001;
    private boolean exitEnabled = true;
    boolean backPressed = false;
    LicenseRecord licenseStore;
    String geetestChallenge;
    boolean autoLogin = false;

    private void returnLoginResult() {
        JSONObject result = new JSONObject();
        if (loginMode == 2001) {
            UserStore store = new UserStore(context);
            UserParcelable user = store.load();
            String code = "1";
            String uid = String.valueOf(user.uid_long);
            String username = TextUtils.isEmpty(user.nickname) ? uid : user.nickname;
            try {
                result.put("result", code);
                result.put("uid", uid);
                result.put("username", username);
                result.put("nickname", username);
                result.put("access_token", user.access_token);
                result.put("expire_times", user.expire_in);
                result.put("refresh_token", user.refresh_token);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        this.finishWithResult(result);
    }

    private void showAccountPopup(final EditText accountEditText, final EditText passwordEditText, final ImageView arrowView) {
        accountPopup = null;
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        if (accountPopup == null) {
            int layoutId = ResourceIds.LayoutIds.accountPopup;
            final View layoutView = getLayoutInflater().inflate(layoutId, null);
            ListView accountsListView = (ListView) layoutView.findViewById(ResourceIds.IdRes.accountList);
            accountsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String account = accountAdapter.mList.get(position);
                    accountEditText.setText(account + "");

                    UNamePwdMap map = accountStore.load();
                    String password = map.mUNamepwdMap.get(account);
                    passwordEditText.setText(password + "");
                    dismissAccountPopup();
                }
            });
            accountAdapter = new UserAutoViewAdapter(context);
            accountAdapter.setDelOnClickListener(new UserAutoViewAdapter.DelOnClickListener() {
                @Override
                public void delOnClick(View v, int position) {
                    if (position < accountAdapter.mList.size()) {
                        String account = accountAdapter.mList.get(position);
                        UNamePwdMap map2 = accountStore.load();
                        map2.mUNamepwdMap.remove(account);
                        accountStore.save(map2);

                        accountAdapter.mList.remove(account);
                        accountAdapter.notifyDataSetChanged();
                        accountPopup.update();
                    }
                }
            });
            accountsListView.setAdapter(accountAdapter);
            accountList = new ArrayList<String>();
            accountPasswordMap = accountStore.load().mUNamepwdMap;
            for (String name : accountPasswordMap.keySet()) {
                accountList.add(name);
            }
            accountAdapter.mList.addAll(accountList);
            int popupWidth = accountEditText.getWidth();
            int height = anchorView.getHeight();
            accountPopup = new PopupWindow(layoutView, popupWidth, (int) (height * 0.5f));
            accountPopup.setBackgroundDrawable(new ColorDrawable(0));
            accountPopup.setFocusable(true);
            accountPopup.setOutsideTouchable(false);
            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    try {
                        if (null != arrowView) {
                            arrowView.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_down"));
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        }
        accountPopup.update();
        accountPopup.showAsDropDown(accountEditText);
    }

    private void dismissAccountPopup() {
        if (accountPopup != null) {
            accountPopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        backPressed = false;
        if (pageState == STEP_LICENSE) {
            return;
        }
        if (pageState == 18) {
            return;
        }
        if (pageState == 16) {
            if (autoLogin) {
                showLoginPanel();
            }
            return;
        }
        if (pageState == 17) {
            showTourist();
            return;
        }

        if (pageState == STATE_14) {
            return;
        }
        if (pageState == STATE_15) {
            showAuthForm(authFlag, authStep);
            return;
        }

        if (pageState == 12) {
            return;
        }
        if (pageState == stateAuto) {
            ToastUtils.showToast(context, "请先完成实名认证!");
            return;
        }
        if (pageState == 11) {
            accountInput.setText("");
            passwordInput.setText("");
        }

        if (pageState == 106) {
            return;
        }

        if (pageState == 5) {
            finishWithResult(pendingJson);
            return;
        }
        if (pageState == 6) {
            showRegisterPanel();
            return;
        }
        if (pageState == 102) {
            showAccountRegister();
            return;
        }
        if (pageState == 101) {
            showLoginPanel();
            return;
        }
        if (pageState == 103) {
            showForgetPassword();
            return;
        }
        if (pageState == 7) {
            showLoginPanel();
            return;
        }
        if (pageState == requestRegister) {
            showRegisterPanel();
            return;
        }
        if (pageState == STEP_CONFIRM) {
            showPhoneRegisterPanel();
            return;
        }
        if (pageState == 2) {
            showRegisterPanel();
            return;
        }
        if (accountType == 17) {
            accountType = -1;
            showAppleBind();
            return;
        }
        if (loginMode2 == 0) {
            if (pageState == 0 || pageState == 4) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(result);
            } else {
                showLoginPanel();
            }
        } else if (loginMode2 == 4) {
            if (pageState == 4) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(result);
            } else {
                showBindPanel();
            }
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error_msg", ErrorCodes.getMessage(6001));
                result.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishWithResult(result);
        }
    }

    protected void finishWithResult(JSONObject result) {
        if (result != null)
            ActivityBridge.results.put(callingPid, result.toString());
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        exitEnabled = false;
        try {
            finish();
        } catch (Throwable tr) {
        }
    }

    @Override
    protected void onDestroy() {
        ProgressDialogUtils.dismissProgressDialog();
        if (null != accountPopup) {
            accountPopup.dismiss();
            accountPopup = null;
        }
        if (areaSelector != null) {
            areaSelector.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (captchaHelper != null) {
            captchaHelper.cancel();
            captchaHelper = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (exitEnabled) {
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
        super.onDestroy();
    }

    private void reportJuvenileEvent(String resultCode, String value) {
        try {
            reporter = new CollectApi(context, AppConfig.merchantId, AppConfig.appId, AppConfig.serverId, "", "1", AppConfig.channelId, AppConfig.sdkVersion, "3");
            reporter.reportJuvenile(resultCode, value);
            Map<String, String> map = new HashMap<String, String>();
            map.put("result", resultCode);
            map.put("message", value);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity",
                    "pv_juvenile", "", "1", map);
        } catch (Throwable tr) {
        }
    }


    private void confirmAuthResult(String auths, final int type) {
        LoginManager.AccountRequests.confirmAuth(auths, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginSuccess(type);
            }

            @Override
            public void onFailed(Bundle bundle) {
                try {
                    int code = bundle.getInt("e_code", -1);
                    String message = bundle.getString("message");
                    reporter = new CollectApi(context, AppConfig.merchantId, AppConfig.appId, AppConfig.serverId, "", "1", AppConfig.channelId, AppConfig.sdkVersion, "3");
                    reporter.reportLogin(1, username, code, message);
                    Map<String, String> map = new HashMap<>();
                    map.put("code", code + "");
                    map.put("result", "1");
                    map.put("account", username);
                    map.put("message", message);
                    map.put("actionname", "login");
                    map.put("postion", "confirmAuth");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
                    if (code == -101) {
                        UserParcelable user = userStore.load();
                        user.access_token = null;
                        userStore.save(user);
                        ToastUtils.showToast(context, "登录失败: " + message);
                        showLoginPanel();
                        return;
                    }
                } catch (Throwable t) {
                }
                handleLoginSuccess(type);
            }
        });
    }

    private void handleLoginSuccess(int type) {
        if (1 == type) {
            if (null != licenseStore && SdkConfig.getInstance().isAgreementSigned() && !licenseStore.hasAgreed(auth.mMid)) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                intent.putExtra("UID", auth.mMid);
                Login_RegActivity.this.startActivityForResult(intent, licenseRequestCode);
            } else {
                sendAccountResult();
                ToastUtils.showLongToast(context, auth.mUName + "欢迎进入游戏");
            }
        } else if (2 == type) {
            if (null != licenseStore && SdkConfig.getInstance().isAgreementSigned() && !licenseStore.hasAgreed(userInfo.uid_long + "")) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                intent.putExtra("UID", "" + userInfo.uid_long);
                Login_RegActivity.this.startActivityForResult(intent, licenseRequestCode);
            } else {
                returnLoginResult();
            }
        }
    }

    private void submitAppleLogin(String auths) {
        LoginManager.AccountRequests.loginWithApple(auths, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth auths = null;
                try {
                    auths = bundle.getParcelable("auth");
                } catch (Throwable thr) {
                }
                if (auths == null) {
                    return;
                }
                auth = auths;
                onAuthReceived(5);
            }

            @Override
            public void onFailed(Bundle bundle) {
                String limit = "";
                String token = "";
                int error_code = bundle.getInt("e_code", -1);
                final String message = bundle.getString("message");
                try {
                    limit = bundle.getString("limit_alert_message");
                } catch (Throwable thr) {
                }
                try {
                    token = bundle.getString("openId");
                } catch (Throwable thr) {
                }
                if (error_code == 500001) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else if (error_code == 500034 || error_code == 500035 || error_code == 500037 || error_code == 500038 || error_code == 500065) {

                    if (error_code == 500034) {
                        String msg = "";
                        try {
                            msg = SdkConfig.errorMessages.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.defaultMessage500034;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.defaultMessage500034;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        try {
                            handlerMsg.obj = msg.replaceAll("%1%", limit);
                        } catch (Throwable tr) {
                        }
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", limit);
                        return;
                    }

                    if (error_code == 500035) {
                        //防沉迷未成年人
                        String msg = "";
                        try {
                            msg = SdkConfig.errorMessages.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.defaultMessage500035;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.defaultMessage500035;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        try {
                            handlerMsg.obj = msg.replaceAll("%1%", limit);
                        } catch (Throwable tr) {
                        }
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", limit);
                        return;
                    }

                    if (error_code == 500037) {
                        // 未成年人
                        String msg = "";
                        try {
                            msg = SdkConfig.errorMessages.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.defaultMessage500037;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.defaultMessage500037;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        handlerMsg.obj = msg;
                        handlerMsg.arg1 = 1;
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", "");
                        return;
                    }
                    if (error_code == 500038) {
                        //未成年人
                        String msg = "";
                        try {
                            msg = SdkConfig.errorMessages.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.defaultMessage500038;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.defaultMessage500038;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        handlerMsg.obj = msg;
                        handlerMsg.arg1 = 1;
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", "");
                        return;
                    }
                    if (error_code == 500065) {
                        if (null == auth) {
                            auth = new ObraTixAuth();
                        }
                        auth.open_id = token;
                        showTourist();
                        return;
                    }
                } else {
                    ToastUtils.showToast(context, message);
                    reporter = new CollectApi(context, AppConfig.merchantId, AppConfig.appId, AppConfig.serverId, "", "1", AppConfig.channelId, AppConfig.sdkVersion, "3");
                    reporter.reportLogin(1, username, error_code, message, CollectApi.appleLoginType);
                    Map<String, String> map = new HashMap<>();
                    map.put("code", error_code + "");
                    map.put("result", "1");
                    map.put("account", username);
                    map.put("message", message);
                    map.put("actionname", "login");
                    map.put("postion", "doAppleLoginSubmit");
                    map.put(CollectApi.loginMethodKey, CollectApi.appleLoginType);
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
                }
            }
        });
    }

}
