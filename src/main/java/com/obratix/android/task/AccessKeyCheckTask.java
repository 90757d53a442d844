/*
 * Checks on a background thread whether the access key stored under "access_key" in the task's
 * bundle is accepted, then writes the outcome back into that same bundle for BaseTask to pass to
 * the listener.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

public class AccessKeyCheckTask extends BaseTask {

	public AccessKeyCheckTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return checkAccessKey(params);
	}

	/**
	 * Success is signalled only by the absence of an exception: code 1 is set and no other data is
	 * added.
	 */
	protected Bundle checkAccessKey(String... params) {
		try {
			String accessKey = bundle.getString("access_key");
			AccountApi.checkAccessKey(context, accessKey);
			bundle.putInt("code", 1);
		} catch (ObraTixExceptionCode e) {
			int code = e.mCode;
			String message = e.getErrorMessage();
			setError(code, message);
		}
		return bundle;
	}

}
