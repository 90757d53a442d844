/*
 * Fetches the captcha result for the bundle's "type" value in the background and stores it under
 * "captchResult" with code 1, or records the API error code and message.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchaResult;

/**
 * 获取验证结果
 */
public class CaptchaResultTask extends BaseTask {

	public CaptchaResultTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return fetchCaptchaResult(params);
	}

	protected Bundle fetchCaptchaResult(String... params) {
		try {
			// A missing "type" key reads as 0 and is passed on as is.
			int type = bundle.getInt("type");
			CaptchaResult captchResult = AccountApi.getCaptchaResult(context, type);
			bundle.putInt("code", 1);
			bundle.putParcelable("captchResult", captchResult);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			setError(e.mCode, message);
		}
		return bundle;
	}

}
