/*
 * Rechecks a saved token login from a background thread, once a minute. On success it copies the
 * returned profile onto its user copy, saves it to the user table and the uid-keyed cache, then
 * stops. On server code -101 or 500002 it reports the failure, removes the cached user by uid,
 * logs the session out, notifies the app and stops. Other failures are logged and retried.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountApi;
import com.obratix.android.LoginManager;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class OneLoginCheckThread extends AccountCheckThread {

    public OneLoginCheckThread(Context context, UserParcelable user) {
        super(context, user);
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
                    // Logs in again with the saved access token and no captcha.
                    ObraTixAuth auth = AccountApi.loginByToken(context, user.access_token, loginType, null);
                    user.nickname = auth.mUName;
                    user.avatar = auth.mAvatar;
                    user.s_avatar = auth.mBig_Avatar;
                    // uid_long is replaced before saveUser runs. Because user is this thread's own
                    // field, saveUser's uid guard then compares the stored record with the
                    // server's id rather than the original one.
                    if(!TextUtils.isEmpty(auth.mMid)) {
                        user.uid_long  = Long.parseLong(auth.mMid);
                    }
                    saveUser(user, auth);
                    userStore.saveUserByUid(user, auth);
                    // Stops after the first successful save; the transport errors below leave
                    // running set, so the next attempt comes a minute later.
                    running = false;
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // Same invalid-account handling as the password-based check, except that the
                    // cached entry is removed by the uid written as a decimal string instead of by
                    // username.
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
                        data.put("postion","OneLoginCheckThread");
                        BaseSDKConnectManager.getInstance().
                                reportCustomEvent(true,"OneLoginCheckThread","login","",
                                        "1",data);

                        userStore.removeUserByUid(String.valueOf(user.uid_long), user);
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
