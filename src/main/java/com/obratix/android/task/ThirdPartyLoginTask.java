/*
 * Logs in through AccountApi.loginThirdParty with username, pwd, open_id and an optional
 * captchModel from the bundle, passing null as the fourth argument. Success stores code 1, the
 * auth object and its need_captch value. On a server error, the exception's newConfig may supply
 * rsaAuthMRsa, need_captch and limit_alert_message before setError records the code and message.
 * Each key is read on its own, so one bad key does not block the others. Network failures report
 * code 1 with a fixed message and, unlike LoginTask, have no cached-account fallback.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class ThirdPartyLoginTask extends BaseTask {
	/**
	 * need_captch stays "0" and limit_alert_message stays empty when newConfig is null or lacks
	 * the key.
	 */
	String needCaptch = "0";
	String limitAlertMessage = "";

	public ThirdPartyLoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	protected Bundle runThirdPartyLogin(String... params) {
		ObraTixAuth auth;
		String username = bundle.getString("username");
		String pwd = bundle.getString("pwd");
		String open_id = bundle.getString("open_id");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");

		try {
			auth = AccountApi.loginThirdParty(context, username, pwd,open_id,null,captchModel);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
			needCaptch = auth.need_captch;
			bundle.putString("need_captch", needCaptch);

		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			JSONObject newConfig = e.newConfig;
			if(null != newConfig) {
				try {
					RsaAuthInfo rsaAuthInfo = (RsaAuthInfo) e.newConfig.get("rsaAuthMRsa");
					bundle.putParcelable("rsaAuthMRsa",rsaAuthInfo);
				} catch (Throwable ignore) {
				}

				try {
					needCaptch = newConfig.getString("need_captch");
				}catch (Throwable ignore) {
				}

				try {
					limitAlertMessage = newConfig.getString("limit_alert_message");
				}catch (Throwable ignore) {
				}
			}
			bundle.putString("need_captch", needCaptch);
			bundle.putString("limit_alert_message", limitAlertMessage);

			setError(code,
					e.getErrorMessage());
		} catch (HttpException|IOException e) {
			LogUtils.printExceptionStackTrace(e);
			setError(1,
					"请检查网络");
		}
		return bundle;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		return runThirdPartyLogin(params);
	}

}
