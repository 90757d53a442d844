/*
 * Fetches the RSA auth data in the background and puts it under "rsaauth" with code 1.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * RSA验证
 */
public class RsaAuthTask extends BaseTask {

	public RsaAuthTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return fetchRsaAuth(params);
	}

	protected Bundle fetchRsaAuth(String... params) {
		try {
			ObraTixAuth rsaauth = AccountApi.getRsaAuth(context);
			bundle.putInt("code", 1);
			// Uses the key "rsaauth" rather than "auth", so this result is stored separately from
			// the login tasks' "auth" value.
			bundle.putParcelable("rsaauth", rsaauth);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			setError(e.mCode, message);
		} catch (HttpException e) {
			LogUtils.printExceptionStackTrace(e);
			setError(1, "");
		} catch (IOException e) {
			LogUtils.printExceptionStackTrace(e);
			setError(1, "");
		}

		return bundle;
	}

}
