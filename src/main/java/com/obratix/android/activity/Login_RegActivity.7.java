package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountRequests;
import com.obratix.android.AuthStorage;
import com.obratix.android.SessionManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Drives the login flow for cached accounts and tourists. It refreshes the auth, reports every
 * outcome, and routes to limit, activation or success handling.
 */
public class Login_RegActivity extends BaseActivity {
	private ObraTixAuth auth;
	Context context;

	private ObraTixAuth currentAuth;

	private boolean exitEnabled = true;

	private final int MSG_LOGIN_FAILED = 16;
	private final int STATE_17 = 17;
	private final int STEP_CAPTCHA = 18;

	private final int STATE_14 = 14;

	private final int STATE_15 = 15;

	CollectApi reportHelper;

	private int callingPid;

	// 页面状态
	int pageState;

	private JSONObject pendingJson;

	int loginMode2;

	private TouristUserParceable touristUser;

	private UserParcelable userParcel;
	boolean autoLogin = false;

	boolean stateFlag = false;

	String username;

	String extraText = "";

	UserStore userStore;

	// 判断登录状态码
	private int getLoginedStatus() {
		// Stays -1 when neither a user token nor a tourist token is present. A user token is
		// checked first, so it wins when both exist.
		int accountState = -1;
		if (userParcel != null && !TextUtils.isEmpty(userParcel.access_token)) {
			accountState = SessionManager.checkLoginedStatus(context);
		} else if (touristUser != null
				&& !TextUtils.isEmpty(touristUser.access_token)
				&& !TextUtils.isEmpty(touristUser.uid_long + "")) {
			accountState = SessionManager.checkTouristLoginedStatus(context);
		}
		return accountState;
	}

	/**
	 * token状态码的拼接
	 */
	private StringBuffer buildStatusCodes() {
		StringBuffer messgeStringBuffer = new StringBuffer();
		// Returns an empty buffer when the session is not valid, and callers then append their own
		// suffixes. Example: a valid session with status 1003 gives "expires_91002_91004".
		if (isSessionValid()) {
			messgeStringBuffer.append("expires");
			messgeStringBuffer.append("_91002");
			// The status is looked up again for each branch, so each comparison queries
			// SessionManager afresh.
			if (getLoginedStatus() == 1003) {
				messgeStringBuffer.append("_91004");
			} else if (getLoginedStatus() == 1002) {
				messgeStringBuffer.append("_91003");
			}
		}
		return messgeStringBuffer;
	}

	// 1: user token
	// 2: tourist
	// else unknown
	private int getLoginType() {
		// Uses the same precedence as getLoginedStatus: a user token is preferred over a tourist
		// token.
		if (userParcel != null && !TextUtils.isEmpty(userParcel.access_token)) {
			return 1;
		} else if (touristUser != null
				&& !TextUtils.isEmpty(touristUser.access_token)
				&& !TextUtils.isEmpty(touristUser.uid_long + "")) {
			return 2;
		}
		return -1;
	}

	// 通过token获取auth，然后再oauth登陆
	boolean isTouristLogin = false;

	private void fetchAuthByToken(CaptchModel captcha) {
		// Stays empty when getLoginType returns -1, and the request is still sent with it.
		String accessToken = "";
		if (getLoginType() == 1) {
			accessToken = userParcel.access_token;
			// This is a field, not a local, because the callback reads it later to pick the login
			// path.
			isTouristLogin = false;
		} else if (getLoginType() == 2) {
			accessToken = touristUser.access_token;
			isTouristLogin = true;
		}
		AccountRequests.requestAuthByToken(accessToken, captcha,
				new SimpleTaskCallBackListener(context) {

					// Built from the cached user info before the request runs. onFailed falls back
					// to it when the token lookup fails with any code other than 200000 or 200001.
					ObraTixAuth tmpAuth = isTouristLogin ? ObraTixAuth
							.mergeTouristUserinfoCacheWithUser(touristUser)
							: ObraTixAuth.mergeMyUserinfoCache(userParcel);

					@Override
					public void onSuccess(Bundle result) {
						tmpAuth = result.getParcelable("auth");
						if (isTouristLogin) {
							loginTouristWithAuth(tmpAuth, null);
						} else {
							loginWithAuth(tmpAuth, (CaptchModel) null);
						}
					}

					@Override
					public void onFailed(Bundle error) {
						int code = error
								.getInt("e_code", -1);
						// 200000 and 200001 both show prompt 5563 and stop the flow; they differ
						// only in the boolean passed to showPrompt.
						if (code == 200000) {
							showPrompt(false, 5563);
						} else if (code == 200001) {
							showPrompt(true, 5563);
						} else {
							if (isTouristLogin) {
								loginTouristWithAuth(tmpAuth, null);
							} else {
								loginWithAuth(tmpAuth, (CaptchModel) null);
							}
						}
					}
				});
	}

