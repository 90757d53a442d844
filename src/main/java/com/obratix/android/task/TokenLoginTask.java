/*
 * Logs in using only the context, reads no bundle inputs, and stores code 1 with the auth object
 * on success. Server errors pass their own code and message to setError. HTTP or IO errors are
 * logged and reported as code 1 with a fixed network message.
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

public class TokenLoginTask extends BaseTask {

	public TokenLoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	/**
	 * params is ignored, and the task bundle is returned in both outcomes.
	 */
	protected Bundle runTokenLogin(String... params) {
		ObraTixAuth auth;

		try {
			auth = AccountApi.loginByToken(context);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);

		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			setError(code,
					e.getErrorMessage());
		} catch (HttpException|IOException e) {
			LogUtils.printExceptionStackTrace(e);
			setError(1,
					"请检查网络");
		}

		return bundle;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		return runTokenLogin(params);
	}

}
