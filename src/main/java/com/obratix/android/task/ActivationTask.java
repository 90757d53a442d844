/*
 * Activates an account in the background from the "access_token" and "activation" values in the
 * bundle. On success it stores the returned auth with code 1; on failure it logs the API error and
 * records it.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

public class ActivationTask extends BaseTask {

	public ActivationTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return activate(params);
	}

	protected Bundle activate(String... params) {
		String access_token = bundle.getString("access_token");
		String password = bundle.getString("activation");
		try {
			ObraTixAuth auth = AccountApi.activate(context, access_token,
					password);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			String message = e.getErrorMessage();
			// Appending an empty string turns a null message into the text "null", so the stored
			// message is never null.
			setError(code, message + "");
		}
		return bundle;
	}


}
