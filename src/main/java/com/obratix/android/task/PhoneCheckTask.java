/*
 * Checks a phone number through AccountApi.checkPhone and reports the boolean outcome as "result"
 * with code 1, or passes the exception's code and message to setError.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;

public class PhoneCheckTask extends BaseTask {

	public PhoneCheckTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	protected Bundle runCheckPhone(String... params) {
		String tel = bundle.getString("tel");
        String country_id = bundle.getString("country_id");
		// The "captcha" entry is read into skey and passed between country_id and password.
		String skey = bundle.getString("captcha");
		String password = bundle.getString("password");

		boolean result = false;

		try {
			result = AccountApi.checkPhone(context, tel, country_id,skey, password);

			bundle.putInt("code", 1);
			bundle.putBoolean("result", result);

		} catch (ObraTixExceptionCode e) {
			int code = e.mCode;
			String errorMsg = e.getErrorMessage();
			setError(code, errorMsg);
		}
		return bundle;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		return runCheckPhone(params);
	}

}
