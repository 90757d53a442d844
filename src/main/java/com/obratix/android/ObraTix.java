/*
 * Acts as the SDK's single entry point: initialize builds one instance, runs an init task through
 * ActivityBridge, then an agreement check that may open a web or tip screen and postpone
 * finishInit until a "cb_web" callback arrives. finishInit stores the Activity and exit listener
 * in static fields, and all later instance calls depend on them. Most account, payment and query
 * methods start a fresh thread, call an ActivityBridge method that returns a JSON string, and map
 * "result" 1 to onSuccess, other results to onFailed with error_code and error_msg, and empty or
 * unparsable JSON to onError 2001. Lifecycle and float helpers do nothing until the instance
 * exists, and they swallow every Throwable.
 */
package com.obratix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.activity.WikiGameTipActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.CreateRoleReporter;
import com.obratix.android.buvid.BuvidInitializer;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dc.DcCallback;
import com.obratix.android.dc.DcManager;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.helper.DeviceHelper;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.CacheFileUtils;
import com.obratix.android.utils.HttpDnsUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.udid.UdidInitializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only initialize constructs it, so at most one instance exists per process, and all listener
 * callbacks from the threaded methods arrive off the main thread.
 */
public class ObraTix implements IBSGameSdk {
	/**
	 * Null until initialize runs and never cleared here; the static lifecycle and float helpers
	 * test it before doing anything.
	 */
	private static ObraTix sInstance = null;
	/**
	 * Assigned only in finishInit, so it stays null while the agreement screens are still pending;
	 * every instance method builds its ActivityBridge from it.
	 */
	private static Activity mActivity;
	/**
	 * Guarded by sLock, so notifyExit runs at most once per process no matter how many times
	 * getFreeUrl is called.
	 */
	private static boolean sFreeUrlRequested = false;
	private static Object sLock = new Object();
	/**
	 * Tells the createRole loop to wait before an attempt; cleared at the start of each createRole
	 * call and set after every attempt.
	 */
	boolean mRetryPending;
	/**
	 * Static, set in finishInit and fired by the login flow when DC reporting completes or when
	 * login returns result -2.
	 */
	public static ExitCallbackListener mExitListener;
	/**
	 * Stored by setAccountListener.
	 */
	public AccountCallBackListener mAccountCallBack;

	/**
	 * Removes any "agreement_message" left from an earlier run, so appOnline has nothing to act on
	 * until the flow stores it again. Then loads the native library and sets up config.
	 * LoginManager.setup runs before SdkConfig.init because init reads name and version values
	 * from LoginManager.alertShown.
	 */
	@SuppressLint("NewApi")
	private ObraTix(Activity activity, String gamekey, String app_id, String merchant_id, String parentId){
        // Storage errors are ignored so a storage failure cannot stop construction.
        try{
            BuvidStorage.removeValue(activity, "agreement_message");
        } catch (Throwable th){
        }

		try {
			// Catching Throwable also absorbs UnsatisfiedLinkError, so the SDK still starts when
			// the library is missing.
			System.loadLibrary("bsutils");
		} catch (Throwable e) {
		}

		SdkConfig.appId=app_id;
		SdkUtils.setAppContext(activity);
		LoginManager.setup(activity);
		HttpDnsUtils.initHttpDns();
		// Reads the SDK name, version and flags from LoginManager.alertShown after
		// LoginManager.setup has run above.
		SdkConfig.init(activity, gamekey, app_id, merchant_id, parentId, LoginManager.alertShown.getSDK_NAME(), LoginManager.alertShown.getSDK_Version(), LoginManager.alertShown.isBiliSDK(), LoginManager.alertShown.getVersion());
	}

	/**
	 * Returns null until initialize has been called.
	 */
	public static ObraTix getInstance() {
		return sInstance;
	}

	/**
	 * Unlike the other float helpers, it does not need an instance, so it can run before
	 * initialize; any error is ignored.
	 */
	public static void initFloat(Context context){
		try {
			SdkUtils.invokeFloatSdk("register", context, context);
		} catch (Throwable e) {
		}
	}

	/**
	 * Returns at once, and completion is reported later through listener.onSuccess from
	 * finishInit, which can come only after the user acts on an agreement screen. A second call
	 * returns the existing instance, ignores every argument and never calls the new listener.
	 */
	public static ObraTix initialize(final boolean flag, final Activity activity,
                                       final String gamekey, final String app_id, final String merchant_id,
                                       final String parentId, final InitCallbackListener listener,
                                       final ExitCallbackListener exitListener){
		if(sInstance == null){
			// Resource ids are set up before the constructor and the init task run.
			ResourceIds.init(activity.getApplicationContext());
			sInstance = new ObraTix(activity, gamekey, app_id, merchant_id, parentId);
			// Runs only on the first call; later calls skip both construction and init.
			initConfig(flag, activity, gamekey, app_id, merchant_id, parentId, listener, exitListener);
		}
		return sInstance;
	}


	/**
	 * Chains the async init task into handleAgreement; a failed task goes straight to
	 * listener.onFailed and skips the agreement step.
	 */
	private static void initConfig(final boolean flag,
                                   final Activity activity, final String gamekey,
                                   final String app_id, final String merchant_id,
                                   final String parentId, final InitCallbackListener listener, final ExitCallbackListener exitListener) {
		new ActivityBridge(activity).runInitTask(new InitCallbackListener() {
			@Override
			public void onSuccess() {
				 handleAgreement(flag, activity, gamekey, app_id, merchant_id, parentId, listener, exitListener);
			}

			@Override
			public void onFailed() {
				listener.onFailed();
			}
		}, "initConfig");
	}

