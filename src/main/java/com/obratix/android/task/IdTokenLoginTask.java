/*
 * Exchanges an id token from the bundle for an auth object through AccountApi.loginByIdToken. On
 * success the bundle gets code 1 and "auth". On a server error it also gets "limit_alert_message"
 * and "openId", taken from the exception's newConfig JSON, before setError records the code and
 * message. Network failures report code 1 with a fixed message.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class IdTokenLoginTask extends BaseTask {
	/**
	 * These empty defaults are what the bundle receives when newConfig is null or lacks the key.
	 */
	String limitAlertMessage = "";
	String openId = "";
	public IdTokenLoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	protected Bundle runIdTokenLogin(String... params) {
		ObraTixAuth auth ;
		String idToken = bundle.getString("id_token");

		try {
			auth = AccountApi.loginByIdToken(context, idToken);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);

		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			JSONObject newConfig = e.newConfig;
			// Each key has its own try, so a missing limit_alert_message does not stop openId from
			// being read.
			if(null != newConfig) {
				try {
					limitAlertMessage = newConfig.getString("limit_alert_message");
				}catch (Throwable ignore) {
				}

				try {
					openId = newConfig.getString("openId");
				}catch (Throwable ignore) {
				}
			}
			bundle.putString("limit_alert_message", limitAlertMessage);
			bundle.putString("openId", openId);

			setError(code,
					e.getErrorMessage());
		} catch (HttpException |IOException e) {
			LogUtils.printExceptionStackTrace(e);
			setError(1,
					"请检查网络");
		}
		return bundle;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		return runIdTokenLogin(params);
	}

}
