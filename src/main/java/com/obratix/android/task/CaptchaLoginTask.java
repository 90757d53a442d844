/*
 * Logs in with a solved captcha. The captcha type and token come from the bundled captcha model,
 * or are empty strings when it is absent, and the returned auth goes under "auth" with code 1.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;

public class CaptchaLoginTask extends BaseTask {

	public CaptchaLoginTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return loginWithCaptcha(params);
	}

	protected Bundle loginWithCaptcha(String... params) {
		String captcha = bundle.getString("captcha");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
		String captcha_type = null != captchModel ? captchModel.getCaptcha_type() : "";
		String ctoken = null != captchModel ? captchModel.getCtoken() : "";
		try {
			ObraTixAuth auth = AccountApi.loginWithCaptcha(context, captcha, captcha_type, ctoken, captchModel);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
		} catch (ObraTixExceptionCode e) {
			int code = e.mCode;
			String message = e.getErrorMessage();
			// On failure, any new configuration carried by the exception is kept as JSON text
			// under "jsonStr". It stays empty when there is none or when converting it throws, so
			// the error is still recorded either way.
			String newConfigJson = "";
			try {
				if (null != e.newConfig) {
					newConfigJson = e.newConfig.toString();
				}
			} catch (Throwable e1) {
			}
			setError(code, message, newConfigJson);
		}
		return bundle;
	}

}
