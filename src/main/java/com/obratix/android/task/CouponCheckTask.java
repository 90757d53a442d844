/*
 * Verifies, in the background, the coupon attached to the bundled auth for that auth's member id.
 * It sets code 1 when the API accepts the coupon, or logs and records the error otherwise.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.LogUtils;

public class CouponCheckTask extends BaseTask {

	public CouponCheckTask(Context context, TaskCallBackListener listener,
			Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return checkCoupon(params);
	}

	protected Bundle checkCoupon(String... params) {
		ObraTixAuth auth = bundle.getParcelable("auth");
		// Without an auth, no call is made and no code is written, so unless the caller set one,
		// the result reads as code 0 and the listener gets onFailed.
		if (auth == null) {
			return bundle;
		}
		try {
			AccountApi.verifyCoupon(context, auth.mMid, auth.mCoupon.getCouponId());
			bundle.putInt("code", 1);
		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			String message = e.getErrorMessage();
			setError(code, message + "");
		}
		return bundle;
	}

}
