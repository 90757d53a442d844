/*
 * Performs an open-id login in the background: it reads the access key and open id from the task's
 * bundle, calls the account login, and writes the outcome back into that same bundle, which is
 * then returned.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class OpenIdLoginTask extends BaseTask {


	public OpenIdLoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	/**
	 * Ignores params. Success stores code 1 and the parcelable auth.
	 */
	protected Bundle runOpenIdLogin(String... params) {
		ObraTixAuth auth;
		String access_key = bundle.getString("access_key");
		String open_id = bundle.getString("open_id");

		try {
			auth = AccountApi.loginByOpenId(context, access_key,open_id);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);

		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			// The server-side error code and message are passed through to setError.
			int code = e.mCode;
			setError(code,
					e.getErrorMessage());
		} catch (IOException|HttpException e) {
			LogUtils.printExceptionStackTrace(e);
			setError(1,
					"请检查网络");
		}
		return bundle;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		return runOpenIdLogin(params);
	}

}
