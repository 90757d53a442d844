/*
 * Handles the result of the account bind/registration task for Login_RegActivity, reading and
 * writing that activity's fields directly instead of keeping state of its own. On success it
 * stores the returned auth and calls enterDirectly when its signature check passes. Otherwise it
 * saves the user, reports the registration and then picks the next screen. On failure it sends the
 * error through both CollectApi and a custom event, and returns three listed codes to the login
 * panel. The activity field must be assigned before the task reports back, since every branch
 * dereferences it.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.ConfigManager;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

class AuthLoginCallback extends SimpleTaskCallBackListener {

    Login_RegActivity activity;

    @Override
    public void onSuccess(Bundle data) {
        try {
            // If reading throws, bindAuth keeps whatever it held before; a null result ends the
            // success path on the next line.
            activity.bindAuth = data.getParcelable("auth");
        } catch (Throwable ignored) {
        }
        if (activity.bindAuth == null) return;

        // When the two sign fields pass isSignValid, nothing is saved or reported before entering.
        if (InputUtils.isSignValid(activity.bindAuth.h5_paid_download, activity.bindAuth.h5_paid_download_sameSign)) {
            activity.enterDirectly();
            return;
        }

        UserParcelable u = new UserParcelable();
        // mMid must be a decimal number; otherwise parseLong throws NumberFormatException before
        // anything is saved.
        u.uid_long = Long.parseLong(activity.bindAuth.mMid);
        u.username = activity.username;
        u.access_token = activity.bindAuth.mAccessKey;

        activity.userStore.save(u);
        // 上报
        activity.reportHelper = new CollectApi(activity.context, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId,
                activity.bindAuth.mMid, "1", SdkConfig.reportExtra, SdkConfig.channel, "3");
        // Success is reported as status 0 with code 0 and an empty message, while onFailed passes
        // 1, the code and the message.
        activity.reportHelper.reportRegister(0, activity.username, 0, "");
        // Account type 17 is reset to -1 so this branch runs once; the tip's button opens the SMS
        // verification fragment.
        if (activity.accountType == 17) {
            activity.accountType = -1;
            activity.showRegisterSuccessTip(new InputUtils.DebouncedClickListener() {
                @Override
                public void click(View v) {
                    activity.makeVerifySMSCodeFragment(false);
                }
            });
        } else if (ConfigManager.getInstance().isRealnameVerify()) {
            RealNameWebActivity.goWebActivity(activity,activity.getIntent().getExtras(), 11001, "type_login_reg",u.uid_long + "", u.access_token);
        } else {
            // Mode 0 refills the account form with the registered username and password; any other
            // mode goes to phone login.
            if (activity.loginMode2 == 0) {
                activity.accountInput.setText(activity.username);
                activity.passwordInput.setText(activity.password);
                activity.showLoginPanel();
            } else {
                activity.showPhoneLogin();
            }
        }
    }

    @Override
    public void onFailed(Bundle data) {
        super.onFailed(data);
        int code = data.getInt("e_code");
        String msg = data.getString("message");
        // Only these three codes reset the account type and show the login panel; every failure
        // still toasts and sends both reports.
        if (code == 500064
                || code == 500062
                || code == 500063) {
            activity.accountType = -1;
            activity.showLoginPanel();
        }
        ToastUtils.showError(activity.context, msg);
        // Built with an empty mid, since no auth came back.
        activity.reportHelper = new CollectApi(activity.context, SdkConfig.serverId, SdkConfig.merchantId,
                SdkConfig.appId, "", "1", SdkConfig.reportExtra, SdkConfig.channel, "3");
        activity.reportHelper.reportRegister(1, activity.username, code, msg);
        Map<String, String> map = new HashMap<>();
        map.put("code", code + "");
        map.put("result", "1");
        map.put("account", activity.username);
        map.put("message", msg);
        map.put("actionname", "reg");
        map.put("postion", "doRegTel");
        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "reg", "",
                "1", map);
    }
}
