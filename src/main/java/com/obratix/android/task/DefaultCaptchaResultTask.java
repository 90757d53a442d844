/*
 * Fetches the default captcha result, which needs no input from the bundle, and stores it under
 * "captchResult" with code 1, the same key CaptchaResultTask uses.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchaResult;

public class DefaultCaptchaResultTask extends BaseTask {

	public DefaultCaptchaResultTask(Context context, TaskCallBackListener listener, Bundle bundle) {
		super(context, listener, bundle);
	}
	
	@Override
	protected Bundle doInBackground(String... params) {
		return fetchDefaultCaptchaResult(params);
	}
	
	protected Bundle fetchDefaultCaptchaResult(String... params) {
		try {
			// Failures are not logged here; only the code and message reach the bundle.
			CaptchaResult captchResult = AccountApi.getDefaultCaptchaResult(context);
			bundle.putInt("code", 1);
			bundle.putParcelable("captchResult", captchResult);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			setError(e.mCode, message);
		}
		return bundle;
	}

}
