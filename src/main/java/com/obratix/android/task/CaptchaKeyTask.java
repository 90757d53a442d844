/*
 * Requests a captcha key in the background from the country, captcha text and captcha model in the
 * bundle, and stores it under "captcha_key" with code 1 on success, or the API error code and
 * message on failure.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;

/**
 * 获取Captcha key
 */
public class CaptchaKeyTask extends BaseTask {

	public CaptchaKeyTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return fetchCaptchaKey(params);
	}

	protected Bundle fetchCaptchaKey(String... params) {
		String mid = bundle.getString("");
		String country_id = bundle.getString("country_id");
		String capthcha = bundle.getString("captcha");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
		
		// Without a captcha model, both the type and the token fall back to empty strings, while
		// the null model itself is still passed to the API.
		String captcha_type = null != captchModel ? captchModel.getCaptcha_type() : "";
		String ctoken = null != captchModel ? captchModel.getCtoken() : "";
		
		try {
			String key = AccountApi.getCaptchaKey(context, mid, country_id,
					capthcha, captcha_type, ctoken, captchModel);
			bundle.putInt("code", 1);
			bundle.putString("captcha_key", key);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			setError(e.mCode, message);
		}

		return bundle;
	}

}