	/**
	 * Null before finishInit has run.
	 */
	public Activity getContext(){
		return mActivity;
	}

	/**
	 * Checks connectivity before calling the bridge; offline callers get a dialog and then onError
	 * 2002. On success the bundle holds the whole JSON text as a String under "result", unlike
	 * login, which stores the int 1 under that key.
	 */
	@Override
	public void register(final CallbackListener listener) {
		Thread threadNew = new Thread() {

			public void run() {
				if (LoginManager.sessionManager.isConnectingToInternet(mActivity)) {
					String mResultJson = new ActivityBridge(mActivity).register();
					// Null and the empty string are both treated as a failed call and reported as
					// onError 2001.
					if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
						try {
							JSONObject mResultObject = new JSONObject(mResultJson);

							// A missing or non-numeric "result" throws JSONException and so
							// becomes onError 2001 rather than onFailed.
							if (1 == mResultObject.getInt("result")) {


								Bundle mBundle = new Bundle();
								mBundle.putString("result", mResultJson);
								listener.onSuccess(mBundle);
							} else {


								// If error_code or error_msg is missing, the getters throw and the
								// caller gets onError 2001 instead of onFailed.
								listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
							}
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
							listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
						}
					} else {

						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {

					// The dialog reports onError 2002 when its button is pressed or it is
					// cancelled.
					showErrorDialog(listener);
				}
			}
		};
		threadNew.start();
	}


	/**
	 * Three outcomes: result 1 fills the session bundle and starts tracking, float and DC
	 * reporting; result -2 fires only the exit listener; any other value reports onFailed. A null
	 * or empty reply, or bad JSON, gives onError 2001.
	 */
	@Override
	public void login(final CallbackListener listener) {
		Thread threadNew = new Thread() {

			public void run() {
				String mResultJson = new ActivityBridge(mActivity).showNotice();

				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);
						int result = mResultObject.getInt("result");
						if (1 == result) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							// optString yields "" for absent fields, so a partial reply still
							// succeeds, with empty strings in the bundle.
							mBundle.putString("uid", mResultObject.optString("uid"));
							// Both "username" and "nickname" are filled from the reply's
							// "nickname" field.
							mBundle.putString("username", mResultObject.optString("nickname"));
							mBundle.putString("nickname", mResultObject.optString("nickname"));
							mBundle.putString("access_token", mResultObject.optString("access_token"));
							mBundle.putString("expire_times", mResultObject.optString("expire_times"));
							mBundle.putString("refresh_token", mResultObject.optString("refresh_token"));
							// A tracking failure is ignored so the login result still reaches the
							// listener.
							try {
								BaseSDKConnectManager.getInstance().trackLogin(mResultObject.optString("uid"));
							} catch (Throwable e) {
							}
							try {
								// Hands the new access token, app id and uid to the float module;
								// a failure here does not affect login.
								SdkUtils.invokeFloatSdk("init", mActivity, mActivity,
										mResultObject.optString("access_token"),
										SdkConfig.appId, mResultObject.optString("uid"));
							} catch (Throwable e) {
							}
                            // The callback runs later, when DC reporting completes. It reports
                            // sdk_offline, and if the disable-exit config is on it finishes the
                            // Activity and calls System.exit(0), which never returns, so
                            // mExitListener runs only when that flag is off.
                            reportDataParams(mActivity, mResultObject.optString("uid"), new DcCallback() {
								@Override
								public void onComplete() {
									reportEvent("sdk_offline");
									if (com.obratix.android.api.SdkConfig.getInstance().isDisableExitGame()) {
										mActivity.finish();
										System.exit(0);
									}
									if (mExitListener != null) {
										mExitListener.onExit();
									}
								}
							});
                            // Sent after the DC callback is registered but before the listener
                            // learns of the login.
                            reportEvent("sdk_online");

							listener.onSuccess(mBundle);

							try{
								// Records the uid in agreement storage after the success callback;
								// failures are ignored.
								BuvidStorage.addUidAgreement(mActivity, mResultObject.optString("uid"));
							} catch (Throwable th){

							}

						} else if(result == -2){
							if (mExitListener != null) {
                                reportEvent("sdk_offline");
								mExitListener.onExit();
							}
						} else {
							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}


	/**
	 * Reads SdkConfig.serverId at call time, so a login made before notifyZone sends whatever
	 * server id the config holds at that moment.
	 */
	private void reportDataParams(Activity activity, String uid, DcCallback callback) {
        DataParamsModel model = new DataParamsModel();
        model.setUid(uid);
        model.setServer_id(SdkConfig.serverId);
        model.setApp_id(SdkConfig.appId);
        model.setMerchant_id(SdkConfig.merchantId);
        DcManager.getInstance().initSdkWithCallback(activity, model, SdkConfig.dcInitParam, callback);
	}

	/**
	 * Starts the DC heartbeat only after initialize; errors are ignored.
	 */
	public void start(Activity activity){
		if (null != sInstance) {
			try {
				DcManager.getInstance().startHeartBeat(activity);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Replays a pending agreement prompt: stored "1" opens the tip activity, "2" the configured
	 * page with newUser=yes&type=1, and "3" the same page with newUser=no&type=0. Empty or other
	 * values open nothing. Errors in that part are swallowed so the active event and DC call still
	 * run.
	 */
	public static void appOnline(Activity activity){
        if (null != sInstance) {
            try {
                String agree = (String) BuvidStorage.getValue(activity, "agreement_message", "");
                if(!TextUtils.isEmpty(agree)){
                    if(TextUtils.equals("1", agree)){
						WikiGameTipActivity.goToWikiGameTipActivity(activity);
					} else if(TextUtils.equals("2", agree)){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=yes&type=1", "", 3);
					} else if(TextUtils.equals("3", agree)){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=no&type=0", "", 3);
					}
                }
            } catch (Throwable th) {
            }
            reportEvent("sdk_become_active");
			try {
				DcManager.getInstance().appOnline(activity);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Reports the background event before telling DC that the app went offline.
	 */
	public static void appOffline(Activity activity){
        if (null != sInstance) {
            reportEvent("sdk_enter_background");
			try {
				DcManager.getInstance().appOffline(activity);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Forwards only to DC; unlike appOffline it reports no custom event.
	 */
	public static void appDestroy(Activity activity){
		if (null != sInstance) {
			try {
				DcManager.getInstance().appDestroy(activity);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Reports sdk_offline before stopping DC, so the event is sent even if the stop call throws.
	 */
	public void stop(Activity activity){
		if (null != sInstance) {
            reportEvent("sdk_offline");
			try {
				DcManager.getInstance().stop(activity);
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Each float helper below runs only after initialize and passes a command name to
	 * SdkUtils.invokeFloatSdk, ignoring any error.
	 */
	public static void floatHide(Activity activity) {
		if (null != sInstance) {
			try {
				SdkUtils.invokeFloatSdk("hide", activity, activity);
			} catch (Throwable e) {
			}
		}
	}

	public static void floatShow(Activity activity) {
		if (null != sInstance) {
			try {
				SdkUtils.invokeFloatSdk("show", activity, activity);
			} catch (Throwable e) {
			}
		}
	}

	public static void floatDestroy(Activity activity) {
		if (null != sInstance) {
			try {
				SdkUtils.invokeFloatSdk("destroy", activity, activity);
			} catch (Throwable e) {
			}
		}
	}

    public static void floatLogout(Activity activity) {
        if (null != sInstance) {
            try {
                SdkUtils.invokeFloatSdk("logout", activity, activity);
            } catch (Throwable th) {
            }
        }
    }

	/**
	 * Passes the activity once, while the other float commands pass it twice.
	 */
	public static void floatVersion(Activity activity) {
		if (null != sInstance) {
			try {
				SdkUtils.invokeFloatSdk("version", activity);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * On result 1 it deletes the "init" agreement record, reports sdk_offline and returns a bundle
	 * with result 1 and an empty "tips". The agreement flow later checks whether an "init" record
	 * exists.
	 */
	@Override
	public void logout(final CallbackListener listener) {
		Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).logout();

				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);

						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							mBundle.putString("tips", "");

                            try{
								BuvidStorage.removeAgreement(mActivity, "init");
							} catch (Throwable th){

							}
							reportEvent("sdk_offline");
							listener.onSuccess(mBundle);
						} else {

							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {

					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}


	/**
	 * The start-of-pay report and click event run on the caller's thread before any check. Without
	 * a discount code the call fails at once on that thread with 8001 and a second report;
	 * otherwise prePay runs on a new thread. api_url is the order key in every callback.
	 */
	@Override
	public void pay(final long sid, final String zone_id, final String productid, final String desc, final int monetary,
			final int currency, final String api_url, final String extend,
			final String bz1, final String bz2, final String bz3, final String bz4,
			final OrderCallbackListener listener) {

		// The CollectApi is built with the session's server, merchant, app and channel ids from
		// SdkConfig plus the caller's sid.
		CollectApi collectApi = new CollectApi(mActivity, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId, String.valueOf(sid), "1", SdkConfig.sdkVersion, SdkConfig.channelId, "3");
		collectApi.reportPay(0, String.valueOf(monetary), zone_id, productid, String.valueOf(currency), "", api_url, extend, 9999, bz4, "startPay", "", "", "-9999", "");

		// Keys differ from the parameter names: zone_id is sent as "username", api_url as
		// "out_trade_no", extend as "subject" and productid as "role".
		Map<String, Object> map = new HashMap<>();
		map.put("result", "0");
		map.put("code", "9999");
		map.put("message", "startPay");
		map.put("total_fee", String.valueOf(monetary));
		map.put("username", zone_id);
		map.put("out_trade_no", api_url);
		map.put("subject", extend);
		map.put("role", productid);
		map.put("game_money", String.valueOf(currency));
		map.put("originMessage", "");
		map.put("code", "9999");
		map.put("originCode", "-9999");
		map.put("order_sign", "order_sign");
		BaseSDKConnectManager.getInstance().reportClickEvent(true, "", "pay_btn", "", "1", map);

		// Only notifyZone assigns discountsCode here, so a pay call made before a successful
		// notifyZone always ends with 8001.
		if(TextUtils.isEmpty(SdkConfig.discountsCode)){
			listener.onError(api_url ,new ObraTixError(8001, ErrorCodes.getMessage(8001)));

			collectApi.reportPay(0, String.valueOf(monetary), zone_id, productid, String.valueOf(currency), "", api_url, extend,
					8001, bz4, "not_notify_zone", "", "", "-9999", "");
			return;
		}

		Thread threadNew = new Thread() {
			public void run() {
				if (LoginManager.sessionManager.isConnectingToInternet(mActivity)) {
					String mResultJson = new ActivityBridge(mActivity).prePay(sid, zone_id, productid, desc, monetary, currency, api_url, extend, bz1, bz2, bz3, bz4, "");

					if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
						try {
							JSONObject mResultObject = new JSONObject(mResultJson);

							if (1 == mResultObject.getInt("result")) {//预支付成功
								// A success reply without bs_trade_no throws here and becomes
								// onError 2001.
								String bs_trade_no = mResultObject.getString("bs_trade_no");
								listener.onSuccess(api_url, bs_trade_no);

							} else {
								listener.onFailed(api_url, new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
							}
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
							listener.onError(api_url,new ObraTixError(2001, ErrorCodes.getMessage(2001)));
						}
					} else {
						listener.onError(api_url, new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {//无网络
					// Adapts the order listener to the CallbackListener the dialog expects, so the
					// 2002 error still carries api_url; the dialog never calls onSuccess.
					showErrorDialog( new CallbackListener() {
						@Override
						public void onSuccess(Bundle bundle) {
						}

						@Override
						public void onFailed(ObraTixError bSError) {
							listener.onFailed(api_url, bSError);
						}

						@Override
						public void onError(ObraTixError bSError) {
							listener.onError(api_url, bSError);
						}
					});
				}
			}
		};
		threadNew.start();
	}

	/**
	 * Product-id variant of pay: amount and currency are fixed at 0, productid is the order key in
	 * every callback, and the extra prePay fields are empty except the last, which carries
	 * productid. It also waits on the discount code and fails with 8001 until notifyZone has set
	 * one.
	 */
	public void payV2(final long sid, final String zone_id, final String overall_user_id, final String desc, final String productid,
					  final OrderCallbackListener listener) {

		CollectApi collectApi = new CollectApi(mActivity, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId, String.valueOf(sid), "1", SdkConfig.sdkVersion,SdkConfig.channelId, "3");
		collectApi.reportPay(0, String.valueOf(0), zone_id, overall_user_id, String.valueOf(0), "", "", "", 9999, "", "startPay", "", "", "-9999", productid);

		Map<String, Object> map = new HashMap<>();
		map.put("result", "0");
		map.put("code", "9999");
		map.put("message", "startPay");
		map.put("total_fee", String.valueOf(0));
		map.put("username", zone_id);
		map.put("role", overall_user_id);
		map.put("game_money", String.valueOf(0));
		map.put("originMessage", "");
		map.put("originCode", "-9999");
		map.put("productId", productid);
		// Sent as a custom "pay" event, whereas pay sends a click event named "pay_btn".
		BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);

		if(TextUtils.isEmpty(SdkConfig.discountsCode)){
			listener.onError(productid ,new ObraTixError(8001, ErrorCodes.getMessage(8001)));

			collectApi.reportPay(0, String.valueOf(0), zone_id, overall_user_id, String.valueOf(0), "", "", "",
					8001, "", "not_notify_zone", "", "", "-9999", productid);
			return;
		}

		Thread threadNew = new Thread() {
			public void run() {
				if (LoginManager.sessionManager.isConnectingToInternet(mActivity)) {
					// Passes overall_user_id where pay passes productid, and zeros for amount and
					// currency.
					String mResultJson = new ActivityBridge(mActivity).prePay(sid, zone_id, overall_user_id, desc, 0, 0, "", "", "", "", "", "", productid);

					if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
						try {
							JSONObject mResultObject = new JSONObject(mResultJson);

							if (1 == mResultObject.getInt("result")) {//预支付成功
								String bs_trade_no = mResultObject.getString("bs_trade_no");
								listener.onSuccess(productid, bs_trade_no);

							} else {
								listener.onFailed(productid, new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
							}
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
							listener.onError(productid,new ObraTixError(2001, ErrorCodes.getMessage(2001)));
						}
					} else {
						listener.onError(productid, new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {//无网络
					showErrorDialog( new CallbackListener() {
						@Override
						public void onSuccess(Bundle bundle) {
						}

						@Override
						public void onFailed(ObraTixError bSError) {
							listener.onFailed(productid, bSError);
						}

						@Override
						public void onError(ObraTixError bSError) {
							listener.onError(productid, bSError);
						}
					});
				}
			}
		};
		threadNew.start();
	}

	/**
	 * On result 1 it copies the boolean isRealNameAuth into the bundle.
	 */
	@Override
	public void isRealNameAuth(final CallbackListener listener) {
		Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).getAuthState();

				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);

						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							// getBoolean throws if the flag is missing or not a boolean, so such a
							// reply becomes onError 2001.
							mBundle.putBoolean("isRealNameAuth", mResultObject.getBoolean("isRealNameAuth"));

							listener.onSuccess(mBundle);
						} else {
							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}

    /**
     * Same pattern as isRealNameAuth, but copies the boolean "logined".
     */
    @Override
	public void isLogin(final CallbackListener listener) {
    	Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).checkLoginState();

				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);

						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result",1);
							mBundle.putBoolean("logined", mResultObject.getBoolean("logined"));

							listener.onSuccess(mBundle);

						} else {

							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}

    /**
     * Every user field uses optString, so a result-1 reply with missing fields yields empty
     * strings rather than an error.
     */
    @Override
	public void getUserInfo(final CallbackListener listener) {
    	Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).getUserInfo();

				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);

						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result",1);
							mBundle.putString("uid", mResultObject.optString("uid"));
			        		mBundle.putString("username", mResultObject.optString("username"));
			        		mBundle.putString("access_token", mResultObject.optString("access_token"));
			        		mBundle.putString("expire_times", mResultObject.optString("expire_times"));
			        		mBundle.putString("refresh_token", mResultObject.optString("refresh_token"));
							mBundle.putString("last_login_time", mResultObject.optString("last_login_time"));
							mBundle.putString("s_avatar", mResultObject.optString("s_avatar"));
							mBundle.putString("avatar", mResultObject.optString("avatar"));

							listener.onSuccess(mBundle);
						} else {
							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}


	/**
	 * Runs on a new thread and never calls back to the caller. A regular login takes priority over
	 * a tourist one; with neither, nothing is stored and pay keeps failing with 8001. The zone,
	 * app id and discount code are written to SdkConfig before the server call, so they stay set
	 * even if AccountApi.notifyZone throws.
	 */
	public void notifyZone(final String zoneid, final String zonename, final String app_id, final String discounts_code){
		new Thread(){
			@Override
			public void run() {

				try{
					boolean touristLogin = LoginManager.sessionManager.checkIsTouristLogined(mActivity);
					boolean isLogined = LoginManager.sessionManager.checkIsLogined(mActivity);
					if(isLogined){
						SdkConfig.serverId = zoneid;
						SdkConfig.zoneName = zonename;
						SdkConfig.discountsCode = discounts_code;
						SdkConfig.notifyAppId = app_id;
						UserParcelable loginedUser = new UserStore(mActivity).getUser();
						AccountApi.notifyZone(mActivity, String.valueOf(loginedUser.uid_long), loginedUser.access_token, zoneid, zonename, app_id, discounts_code);
					} else if(touristLogin){
						SdkConfig.serverId = zoneid;
						SdkConfig.zoneName = zonename;
						SdkConfig.discountsCode = discounts_code;
						SdkConfig.notifyAppId = app_id;
						TouristUserParceable loginedUser = new TouristUserStore(mActivity).getTourist();
						AccountApi.notifyZone(mActivity, String.valueOf(loginedUser.uid_long), loginedUser.access_token, zoneid, zonename, app_id, discounts_code);
					}
				} catch (ObraTixExceptionCode e){
					LogUtils.printExceptionStackTrace(e);
				}
			}
		}.start();
	}

    /**
     * Reads from LoginManager.alertShown, which the constructor's LoginManager.setup prepared.
     */
    public String sdkVersion(){
    	return LoginManager.alertShown.getSDK_Version();
    }

	/**
	 * Callers are worker threads, so the dialog is built on the Activity's main looper. Either the
	 * button or a cancel reports onError 2002, and a dismissal through the button does not also
	 * fire the cancel listener. mActivity must be set, or getMainLooper fails.
	 */
	protected void showErrorDialog(final CallbackListener listener) {
		Runnable runnable = new Runnable() {
			public void run() {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
					mBuilder.setTitle("");
					mBuilder.setMessage("");
					mBuilder.setPositiveButton("", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							listener.onError(new ObraTixError(2002, ErrorCodes.getMessage(2002)));
						}
					});
					mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							listener.onError(new ObraTixError(2002, ErrorCodes.getMessage(2002)));
						}
					});
					mBuilder.show();

			}
		};
		Handler mHandler = new Handler(mActivity.getMainLooper());
		mHandler.post(runnable);
	}

	/**
	 * Calls listener.onExit only when the reply's result is 0. Any other value, an empty reply or
	 * a parse error ends silently with no callback, and the broad catch also swallows exceptions
	 * thrown by onExit.
	 */
	@Override
	public void exit(final ExitCallbackListener listener) {

		Thread threadNew = new Thread() {
			@Override
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).exitGame();

				if (!TextUtils.isEmpty(mResultJson)) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);

						if (0 == mResultObject.getInt("result")) {
							listener.onExit();
						}
					} catch (Exception e) {
						LogUtils.printExceptionStackTrace(e);
					}
				}
			}
		};
		threadNew.start();
	}

	/**
	 * Replaces any earlier listener.
	 */
	@Override
	public void setAccountListener(AccountCallBackListener listener) {
		this.mAccountCallBack = listener;
	}

	/**
	 * Makes up to three attempts on one thread, waiting 5 seconds before the second and third.
	 * Example: attempt 1 fails at 0 s, attempt 2 runs near 5 s, attempt 3 near 10 s, then
	 * CreateRoleReporter takes over. Each attempt, successful or not, sends a report. With no
	 * regular or tourist login it returns without reporting.
	 */
	@Override
	public void createRole(final String zone_name, final String role_name) {
		// Cleared so the first attempt of this call runs without waiting.
		mRetryPending = false;
		Thread threadNew = new Thread() {
			public void run() {
				UserParcelable loginedUser = null;
				TouristUserParceable mTouristUserParceable = null;
				boolean touristLogin = false;
				boolean isLogined = false;
				boolean allowContinue = false;
				for (int i = 0; i < 3; i++) {
					// an earlier attempt already succeeded
					if (allowContinue) {
						return;
					}
					if (mRetryPending) {
						try {
							// An interrupted sleep is only logged and the attempt goes ahead.
							Thread.sleep(5000);
						} catch (Throwable e) {
							LogUtils.printThrowableStackTrace(e);
						}
					}

					String finalResult = "";

					try {
						touristLogin = LoginManager.sessionManager.checkIsTouristLogined(mActivity);
						isLogined = LoginManager.sessionManager.checkIsLogined(mActivity);

						// A regular login is checked first; the tourist store is read only when
						// there is no regular login.
						if (isLogined) {
							loginedUser = new UserStore(mActivity).getUser();
							AccountApi.createRole(mActivity, zone_name, role_name);
						} else {
							if (!touristLogin) {
								// With no login of either kind the thread ends at once: no report,
								// no retry, no fallback reporter.
								return;
							}
							mTouristUserParceable = new TouristUserStore(mActivity).getTourist();
							AccountApi.createRole(mActivity, zone_name, role_name);
						}
						// Writes the marker only after AccountApi.createRole returns without
						// throwing.
						CacheFileUtils.writeCache(mActivity, "collectApi_create_role", "create_role");

						finalResult = "";
						allowContinue = true;
					} catch(ObraTixExceptionCode| HttpException|IOException e) {
						LogUtils.printExceptionStackTrace(e);
					}

					// Reports on every attempt, so three failed attempts produce three reports,
					// each with an empty result.
					if(isLogined){
						CollectApi collectApi = new CollectApi(mActivity, null != loginedUser ? loginedUser.uid_long + "" : "");
						collectApi.reportCreateRole(zone_name, role_name, finalResult);

						Map<String, Object> map = new HashMap<>();
						map.put("result", finalResult);
						// zone_name is sent under "role_name" and role_name under "role_id".
						map.put("role_name", zone_name);
						map.put("role_id", role_name);
						BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "create_role", "", "1", map);

					} else if(touristLogin){
						CollectApi collectApi = new CollectApi(mActivity, null != mTouristUserParceable ? mTouristUserParceable.uid_long + "" : "");
						collectApi.reportCreateRole(zone_name, role_name, finalResult);

						Map<String, Object> map = new HashMap<>();
						map.put("result", finalResult);
						map.put("role_name", zone_name);
						map.put("role_id", role_name);
						BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "create_role", "", "1", map);
					}

					// Set after every attempt so the next iteration sleeps first.
					mRetryPending = true;
				}

				// Runs only when all three attempts failed; a success on the third attempt leaves
				// the loop with allowContinue true and skips this.
				if (!allowContinue && null != mActivity) {
					String bs_uid = "";
					if(isLogined){
						bs_uid = null != loginedUser ? loginedUser.uid_long + "" : "";
					} else if(touristLogin){
						bs_uid = null != mTouristUserParceable ? mTouristUserParceable.uid_long + "" : "";
					}

					CreateRoleReporter createRoleReporter = new CreateRoleReporter(mActivity, zone_name, role_name, bs_uid);
					createRoleReporter.start();
				}
			}
		};
		threadNew.start();

	}

	/**
	 * Returns the configured device id unless it is empty or the literal "|||", in which case it
	 * uses the stored buvid. Any Throwable gives "".
	 */
	public static String getSdkDeviceId(Activity activity) {
		try {
			if (TextUtils.isEmpty(SdkConfig.sdkDeviceId) || TextUtils.equals(SdkConfig.sdkDeviceId, "|||")){
				return BuvidStorage.loadBuvid(activity).buvid;
			} else {
				return SdkConfig.sdkDeviceId;
			}
		} catch (Throwable th){

		}
		return "";
	}


	public static String getSdkType() {
		return SdkConfig.sdkType;
	}

	/**
	 * Reads distributor.txt from the app's assets and defaults to "1" when the result is empty.
	 */
	public static String getChannelId(Activity activity) {
		String s = SdkConfig.readAssetFile(activity, "distributor.txt");
		if (TextUtils.isEmpty(s)) {
			s = "1";
		}
		return s;
	}

	/**
	 * Uses the Activity it is given, not mActivity. The reply counts as success whenever it has a
	 * "result" key: the bundle carries optInt("result"), which is 0 when that value is not a
	 * number, and target_url. Without "result" it reports onFailed; bad JSON gives onError 2001
	 * without logging.
	 */
	public static void getFreeUrl(final Activity activity, final String accessToken, final String freeCarrierKey, final String phoneCarrier,final CallbackListener listener){
		Thread threadNew = new Thread(new Runnable() {

			@Override
			public void run() {
				ActivityBridge bridge = new ActivityBridge(activity);
				// The flag is set inside the lock after notifyExit returns, so a second concurrent
				// caller waits and then skips notifyExit.
				synchronized (sLock) {
					if (!sFreeUrlRequested) {
						bridge.notifyExit();
						sFreeUrlRequested = true;
					}
				}
				String resultJson = bridge.freeFlow(accessToken, freeCarrierKey, phoneCarrier);
 				if (TextUtils.isEmpty(resultJson)) {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				} else {
					try {
						JSONObject resultObject = new JSONObject(resultJson);
						if (resultObject.has("result")) {
							Bundle bundle = new Bundle();
							bundle.putInt("result", resultObject.optInt("result"));
							bundle.putString("target_url", resultObject.optString("target_url"));
							listener.onSuccess(bundle);
						} else {

							listener.onFailed(new ObraTixError(resultObject.getInt("error_code"), resultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				}
			}
		});
		threadNew.start();
	}

	/**
	 * Sends an event with an empty parameter map; failures are swallowed so event reporting never
	 * breaks the calling flow.
	 */
	private static void reportEvent(final String eventName) {
        try {
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", eventName, "", "1", new HashMap<String, Object>());
        } catch (Throwable th){

        }
    }

    /**
     * Prefers a tourist session that has a token and is marked logged in, then a regular user with
     * a token, and returns "" otherwise or on any error. It runs inside the agreement flow before
     * finishInit, so it initialises LoginManager itself.
     */
    private static String resolveUid(Activity activity) {
        try {
            LoginManager.init(activity);
            TouristUserParceable mTouristUserParceable = new TouristUserStore(activity).getTourist();
            if (null != mTouristUserParceable && !TextUtils.isEmpty(mTouristUserParceable.access_token)
                    && !TextUtils.isEmpty(mTouristUserParceable.uid_long + "") && mTouristUserParceable.is_login) {
                return mTouristUserParceable.uid_long + "";
            }
            UserParcelable userParcelable = new UserStore(activity).getUser();
            if (null == userParcelable || TextUtils.isEmpty(userParcelable.access_token) || TextUtils.isEmpty(userParcelable.uid_long + "")) {
                return "";
            }
            return userParcelable.uid_long + "";
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Registers the "cb_web" handler first, then decides whether an agreement or tip screen is
     * needed. When a screen opens, the method returns without finishing init, and finishInit runs
     * later from the callback. If no screen is needed, init finishes at once. The handler stays
     * registered even when no screen opens.
     */
    private static void handleAgreement(final boolean flag, final Activity activity, final String gamekey,
										final String app_id, final String merchant_id, final String subgame_id, final InitCallbackListener listener,
										final ExitCallbackListener exitListener) {
        SdkCore.getInstance().addCallback("cb_web", new SdkCore.CallbackWithPayload() {
            @Override
            public void onCallback(Bundle payload) {
                try{
                    if(null != payload){
                        // Reads three payload keys: the page type, the state and a tag; each
                        // branch below is skipped when its key is empty.
                        String type = payload.getString("type_js");
                        String state = payload.getString("state");
                        String tag = payload.getString("bundle_value");
                        if(!TextUtils.isEmpty(state)){
                            // State "0" clears both stored values, reports sdk_offline and calls
                            // the exit listener without finishInit, so the init listener never
                            // gets onSuccess.
                            if(TextUtils.equals(state, "0")){
                                try{
                                    BuvidStorage.removeValue(activity, "agreement_message");
                                    BuvidStorage.removeValue(activity, "initial_agreement_tag");
                                } catch (Throwable th){
                                }
                                reportEvent("sdk_offline");
								exitListener.onExit();
                                return;
                            } else if(TextUtils.equals(state, "1")){
                                try{
                                    BuvidStorage.setInitialAgreementTag(activity);
                                    BuvidStorage.removeValue(activity, "agreement_message");
                                } catch (Throwable th){
                                }

								String uid = resolveUid(activity);

                                // Types "0" and "2" save the same records; any other type saves
                                // nothing.
                                if(TextUtils.equals(type, "0")){
                                    // With a uid, the version is saved under both the uid and
                                    // "init"; without one, only under "init".
                                    if (!TextUtils.isEmpty(uid)) {
                                        BuvidStorage.saveAgreementV1(activity, uid , com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());
                                        BuvidStorage.saveAgreementV1(activity, "init", com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());
                                    }else {
                                        BuvidStorage.saveAgreementV1(activity, "init", com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());
                                    }
                                } else if(TextUtils.equals(type, "2")){
									if (!TextUtils.isEmpty(uid)) {
										BuvidStorage.saveAgreementV1(activity, uid , com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());
										BuvidStorage.saveAgreementV1(activity, "init", com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());
									}else {
										BuvidStorage.saveAgreementV1(activity, "init", com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());
									}
								}
                            }
                        }
                        if(!TextUtils.isEmpty(tag)){
                            // Tag "1" sets both the initial and the wiki tags; tag "0" removes the
                            // initial tag and exits without finishing init.
                            if(TextUtils.equals(tag, "1")){
                                BuvidStorage.setInitialAgreementTag(activity);
                                BuvidStorage.setWikiAgreementTag(activity);
                            }else if(TextUtils.equals(tag, "0")){
                                BuvidStorage.removeValue(activity, "initial_agreement_tag");
								reportEvent("sdk_offline");
								exitListener.onExit();
								return;
							}
                        }
                    }
                } catch (Throwable th){

                }
                // Reached after state "1", after tag "1", after an empty or unknown payload, or
                // after an error.
                finishInit(flag, activity, gamekey, app_id, merchant_id, subgame_id, listener, exitListener);
            }
        });
        // In cooperation mode with joint agreement on, the tip activity opens when the initial tag
        // or the buvid is missing, and init waits for the callback.
        if (com.obratix.android.api.SdkConfig.getInstance().isCooperationModeOn() &&  com.obratix.android.api.SdkConfig.getInstance().isJointAgreementOn()){//wiki_game 可提示
            if (!BuvidStorage.hasInitialAgreementTag(activity)){
                WikiGameTipActivity.goToWikiGameTipActivity(activity);
                return;
            } else if(!com.obratix.android.api.SdkConfig.getInstance().hasBuvid(activity)){
                WikiGameTipActivity.goToWikiGameTipActivity(activity);
                return;
            }
        }
        // In agreement mode, a missing initial tag always shows the newUser=yes page. Otherwise
        // the stored per-uid and "init" records choose between the yes page, the no page and
        // finishing at once.
        if (com.obratix.android.api.SdkConfig.getInstance().isAgreementModeOn() &&  com.obratix.android.api.SdkConfig.getInstance().isCooperationModeZero()){
			if (!BuvidStorage.hasInitialAgreementTag(activity)){
				WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=yes&type=1", "", 3);
				return;
			} else {
				String uid = resolveUid(activity);

				if (!TextUtils.isEmpty(uid)) {
					// Checked in order: no record for this uid but another agreement stored leads
					// to the yes page; a record with a matching version leads to the no page.
					if(!com.obratix.android.api.SdkConfig.getInstance().hasStoredValue(activity, uid) && BuvidStorage.hasOtherAgreement(activity, uid)){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=yes&type=1", "", 3);
						return;
					} else if(com.obratix.android.api.SdkConfig.getInstance().hasStoredValue(activity, uid) && com.obratix.android.api.SdkConfig.getInstance().isVersionMatch(activity, uid)){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=no&type=0", "", 3);
						return;
					} else if(!com.obratix.android.api.SdkConfig.getInstance().hasStoredValue(activity, uid) && BuvidStorage.isSingleAgreement(activity)){
						BuvidStorage.saveAgreementV1(activity, uid , com.obratix.android.api.SdkConfig.getInstance().getAgreementVersion());

						if(BuvidStorage.hasOtherUidV11(activity, uid)){
							WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=yes&type=1", "", 3);
							return;
						}
					}else if(!com.obratix.android.api.SdkConfig.getInstance().hasStoredValue(activity, "init")){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=yes&type=1", "", 3);
						return;
					}
				} else {
					// Without a uid only the "init" record decides: none leads to the yes page, a
					// matching version to the no page, anything else finishes init.
					if(!com.obratix.android.api.SdkConfig.getInstance().hasStoredValue(activity, "init")){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=yes&type=1", "", 3);
						return;
					} else if(com.obratix.android.api.SdkConfig.getInstance().isVersionMatch(activity, "init")){
						WebActivity.goWebActivity(activity, com.obratix.android.api.SdkConfig.getInstance().getBiliSdkyhxyUrl()  + "?newUser=no&type=0", "", 3);
						return;
					}
				}
			}
		}
        finishInit(flag, activity, gamekey, app_id, merchant_id, subgame_id, listener, exitListener);
    }

    /**
     * Order matters: the login, buvid and udid stores are set up first, then the static Activity
     * and exit listener, then a config refresh, so tracking reads fresh SdkConfig values and a
     * loaded buvid. Device info needs mActivity, so it must follow that assignment. A null
     * listener is allowed.
     */
    private static void finishInit(final boolean flag, final Activity activity, final String gamekey,
                                   final String app_id, final String merchant_id, final String subgame_id,
                                   final InitCallbackListener listener, final ExitCallbackListener exitListener) {
        LoginManager.init(activity);
        BuvidInitializer.init(activity);
        UdidInitializer.init(activity);
        // From here on the instance methods have an Activity; calls made earlier would build their
        // bridge from null.
        mActivity = activity;
        mExitListener = exitListener;

        // Refreshed before the tracking setup below reads its SdkConfig fields.
        SdkConfig.refresh();
        // Any Exception during tracking setup is ignored so init still completes.
        try {
            boolean trackConfig = BaseSDKConnectManager.getInstance().getTrackConfig(activity);//获取原生track开关
            boolean validationConfig = BaseSDKConnectManager.getInstance().getFingerprintConfig(activity);//获取指纹开关
			BaseSDKConnectManager.getInstance().initTrack(trackConfig, activity.getApplication(), "1", BuvidStorage.loadBuvid(activity).buvid, app_id, SdkConfig.sdkDeviceId, SdkConfig.serverId, SdkConfig.channelId, merchant_id, SdkConfig.sdkType, SdkConfig.trackExtra, validationConfig);
        } catch (Exception e) {

        }

        new ActivityBridge(mActivity).initDeviceInfo();
        DeviceHelper.init(activity);

        // The one place init success is reported; the exit paths in handleAgreement never reach
        // it.
        if (null != listener) listener.onSuccess();
    }

	/**
	 * Sends the action and params on a new thread with an empty uid; any Throwable is logged and
	 * not passed back.
	 */
	public void reportLog(final String action, final Map<String, Object> params){
		Thread threadNew = new Thread() {

			public void run() {
				try {
					CollectApi collectApi = new CollectApi(mActivity,"");
					collectApi.reportPublic(action, params);
				} catch (Throwable th){
					LogUtils.printThrowableStackTrace(th);
				}
			}
		};
		threadNew.start();
	}

    /**
     * Counts the reply as success whenever it has a "result" key, whatever its value, and passes
     * that value on as a String; otherwise error_code and error_msg go to onFailed.
     */
    public void getOrderResume(final String source_trade_no, final String bs_trade_no, final CallbackListener listener) {
        Thread threadNew = new Thread() {
            public void run() {
                String mResultJson = new ActivityBridge(mActivity).fetchSignedResult(mActivity, source_trade_no, bs_trade_no);
                if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
                    try {
                        JSONObject mResultObject = new JSONObject(mResultJson);
                        if (mResultObject.has("result")) {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("result", mResultObject.optString("result"));
							listener.onSuccess(mBundle);
                        } else {
                            listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
                    }
                } else {
                    listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
                }
            }

        };
        threadNew.start();
    }

	/**
	 * Passes 1 to showAgreement; showAgreementWithPrivacy passes 2 and is otherwise the same.
	 */
	public void showAgreementWithLicence(final CallbackListener listener) {
		Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).showAgreement(1);
				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);
						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							listener.onSuccess(mBundle);
						} else {
							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}

	public void showAgreementWithPrivacy(final CallbackListener listener) {
		Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).showAgreement(2);
				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);
						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							listener.onSuccess(mBundle);
						} else {
							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}

	/**
	 * On result 1 it copies every captcha field with optString, so missing ones arrive as empty
	 * strings.
	 */
	public void showGeetestView(final CallbackListener listener) {
		Thread threadNew = new Thread() {
			public void run() {
				String mResultJson = new ActivityBridge(mActivity).showCaptcha(1);
				if (mResultJson != null && !mResultJson.equalsIgnoreCase("")) {
					try {
						JSONObject mResultObject = new JSONObject(mResultJson);
						if (1 == mResultObject.getInt("result")) {
							Bundle mBundle = new Bundle();
							mBundle.putInt("result", 1);
							mBundle.putString("captcha_type", mResultObject.optString("captcha_type"));
							mBundle.putString("image_token", mResultObject.optString("image_token"));
							mBundle.putString("captcha_code", mResultObject.optString("captcha_code"));
							mBundle.putString("challenge", mResultObject.optString("challenge"));
							mBundle.putString("validate", mResultObject.optString("validate"));
							mBundle.putString("seccode", mResultObject.optString("seccode"));
							mBundle.putString("gt_user_id", mResultObject.optString("gt_user_id"));
							mBundle.putString("captcha_json", mResultObject.optString("captcha_json"));
							listener.onSuccess(mBundle);
						} else {
							listener.onFailed(new ObraTixError(mResultObject.getInt("error_code"), mResultObject.getString("error_msg")));
						}
					} catch (JSONException e) {
						LogUtils.printExceptionStackTrace(e);
						listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
					}
				} else {
					listener.onError(new ObraTixError(2001, ErrorCodes.getMessage(2001)));
				}
			}
		};
		threadNew.start();
	}
}
