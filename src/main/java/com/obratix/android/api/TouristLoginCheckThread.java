/*
 * A background loop for a tourist session. After each wait it retries a token login and, on
 * success, saves the refreshed tourist and stops. When the token is refused, it reports the
 * failure, logs the tourist out, tells the account listener and stops. Network and HTTP errors
 * only lead to another try after the next wait.
 */
package com.obratix.android.api;

import android.content.Context;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountApi;
import com.obratix.android.LoginManager;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The tourist twin of OneLoginCheckThread: revalidates a tourist's token login each minute until
 * one call succeeds or the token is found invalid.
 */
public class TouristLoginCheckThread extends AccountCheckThread {

    public TouristLoginCheckThread(Context context, TouristUserParceable user) {
        super(context, user);
    }

    @Override
    public void run() {
        while (running) {
            try {
                // Sleeping first means the first check comes one interval after the start, not at
                // once.
                Thread.sleep(checkIntervalMs);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the loop ends only when running is
                // cleared.
                LogUtils.printExceptionStackTrace(e);
            }
            // Checked again after the wait, so a stop during the sleep skips the login call.
            if (!running) {
                return;
            }
            try {
                ObraTixAuth auth = AccountApi.loginByToken(context, touristUser.access_token, loginType, null);
                saveTouristUser(touristUser, auth);
                // One successful revalidation ends the thread.
                running = false;
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
                // Codes -101 and 500002 end the tourist session; every other failure is retried.
                if (e.mCode == -101 || e.mCode == 500002) {
                    errorReporter = new CollectApi(context, String.valueOf(touristUser.uid_long));
                    errorReporter.reportLoginWithMethod(1, "", e.mCode, e.getErrorMessage(), CollectApi.touristLoginType);
                    Map<String, String> data = new HashMap<>();
                    data.put("code", e.mCode + "");
                    data.put("result", "1");
                    data.put("message", e.getErrorMessage());
                    data.put("actionname", "login");
                    data.put("postion", "TouristLoginCheckThread");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "TouristLoginCheckThread", "login", "",
                            "1", data);
                    // The tourist session is cleared before the listener is told. The loop then
                    // stops, so the refused token is not tried again.
                    LoginManager.sessionManager.loginoutTourist(context);
                    notifyAccountInvalid();
                    running = false;
                }
            } catch (HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

}
