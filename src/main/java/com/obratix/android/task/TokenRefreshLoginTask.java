/*
 * Refreshes a login from an access key and, when the server or network fails, may fall back to the
 * account cached on the device. The tourist flag chooses between the tourist store with its merge
 * and the regular user store with its merge, and "demotion" records which cached account was used.
 * On a network failure with needRefreshToken false, a check thread is started through TaskThreads
 * before the cached user is returned. Failures go through setError, and tourist failures also
 * carry the exception's configuration JSON.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.OneLoginCheckThread;
import com.obratix.android.api.TouristLoginCheckThread;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;

import java.io.IOException;

import org.apache.http.HttpException;

public class TokenRefreshLoginTask extends BaseTask {

	public TokenRefreshLoginTask(Context context,
			TaskCallBackListener listener, Bundle bundle) {
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return refreshLogin(params);
	}

	protected Bundle refreshLogin(String... params) {

		String access_key = bundle.getString("accessKey");
		boolean needRefreshToken = bundle.getBoolean("needRefreshToken");
		boolean isTourist = bundle.getBoolean("isTourist");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
		
		// Only the API-exception branch fills this, so the network-failure branches always pass an
		// empty string.
		String jsonStr = "";
		try {
			ObraTixAuth auth = AccountApi.refreshLogin(context,
					access_key, captchModel);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			int code = e.mCode;
			try {
				if (null != e.newConfig) {
					jsonStr = e.newConfig.toString();
				}
			} catch (Throwable e1) {
			}
			
			try {
				// If the exception has no configuration, this call throws and the error is
				// swallowed, leaving "limit_alert_message" unset.
				bundle.putString("limit_alert_message", e.newConfig.optString("limit_alert_message"));
			} catch (Throwable th) {
			}
			
			// For these two codes, the failure is replaced by the cached account when one exists.
			// For example, a cached user with uid_long 0 gives a failure with error code 1, while
			// uid_long 42 gives code 1 with the merged auth.
			if (code == 60006 || code == 60005) {

				if (isTourist) {
					TouristUserParceable user = new TouristUserStore(
							context).getTourist();
					// A cached user with uid_long below 1, or no cached user at all, counts as no
					// account and gives a failure with error code 1 plus the configuration JSON.
					if (null != user && user.uid_long < 1) {
						setError(1, "", jsonStr);
						return bundle;
					}

					if (null == user) {
						setError(1, "", jsonStr);
						return bundle;
					}

					ObraTixAuth auth = ObraTixAuth
							.mergeTouristUserinfoCacheWithUser(user);
					bundle.putInt("code", 1);
					bundle.putParcelable("auth", auth);
					bundle.putString("demotion", "tourist_demotion");
					
				} else {

					UserParcelable user = new UserStore(context).getUser();
					if (null != user && user.uid_long < 1) {
						setError(1, "");
						return bundle;
					}

					if (null == user) {
						setError(1, "");
						return bundle;
					}

					ObraTixAuth auth = ObraTixAuth
							.mergeMyUserinfoCache(user);
					bundle.putInt("code", 1);
					bundle.putParcelable("auth", auth);
					bundle.putString("demotion", "other_demotion");
					
				}

			} else {

				if (isTourist) {
					// Other codes are plain failures; only the tourist path keeps the
					// configuration JSON.
					setError(code, message, jsonStr);
				} else {
					setError(code, message);
				}

			}

		} catch (HttpException e) {
			// The cached fallback applies only when needRefreshToken is false; otherwise the else
			// branch reports failure with error code 1.
			if (!needRefreshToken) {// 网络失败时使用缓存用户, 后台重新校验

				if (isTourist) {

					TouristUserParceable user = new TouristUserStore(
							context).getTourist();
					// Existing task threads are stopped before the new check thread is stored and
					// started. The thread starts before the user checks, so it runs even when the
					// cached user is rejected or null.
					TaskThreads.stopThreads();
					TaskThreads.refreshThread = new TouristLoginCheckThread(context, user);
					TaskThreads.refreshThread.start();
					if (null != user && user.uid_long < 1) {

						setError(1, "", jsonStr);
						return bundle;
					}

					if (null == user) {

						setError(1, "", jsonStr);
						return bundle;
					}

					ObraTixAuth auth = ObraTixAuth
							.mergeTouristUserinfoCacheWithUser(user);
					bundle.putInt("code", 1);
					bundle.putParcelable("auth", auth);
					bundle.putString("demotion", "tourist_demotion");

				} else {
					UserParcelable user = new UserStore(context)
							.getUser();
					TaskThreads.stopThreads();
					// Regular users follow the same order, but the thread goes into the login
					// thread slot instead of the refresh one.
					TaskThreads.loginThread = new OneLoginCheckThread(context,
							user);
					TaskThreads.loginThread.start();
					if (null != user && user.uid_long < 1) {

						setError(1, "");
						return bundle;
					}

					if (null == user) {

						setError(1, "");
						return bundle;
					}

					ObraTixAuth auth = ObraTixAuth
							.mergeMyUserinfoCache(user);
					bundle.putInt("code", 1);
					bundle.putParcelable("auth", auth);
					bundle.putString("demotion", "other_demotion");

				}
			} else {
				if (isTourist) {
					setError(1, "", jsonStr);
				} else {
					setError(1, "");
				}
			}

		} catch (IOException e) {
			// I/O failures take the same path as the HTTP failures above.
			if (!needRefreshToken) {// 网络失败时使用缓存用户, 后台重新校验

				if (isTourist) {

					TouristUserParceable user = new TouristUserStore(
							context).getTourist();
					TaskThreads.stopThreads();
					TaskThreads.refreshThread = new TouristLoginCheckThread(context, user);
					TaskThreads.refreshThread.start();
					if (null != user && user.uid_long < 1) {

						setError(1, "", jsonStr);
						return bundle;
					}

					if (null == user) {

						setError(1, "", jsonStr);
						return bundle;
					}

					ObraTixAuth auth = ObraTixAuth
							.mergeTouristUserinfoCacheWithUser(user);
					bundle.putInt("code", 1);
					bundle.putParcelable("auth", auth);
					bundle.putString("demotion", "tourist_demotion");

				} else {

					UserParcelable user = new UserStore(context)
							.getUser();
					TaskThreads.stopThreads();
					TaskThreads.loginThread = new OneLoginCheckThread(context,
							user);
					TaskThreads.loginThread.start();
					if (null != user && user.uid_long < 1) {

						setError(1, "");
						return bundle;
					}

					if (null == user) {

						setError(1, "");
						return bundle;
					}

					ObraTixAuth auth = ObraTixAuth
							.mergeMyUserinfoCache(user);
					bundle.putInt("code", 1);
					bundle.putParcelable("auth", auth);
					bundle.putString("demotion", "other_demotion");

				}
			} else {
				if (isTourist) {
					setError(1, "", jsonStr);
				} else {
					setError(1, "");
				}
			}
		}

		return bundle;
	}

}
