/*
 * Binds a phone number to an account using tel, country_id, captcha, access_key, pwd and
 * captcha_key from the bundle. A successful call stores code 1 and the boolean result; an
 * ObraTixExceptionCode is passed to setError without logging.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;

public class PhoneBindCheckTask extends BaseTask {

	public PhoneBindCheckTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	protected Bundle runPhoneCheck(String... params) {
		String tel = bundle.getString("tel");
		String country_id = bundle.getString("country_id");
		String captcha = bundle.getString("captcha");
		String access_key = bundle.getString("access_key");
		String pwd = bundle.getString("pwd");
		String skey = bundle.getString("captcha_key");


		// This false is only an initial value. "result" is written to the bundle only after
		// bindPhone returns, so a failure leaves it unset.
		boolean result = false;

		try {
			result = AccountApi.bindPhone(context, tel, country_id, captcha,access_key, pwd, skey);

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
		return runPhoneCheck(params);
	}

}
