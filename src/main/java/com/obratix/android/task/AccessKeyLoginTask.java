/*
 * Logs in with an access key off the main thread. It reads "accessKey" and an optional captcha
 * model from the bundle and passes both to the account API. The returned auth goes under "auth"
 * with code 1; on an API error, setError records the error instead.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;

public class AccessKeyLoginTask extends BaseTask {

	public AccessKeyLoginTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return loginWithAccessKey(params);
	}

	/**
	 * The key read here is "accessKey", not the "access_key" read by AccessKeyCheckTask; a null
	 * captcha model is passed through unchanged.
	 */
	protected Bundle loginWithAccessKey(String... params) {
		String accessKey = bundle.getString("accessKey");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
		
		try {
			ObraTixAuth auth = AccountApi.loginWithAccessKey(context, accessKey, captchModel);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			setError(e.mCode, message);
		}
		return bundle;
	}

}
