/*
 * Asks the account service for a captcha challenge and routes the result to a PresenterCallback by
 * captcha type. Each outcome is reported through the login collection API. A success with a parsed
 * result calls back with GEETEST or IMG and reports result 0. A missing bundle or a request
 * failure shows a retry toast and reports result 1.
 */
package com.obratix.android.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.AccountRequests;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtils;

public class CaptchaMModel {
    public enum Action {
        GEETEST,IMG
    }

    public void requestCaptcha(final Activity activity, final PresenterCallback callback){
        AccountRequests.fetchCaptcha(new SimpleTaskCallBackListener(activity) {
            @Override
            public void onSuccess(Bundle bundle) {
                if (null != bundle){
                    final CaptchaResult captchaResult = bundle.getParcelable("captchResult");
                    if (null == captchaResult){
                        ToastUtils.show(activity,"获取安全验证失败，请重试");
                        return;
                    }else {
                        // Types other than these two strings produce no callback, but still fall
                        // through to the success report below.
                        if (TextUtils.equals("geetest",captchaResult.getCaptchaType())){
                                callback.onCaptchaResult(Action.GEETEST,captchaResult);
                        }else if (TextUtils.equals("img",captchaResult.getCaptchaType())){
                            callback.onCaptchaResult(Action.IMG,captchaResult);
                        }
                    }
                    // Reached only when a result was parsed; the null-result branch above returns
                    // before any report is sent.
                    reportError(activity,0,"",0,"");
                }else {
                    ToastUtils.show(activity,"获取安全验证失败，请重试");
                    reportError(activity,1,"",-9999,"bundle is null");
                }

            }

            @Override
            public void onFailed(Bundle bundle) {
                ToastUtils.show(activity, "获取安全验证失败，请重试");
                // The failure code and message go into the report, with a suffix that marks the
                // failure as happening at the captcha start step.
                final int error_code = bundle.getInt("e_code");
                final String message = (String) bundle.getString("message");
                reportError(activity, 1, "", error_code, message + "----start_captcha");
            }
        });
    }

    /**
     * 结果上报
     */
    public void reportError(Activity activity, int result, String tip, int errorCode, String message) {
        try {
            CollectApi collectApi = new CollectApi(activity,
                    SdkConfig.appId, SdkConfig.channelId, SdkConfig.captchaRequired,
                    "", "1", SdkConfig.sdkVersion,
                    SdkConfig.gameVersion, "3"
            );
            collectApi.reportLogin(result, tip, errorCode, message);
        } catch (Throwable throwable) {
            LogUtils.printThrowableStackTrace(throwable, true);
        }
    }
}
