/*
 * Performs username and password login. When the server rejects the login with certain codes, or
 * the network fails, it can fall back to a locally cached account whose stored password matches.
 * Inputs are username, pwd, uid, access_key and an optional captchModel from the bundle. The
 * output is code and auth, plus need_captch, limit_alert_message and possibly rsaAuthMRsa on
 * server errors. The network fallback also replaces the shared check threads in TaskThreads with a
 * new LoginCheckThread.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.LoginCheckThread;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.AccountApi;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheStore;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class LoginTask extends BaseTask {
	/**
	 * Stays "0" unless the auth result or the error's newConfig supplies a value.
	 */
	String needCaptch = "0";
	String limitAlertMessage = "";

	public LoginTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
		super(context, taskCallBackListener, bundle);
	}

	protected Bundle runLogin(String... params) {
		ObraTixAuth auth ;
		String username = bundle.getString("username");
		String pwd = bundle.getString("pwd");
		String uid = bundle.getString("uid");
		String access_key = bundle.getString("access_key");
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");

		try {
			auth = AccountApi.login(context, username, pwd,uid,access_key,captchModel);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
			// On success need_captch comes from the auth object, so the caller receives it
			// alongside auth.
			needCaptch = auth.need_captch;
			bundle.putString("need_captch", needCaptch);

		} catch (ObraTixExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
			int code = e.mCode;
			JSONObject newConfig = e.newConfig;
			if(null != newConfig) {
				// The stored object is cast to RsaAuthInfo; a missing key or a different type
				// throws and is swallowed, which leaves rsaAuthMRsa out of the bundle.
				try {
					RsaAuthInfo rsaAuthInfo = (RsaAuthInfo) e.newConfig.get("rsaAuthMRsa");
					bundle.putParcelable("rsaAuthMRsa",rsaAuthInfo);
				} catch (Throwable ignore) {
				}

				try {
					needCaptch = newConfig.getString("need_captch");
				}catch (Throwable ignore) {
				}

				try {
					limitAlertMessage = newConfig.getString("limit_alert_message");
				}catch (Throwable ignore) {
				}
			}
			// These two keys are written before the cache check, so they stay in the bundle even
			// when the fallback then reports success.
			bundle.putString("need_captch", needCaptch);
			bundle.putString("limit_alert_message", limitAlertMessage);

			//60006或60005时，使用本地缓存中密码一致的帐号信息
			if (code == 60006 ||
					code == 60005) {
				UserinfoCache userinfoCache = new UserinfoCacheStore(context).getUserinfoCache();
				if (userinfoCache.mUserinfoList.size() > 0) {
					UserParcelable user = userinfoCache.mUserinfoList.get(username);
					// Cached users are keyed by username. A match needs a positive uid_long and a
					// password equal to pwd; otherwise control falls through to setError.
					if(user != null && user.uid_long > 0 && TextUtils.equals(user.password, pwd)) {
						auth = ObraTixAuth.mergeMyUserinfoCacheWithUser(user);
						bundle.putInt("code", 1);
						bundle.putParcelable("auth", auth);
						return bundle;
					}
				}
			}
			setError(code,
					e.getErrorMessage());
		} catch (HttpException|IOException e) {

			//网络异常时，使用本地缓存中密码一致的帐号信息
			UserinfoCacheStore store = new UserinfoCacheStore(context);
			if (null != store) {
				UserinfoCache userinfoCache = store.getUserinfoCache();
				if(null != userinfoCache && userinfoCache.mUserinfoList.size() > 0 ) {
					UserParcelable user = userinfoCache.mUserinfoList.get(username);
					if(user != null && user.uid_long > 0 && TextUtils.equals(user.password, pwd)) {
						// Existing check threads are stopped first, so only the new
						// LoginCheckThread occupies captchaThread. It receives the cached user
						// plus uid, access_key and captchModel.
						TaskThreads.stopThreads();

						TaskThreads.captchaThread = new LoginCheckThread(context,user,uid, access_key, captchModel);
						TaskThreads.captchaThread.start();
						auth = ObraTixAuth.mergeMyUserinfoCacheWithUser(user);
						bundle.putInt("code", 1);
						bundle.putParcelable("auth", auth);
						return bundle;
					}
				}
			}

			LogUtils.printExceptionStackTrace(e);
			setError(1,
					"请检查网络");
		}
		return bundle;

	}

	@Override
	protected Bundle doInBackground(String... params) {
		return runLogin(params);
	}

}
