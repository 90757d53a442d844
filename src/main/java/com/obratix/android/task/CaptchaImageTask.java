/*
 * Downloads the captcha image for the "ctoken" in the bundle on a background thread. On success it
 * returns the image as the "bitmap" parcelable with code 1; on failure it logs the API error and
 * records its code and message.
 */
package com.obratix.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

/**
 * 获取验证码图片
 */
public class CaptchaImageTask extends BaseTask {

	public CaptchaImageTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return fetchCaptchaImage(params);
	}

	protected Bundle fetchCaptchaImage(String... params) {
		String ctoken = bundle.getString("ctoken");
		try {
			Bitmap bitmap = AccountApi.getCaptchaImage(context, ctoken);
			bundle.putInt("code", 1);
			// The bitmap travels inside the same bundle the caller passed in, so that bundle keeps
			// a reference to it after the task ends.
			bundle.putParcelable("bitmap", bitmap);
		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			String message = e.getErrorMessage();
			setError(code, message);
		}
		return bundle;
	}

}
