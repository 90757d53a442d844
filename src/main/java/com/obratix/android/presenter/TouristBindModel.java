/*
 * Binds a guest account to full credentials through the account service. On success the response
 * bundle goes straight to the PresenterCallback. On failure the server message is shown as a toast
 * and a register report is sent, without calling the callback.
 */
package com.obratix.android.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.AccountRequests;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtils;

public class TouristBindModel {

    public void bindTourist(final Activity activity, final String authCode, String username,
                            String password, String securepwd, String phone, String phoneCode,
                            final PresenterCallback callback){
        // AccountRequests.bindTourist takes the password before the username, unlike the parameter
        // order of this method.
        AccountRequests.bindTourist(authCode,
                password, username, securepwd, phone, phoneCode,
                new SimpleTaskCallBackListener(activity) {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onFailed(Bundle bundle) {
                        // The code defaults to -1 when the failure bundle carries none.
                        final int error_code = bundle.getInt("e_code", -1);
                        final String message = (String) bundle.getString("message");
                        ToastUtils.show(activity,message);
                        reportError(activity, 1, "", error_code, message);
                    }
                });
    }


    /**
     * 注册上报
     */
    public void reportError(Activity activity, int result, String tip, int errorCode, String message) {
        try {
            CollectApi collectApi = new CollectApi(activity,
                    SdkConfig.appId, SdkConfig.channelId, SdkConfig.captchaRequired,
                    "", "1", SdkConfig.sdkVersion,
                    SdkConfig.gameVersion, "3"
            );
            // Uses the register report, not the login report used by the captcha and phone models.
            collectApi.reportRegister(result, tip, errorCode, message);
        } catch (Throwable throwable) {
            LogUtils.printThrowableStackTrace(throwable, true);
        }
    }

}
