/*
 * Submits a real-name check in the background from the bundle's "uid", "real_name" and "id_card"
 * values plus an optional captcha model, setting code 1 on success.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameTask extends BaseTask {
	
	/**
	 * Stays empty unless a failure's configuration supplies a "limit_alert_message" value.
	 */
	String limitAlertMessage = "";

	public RealNameTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return verifyRealName(params);
	}

	protected Bundle verifyRealName(String... params) {
		String mid = bundle.getString("uid");
		String realname = bundle.getString("real_name");
		String id_card = bundle.getString("id_card");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
		
		try {
			AccountApi.verifyRealName(context, mid, realname, id_card, captchModel);
			bundle.putInt("code", 1);
		} catch (ObraTixExceptionCode e) {
			JSONObject newConfig = e.newConfig;
			if (null != newConfig) {
				try {
					limitAlertMessage = newConfig.getString("limit_alert_message");
				} catch (Throwable e1) {
				}
			}
			// Written on every failure, as an empty string when the exception carries no
			// configuration or the configuration lacks the key and getString throws.
			bundle.putString("limit_alert_message", limitAlertMessage);
			
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			String message = e.getErrorMessage();
			setError(code, message + "");
		}

		return bundle;
	}

}
