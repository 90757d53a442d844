/*
 * Loads the region list in the background and reports only success or failure, with code 1 on
 * success, since nothing returned by getRegions is put in the bundle.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;

/**
 * 拉取地区
 */
public class RegionTask extends BaseTask {

	public RegionTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return fetchRegion(params);
	}

	protected Bundle fetchRegion(String... params) {
		try {
			AccountApi.getRegions(context);
			bundle.putInt("code", 1);
		} catch (ObraTixExceptionCode e) {
			int code = e.mCode;
			String message = e.getErrorMessage();
			// The message is prefixed with a fixed Chinese text saying that the regions could not
			// be fetched.
			setError(code, "获取地区失败:" + message);
		}

		return bundle;
	}

}
