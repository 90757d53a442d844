/*
 * Requests an SMS verification code for a phone number and reports back through a
 * PresenterCallback. On success it shows a "sent" toast and passes the returned captcha key on. On
 * failure it maps the error to an Action and reports it to the login collection API. onFinish
 * forwards completion once the underlying listener finishes.
 */
package com.obratix.android.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.AccountRequests;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ToastUtils;

public class PhoneGetMModel {
    public enum Action{
        ONE,TWO,THREE,FOUR
    }

    public void requestPhoneCode(final Activity activity,String phone,
                                 String action,String scenesCode,
                                 CaptchModel captchModel,final PresenterCallback callback){
        AccountRequests.sendSmsCode(phone, action, scenesCode, captchModel, new SimpleTaskCallBackListener(activity) {
            @Override
            public void onSuccess(Bundle bundle) {
                final String captcha_key = (String) bundle.getString("captcha_key");
                ToastUtils.show(activity, "已发送验证码");

                callback.onCaptchaKey(captcha_key);
            }

            @Override
            public void onFailed(Bundle bundle) {
                final int error_code = bundle.getInt("e_code");
                final String message = (String) bundle.getString("message");
                // With a captcha model present, every failure shows the server message and yields
                // ONE. Without one, only code -105 yields TWO; other codes produce no callback,
                // though every failure is still reported.
                if (null != captchModel) {
                    ToastUtils.show(activity, message);
                    callback.onPhoneGetAction(Action.ONE);
                }else if (error_code == -105){//错误码 -105 单独通知
                    callback.onPhoneGetAction(Action.TWO);
                }
                reportError(activity, 1, "", error_code, message);
            }

            @Override
            public void onFinish() {
                // The base listener's finish handling runs before the callback is told that the
                // request has ended.
                super.onFinish();
                callback.onFinish();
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
