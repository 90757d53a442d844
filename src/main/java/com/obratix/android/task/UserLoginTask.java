/*
 * Logs a user in from the bundled user object, sending its access_token as the credential together
 * with the optional captcha model; success stores the returned auth under "auth" with code 1. API
 * errors keep their code and message plus any "limit_alert_message" from the configuration.
 * Network errors are first reported to CollectApi and the shared event reporter, then recorded as
 * failure with error code 1.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.UserParcelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 用户登录
 */
public class UserLoginTask extends BaseTask {
	
	public UserLoginTask(Context context, TaskCallBackListener listener, Bundle bundle){
		super(context, listener, bundle);
	}

	@Override
	protected Bundle doInBackground(String... params) {
		return loginUser(params);
	}
	
	protected Bundle loginUser(String... params){
		UserParcelable user = (UserParcelable) bundle.getSerializable("user");
		// A missing user sends an empty credential and reports an empty account name; the account
		// name appears only in the failure reports.
		String password = null != user ? user.access_token : "";
		String account = null != user ? user.username : "";
		CaptchModel captchModel = (CaptchModel) bundle.getSerializable("captchModel");
		
		try {
			ObraTixAuth auth = AccountApi.login(context, password, captchModel);
			bundle.putInt("code", 1);
			bundle.putParcelable("auth", auth);
		} catch (ObraTixExceptionCode e) {
			String message = e.getErrorMessage();
			try {
				// When the exception carries no configuration, this throws and is caught, so no
				// alert message is stored.
				bundle.putString("limit_alert_message", e.newConfig.optString("limit_alert_message"));
			} catch (Throwable th) {
			}
		    
			setError(e.mCode, message);
		} catch (HttpException e) {
			// Both reports sit in one try block, so any error while reporting is swallowed and the
			// failure below is still recorded; the HTTP and I/O branches send identical reports.
			try {
				CollectApi collectApi = new CollectApi(context, "");
				collectApi.reportLogin(1, account, -1, e.getMessage());
				Map<String, String> values = new HashMap<String, String>();
				values.put("code", "-1");
				values.put("result", "1");
				values.put("account", account);
				values.put("message", e.getMessage());
				values.put("actionname", "login");
				values.put("postion", "loginFail");
				BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", values);
			} catch (Throwable e1) {
			}
			setError(1, "");
		} catch (IOException e) {
			try {  
				CollectApi collectApi = new CollectApi(context, "");
				collectApi.reportLogin(1, account, -1, e.getMessage());
				Map<String, String> values = new HashMap<String, String>();
				values.put("code", "-1");
				values.put("result", "1");
				values.put("account", account);
				values.put("message", e.getMessage());
				values.put("actionname", "login");
				values.put("postion", "loginFail");
				BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", values);
			} catch (Throwable e1) {
			}
			setError(1, "");
		}

		return bundle;
	}

}
