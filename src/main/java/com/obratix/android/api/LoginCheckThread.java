/*
 * Rechecks a saved username and password login from a background thread, once a minute. On success
 * it updates the stored user and the user cache, then stops. On server code -101 or 500002 it
 * reports the failure to CollectApi and BaseSDKConnectManager, removes the cached user, logs the
 * session out, notifies the app and stops. Any other failure leaves it retrying.
 */
package com.obratix.android.api;

import android.content.Context;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountApi;
import com.obratix.android.LoginManager;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class LoginCheckThread extends AccountCheckThread {
    /**
     * Set once by the constructor and passed unchanged to every login attempt, together with the
     * stored username and password.
     */
    String clientKey = null;
    String clientId = null;
    CaptchModel captcha = null;

    public LoginCheckThread(Context context, UserParcelable user,String clientKey,String clientId, CaptchModel c) {
        super(context, user);
        this.clientId = clientId;
        this.clientKey = clientKey;
        captcha = c;
    }

    @Override
    public void run() {
        int i = 0;
        while (running) {
            try {
                Thread.sleep(checkIntervalMs);
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            if (running) {
                try {
                    ObraTixAuth auth = AccountApi.login(context, user.username,
                            user.password, this.clientKey, this.clientId,
                            loginType,captcha);
                    // updateUser writes nothing if the stored record now belongs to another uid,
                    // but the cache is still filled from auth on the next line.
                    updateUser(user, auth);
                    userStore.fillUserFromAuth(user, auth);
                    running = false;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // Only these two server codes end the check as an invalid account. Any other
                    // code, like the HttpException and IOException below, is only logged, and the
                    // login is retried after the next sleep.
                    if (e.mCode == -101 || e.mCode == 500002) {
                        errorReporter = new CollectApi(context, SdkConfig.merchantId,
                                SdkConfig.appId, SdkConfig.serverId, "",
                                "1", SdkConfig.channelId,
                                SdkConfig.sdkVersion,
                                "3");

                        errorReporter.reportLogin(1, user.username, e.mCode, e.getErrorMessage());
                        Map data = new HashMap<>();
                        data.put("code",e.mCode+"");
                        data.put("result","1");
                        data.put("account",user.username);
                        data.put("message",e.getErrorMessage());
                        data.put("actionname","login");
                        data.put("postion","LoginCheckedThread");
                        BaseSDKConnectManager.getInstance().
                                reportCustomEvent(true,"LoginCheckedThread","login","",
                                        "1",data);


                        // The cached entry is removed by username and the session is logged out,
                        // and only then is the invalid-account callback posted to the main thread.
                        userStore.removeUserByName(user.username, user);

                        LoginManager.sessionManager.loginoutUser(context);

                        notifyAccountInvalid();
                        running = false;
                    }

                } catch (HttpException e) {
                    LogUtils.printExceptionStackTrace(e);
                } catch (IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                i++;
            } else {
                return;
            }
        }
    }

}