	private void loginWithAuth(final ObraTixAuth paramAuth,
			CaptchModel captcha) {
		// Kept before the request so the auth being tried stays available while the request is in
		// flight.
		currentAuth = paramAuth;
		AccountRequests.requestLogin(paramAuth.mAccessKey, isSessionValid(),
				false, captcha, new SimpleTaskCallBackListener(context) {
					ObraTixAuth tmpAuth = paramAuth;

					@Override
					public void onSuccess(Bundle result) {
						// With a valid session the returned auth is merged into the cached one,
						// and the new token and expiry are copied into userParcel. Otherwise only
						// profile fields are taken from the response.
						if (isSessionValid()) {
							String demotion = "";
							try {
								// A missing or failing demotion value is reported as an empty
								// string.
								demotion = result.getString("demotion");
							} catch (Throwable e1) {
								demotion = "";
							}
							// 尝试更新
							ObraTixAuth auth = result.getParcelable("auth");
							tmpAuth.mergeMyInfo(auth);
							tmpAuth.mActivate = auth.mActivate;
							StringBuffer messgeStringBuffer = buildStatusCodes();
							messgeStringBuffer.append("_91006");
							new CollectApi(context).reportLogin(0, userParcel.username, 0,
									messgeStringBuffer.toString(),
									CollectApi.cacheLoginType, demotion);
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", "0");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("postion", "needRefreshToken");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							params.put("demotion", demotion);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"Login_RegActivity",
											"login", "", "1",
											params);
							userParcel.access_token = tmpAuth.mAccessKey;
							// Long.parseLong throws on a non-numeric expiry, so mExpires and
							// mLongExpires must hold digits here.
							userParcel.expire_in = Long
									.parseLong(tmpAuth.mExpires);
							userParcel.long_expire_in = Long
									.parseLong(tmpAuth.mLongExpires);
							userParcel.nickname = tmpAuth.mUName;
							userParcel.avatar = tmpAuth.mAvatar;
							userParcel.s_avatar = tmpAuth.mBig_Avatar;
							// uid_long keeps its previous value when the response has no mid.
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								userParcel.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							// 3 marks the refreshed-token path and 4 marks the path that did not
							// need a refresh.
							proceedAfterLogin(3);
						} else {
							String demotion = "";
							try {
								demotion = result.getString("demotion");
							} catch (Throwable e1) {
								demotion = "";
							}
							tmpAuth = result.getParcelable("auth");
							new CollectApi(context).reportLogin(0, userParcel.username, 0, "",
									CollectApi.cacheLoginType, demotion);
							try {
								Map<String, String> params = new HashMap<String, String>();
								params.put("code", "0");
								params.put("result", "1");
								params.put("account", userParcel.username);
								params.put("message", "");
								params.put("actionname", "login");
								params.put("postion", "notNeedRefreshToken");
								params.put(CollectApi.loginMethodKey,
										CollectApi.cacheLoginType);
								params.put("demotion", demotion);
								BaseSDKConnectManager.getInstance()
										.reportCustomEvent(
												true,
												"Login_RegActivity",
												"login", "", "1",
												params);
							} catch (Throwable e) {
							}

							userParcel.nickname = tmpAuth.mUName;
							userParcel.avatar = tmpAuth.mAvatar;
							userParcel.s_avatar = tmpAuth.mBig_Avatar;
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								userParcel.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							proceedAfterLogin(4);
						}
					}

					@Override
					public void onFailed(Bundle error) {
						int code = error.getInt("e_code", -1);
						String normalMessage = error
								.getString("message");
						String limitMessage = error.getString(
								"limit_alert_message", "");
						if (code == -101) {
							// On -101 the stored token of the current user is cleared before the
							// login panel is shown, so the same token is not tried again.
							UserParcelable user = userStore.getCurrentUser();
							user.access_token = null;
							userStore.saveUser(user);
							ToastUtils.show(
									context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							StringBuffer messgeStringBuffer = buildStatusCodes();
							// Example with a valid session and status 1002:
							// "expires_91002_91003_91005_91008".
							messgeStringBuffer.append("_91005").append("_91008");
							new CollectApi(context).reportLogin(1,
									userParcel.username, code,
									messgeStringBuffer.toString());
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", code + "");
							params.put("result", "1");
							params.put("account", userParcel.username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("position", "fast_verify");
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true, "",
											"login", "", "1",
											params);
						}
						else if (code == 500034) {
							// Codes 500034, 500035, 500037 and 500038 all go to showLoginError,
							// which logs out and shows the matching minor-guardian tip.
							showLoginError(code, limitMessage);
						}
						else if (code == 500035) {
							showLoginError(code, limitMessage);
						}
						else if (code == 500037) {
							showLoginError(code, limitMessage);
						}
						else if (code == 500038) {
							showLoginError(code, limitMessage);
						} else if (code == 200000) {
							showPrompt(false, 5565);
						} else if (code == 200001) {
							showPrompt(true, 5565);
						} else {
							// Any other failure logs the session out before showing the panel.
							SessionManager.loginout(context);
							ToastUtils.show(
									context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							reportHelper = new CollectApi(context, "");
							reportHelper.reportLogin(1, username, code,
									normalMessage, CollectApi.cacheLoginType);

							Map<String, String> params = new HashMap<String, String>();
							params.put("code", code + "");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", normalMessage);
							params.put("actionname", "login");
							params.put("postion", "loginFalie");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"登录失败",
											"login", "", "1",
											params);
						}
					}
				});

	}

	private void loginTouristWithAuth(final ObraTixAuth auth,
			CaptchModel captcha) {
		// Mirrors loginWithAuth for tourists: the third argument of requestLogin is true, and
		// activation and the tourist limit are checked before success.
		currentAuth = auth;
		AccountRequests.requestLogin(auth.mAccessKey, isSessionValid(), true,
				captcha, new SimpleTaskCallBackListener(context) {
					ObraTixAuth tmpAuth = auth;

					@Override
					public void onSuccess(Bundle result) {
						if (isSessionValid()) {
							String demotion = "";
							try {
								demotion = result.getString("demotion");
							} catch (Throwable e1) {
								demotion = "";
							}
							ObraTixAuth auth = result.getParcelable("auth");
							tmpAuth.mergeMyInfo(auth);
							tmpAuth.mActivate = auth.mActivate;
							StringBuffer messgeStringBuffer = buildStatusCodes();
							messgeStringBuffer.append("_91006");
							new CollectApi(context).reportLogin(0, touristUser.nickname, 0,
									messgeStringBuffer.toString(),
									CollectApi.cacheLoginType, demotion);
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", "0");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("postion", "tourist_login");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							params.put("demotion", demotion);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true, "",
											"login", "", "1",
											params);
							touristUser.access_token = tmpAuth.mAccessKey;
							touristUser.expire_in = Long
									.parseLong(tmpAuth.mExpires);
							touristUser.long_expire_in = Long
									.parseLong(tmpAuth.mLongExpires);
							touristUser.nickname = tmpAuth.mUName;
							touristUser.avatar = tmpAuth.mAvatar;
							touristUser.s_avatar = tmpAuth.mBig_Avatar;
							touristUser.realname_verified = tmpAuth.realname_verified;
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								touristUser.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							// The tourist limit is checked before activation. A limited tourist is
							// handed to the limit page and onLoginSuccess is never reached.
							if (1 == Login_RegActivity.this.auth.tour_limit_status
									&& !TextUtils
											.isEmpty(Login_RegActivity.this.auth.tour_limit_message)) {
								ProgressDialogUtils.dismissProgressDialog();
								showLimitAndFinish(
										Login_RegActivity.this.auth.tour_limit_message,
										"", "", "");
								return;
							}
							if (!tmpAuth.mActivate) {
								// 未激活
								ProgressDialogUtils.dismissProgressDialog();
								// pageState must be set before message 3 is sent, so the handler
								// sees state 9 for the unactivated account.
								pageState = 9;
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								onLoginSuccess(touristUser, tmpAuth);
							}
						} else {
							tmpAuth = result.getParcelable("auth");
							touristUser.nickname = tmpAuth.mUName;
							touristUser.avatar = tmpAuth.mAvatar;
							touristUser.s_avatar = tmpAuth.mBig_Avatar;
							touristUser.realname_verified = tmpAuth.realname_verified;
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								touristUser.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							if (1 == Login_RegActivity.this.auth.tour_limit_status
									&& !TextUtils
											.isEmpty(Login_RegActivity.this.auth.tour_limit_message)) {
								ProgressDialogUtils.dismissProgressDialog();
								showLimitAndFinish(
										Login_RegActivity.this.auth.tour_limit_message,
										"", "", "");
								return;
							}

							if (!tmpAuth.mActivate) {
								// 未激活
								ProgressDialogUtils.dismissProgressDialog();
								pageState = 9;
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								onLoginSuccess(touristUser, tmpAuth);
							}

						}

					}

					@Override
					public void onFailed(Bundle error) {
						int code = error.getInt("e_code", -1);
						String normalMessage = error
								.getString("message");
						if (code == -101) {
							ToastUtils.show(context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							StringBuffer messgeStringBuffer = buildStatusCodes();
							// Tourists get the _91007 suffix where cached users get _91008, and
							// their stored token is not cleared.
							messgeStringBuffer.append("_91005").append("_91007");
							new CollectApi(context).reportLogin(1,
									touristUser.nickname, code,
									messgeStringBuffer.toString());
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", code + "");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("postion", "nologin");
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"Login_RegActivity",
											"login", "", "1",
											params);
						} else if (code == 200000) {
							showPrompt(false, 5566);
						} else if (code == 200001) {
							showPrompt(true, 5566);
						} else if (code == 500081) {
							// A dispatch_path in the raw JSON opens a web page with request code
							// 10001 and skips the toast. Parse errors or an empty path fall
							// through to the toast.
							String backResult = error.getString("jsonStr");
							if (!TextUtils.isEmpty(backResult)) {
								try {
									JSONObject backJson = new JSONObject(
											backResult);
									String dispatchPath = backJson
											.optString("dispatch_path");
									if (!TextUtils.isEmpty(dispatchPath)) {
										PreWebActivity.goWebActivity(
												Login_RegActivity.this, 10001,
												dispatchPath);
										return;
									}
								} catch (Throwable e) {
								}
							}
							ToastUtils.show(context,
									"登录失败" + ": " + normalMessage);
						} else {
							SessionManager.loginout(context);
							ToastUtils.show(context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							reportHelper = new CollectApi(context, "");
							reportHelper
									.reportLogin(1,
											touristUser.nickname, code,
											normalMessage,
											CollectApi.cacheLoginType);
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", "0");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", normalMessage);
							params.put("actionname", "login");
							params.put("postion", "ObraTixAuth is null");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"Login_RegActivity",
											"login", "", "1",
											params);
						}
					}
				});
	}

	private void showLoginError(int code, String limitMessage) {
		// Logs out before choosing the tip, so the session is ended whatever tip ends up being
		// shown.
		SessionManager.loginout(context);
		String tpc = "";
		switch (code) {
		case 500034:
			tpc = SdkConfig.minorOverLimitTip;
			break;
		case 500035:
			tpc = SdkConfig.minorDailyOverTip;
			break;
		case 500037:
			tpc = SdkConfig.minorRestTip;
			break;
		case 500038:
			tpc = SdkConfig.minorStopTip;
			break;
		default:
			break;
		}
		// 优先使用按错误码配置的提示
		String tip;
		try {
			// A tip configured for the exact code wins. The per-code defaults above are used when
			// the lookup throws or yields an empty tip.
			tip = SdkConfig.minorGuardianTips.get(code);
		} catch (Throwable e) {
			tip = tpc;
		}
		if (TextUtils.isEmpty(tip)) {
			tip = tpc;
		}
		Message msg = new Message();
		msg.what = 12;
		try {
			// For 500034 and 500035, "%1%" in the tip is replaced with the server's limit message.
			// For 500037 and 500038 the tip is shown as is and arg1 is set to 1.
			if (code != 500037 && code != 500038) {
				msg.obj = tip.replaceAll("%1%", limitMessage);
			} else {
				msg.obj = tip;
				msg.arg1 = 1;
			}
		} catch (Throwable e) {
		}
		handler.sendMessage(msg);
		reportJuvenileEvent(code + "", limitMessage + "");
	}

	private void handleAuthResult(final int action) {
		AccountRequests.verifyAuth(auth, new SimpleTaskCallBackListener(
				context) {
			@Override
			public void onSuccess(Bundle result) {
				// 2001 finishes with pendingJson and 2002 closes the helper page. Other action
				// values do nothing after verification.
				if (action == 2001) {
					finishWithResult(pendingJson);
				} else if (action == 2002) {
					closeHelperPage();
				}
			}
		});
	}

	private void startLogin() {
		// A valid session refreshes the auth from the token first. Otherwise the tourist logs in
		// straight from cached info.
		if (isSessionValid()) {
			// 从token重新获取登录参数
			fetchAuthByToken(null);
		} else {
			loginTouristWithAuth(
					ObraTixAuth.mergeTouristUserinfoCacheWithUser(touristUser),
					null);
		}
	}

	private void openHelperPage() {
		ProgressDialogUtils.dismissProgressDialog();
		ActivityBridge ab = new ActivityBridge((Activity) context);
		ab.showWelcome(callingPid);
	}

	private void closeHelperPage() {
		// Cleared before finish() so closing this page is not treated as a user exit.
		exitEnabled = false;
		ActivityBridge ab = new ActivityBridge((Activity) context);
		ab.startTourist(callingPid);
		finish();
	}

	private void showLimitAndFinish(String limitNotice, String tip,
			String name, String rvTag) {
		// Same as closeHelperPage: exit handling is disabled before handing off to the limit page
		// and finishing.
		exitEnabled = false;
		ActivityBridge ab = new ActivityBridge((Activity) context);
		ab.startTouristLimit(callingPid, limitNotice, tip, name, rvTag);
		finish();
	}

	private void onLoginSuccess(UserParcelable user, ObraTixAuth auth) {
		// The progress dialog is dismissed even when user is null and nothing else runs.
		ProgressDialogUtils.dismissProgressDialog();
		if (user == null)
			return;
		// Auth is saved before reporting, so the stored session exists even if reporting fails.
		AuthStorage.save(user, auth);
		reportHelper = new CollectApi(context, user.uid_long + "");
		reportHelper.reportLogin(0, user.nickname, 0, "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", "0");
		params.put("result", "1");
		params.put("account", user.nickname);
		params.put("message", "");
		params.put("actionname", "login");
		params.put("postion", "onLoginSuccessWithUser UserParcelable , ObraTixAuth ");
		params.put(CollectApi.loginMethodKey, CollectApi.cacheLoginType);
		BaseSDKConnectManager.getInstance().reportCustomEvent(
				true, "Login_ReegActivity",
				"login", "", "1", params);
		// A coupon shows the real-name info and ends here.
		if (auth != null && auth.mCoupon != null) {
			showRealNameInfo(auth.mCoupon);
			return;
		}
	}

}
