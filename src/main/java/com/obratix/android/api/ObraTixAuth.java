/*
 * Turns the JSON text returned by login, token, profile, order, coupon, notice, captcha and other
 * account calls into Java values, and doubles as a Parcelable holder for the signed-in account's
 * state. Every method that takes response text first passes it through checkIsJSONObject, and most
 * then through checkJSONResponse, so empty, non-object or non-zero-code replies become
 * ObraTixExceptionCode, and malformed JSON is usually wrapped into that same exception type.
 * Instance parsers write into this object's public fields, while static parsers return new values.
 * The merge methods build or fill an instance from another instance or from cached user records.
 * Expiry values go through parseExpires, and four parsers compare a server-sent signature with a
 * locally computed one.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.CountryCode;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.FlowResult;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ObraTixAuth implements Parcelable {
	public String mMid;
	public String need_captch; // 是否需要验证码
	public String mAccessKey;
	/**
	 * Estimated expiry from parseExpires, placed two thirds of the way from the current server
	 * time to the server's expires value; mLongExpires keeps the raw server value.
	 */
	public String mExpires;
	public String mLongExpires;
	public String mUName;
	public String mAvatar;
	public String mBig_Avatar;
	/**
	 * False after a login, tourist login or renew reply with code 500001, or a profile reply whose
	 * is_bind is not 1; parseActivateResponse sets it back to true.
	 */
	public boolean mActivate;
	public RsaAuthInfo mRsa;
	public Coupon mCoupon;
	public Notice mNotice;
	public int realname_verified = 0;
	/**
	 * -1 means no reply has supplied h5_paid_download yet, because optInt falls back to -1 when
	 * the key is absent.
	 */
	public int h5_paid_download = -1;
	/**
	 * Holds the outcome of the signature check: -1 means no h5_paid_download_sign was sent, 1
	 * means the locally computed signature equals it, and 0 means it differs.
	 */
	public int h5_paid_download_sameSign = -1;
	public int tour_limit_status;
	public String tour_limit_message;
	public String remind_status;
	public String auth_name;

	/**
	 * Set only by parseLoginResponse.
	 */
	public String open_id;
	/**
	 * Filled only by parseThridConfigResponse, together with redirect_url.
	 */
	public String apple_web_client_id;
	public String redirect_url;

	/**
	 * Kept as text. mergeMyInfo copies it only when the other instance holds a non-empty value.
	 */
	public String user_limit_status;
	public String limit_alert_message;

	/**
	 * Returns normally only when the reply is a JSON object whose code is 0; every other reply
	 * ends in ObraTixExceptionCode.
	 */
	public static void parseVoidResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Returns captcha_key from a successful reply, or an empty string when the key is absent.
	 */
	public static String parseSmsSendResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			String captcha_key = json.optString("captcha_key", "");

			return captcha_key;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Never returns false: a failing reply throws instead, so the true result only marks success.
	 */
	public static boolean parseBooleanResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);

			return true;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Skips checkJSONResponse, so the status field is returned whatever the code says; it defaults
	 * to 1 when absent.
	 */
	public static int parseVerifyOrderResponse(String result) throws ObraTixExceptionCode, HttpException {
		try {
			JSONObject json = checkIsJSONObject(result);
			int status = json.optInt("paypal_status", 1);
			return status;

		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Does not use checkJSONResponse, because that would reject code 500001, which is accepted
	 * here as a valid login for an account that is not yet activated.
	 */
	public void parseLoginResponse(String result, Context context) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			int code = json.optInt("code", -11);
			String backup_server = null;
			// Code -500 is reported with the backup_server value attached to the exception;
			// optString with a null fallback yields null when the key is missing.
			if (code == -500) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				backup_server = json.optString(BACKUOSERVER,null);
				throw new ObraTixExceptionCode(code, server_message, message, json, backup_server);
			} else if (code == 0 || code == 500001) {
				open_id = json.optString("openId");
				need_captch = json.optString("need_captch");
				mMid = json.optString("uid");
				mAccessKey = json.optString("access_key");
				// parseExpires also overwrites mLongExpires as a side effect, so both expiry
				// fields change together.
				mExpires = parseExpires(json, context);
				String h5_paid_download_timestamp = json.optString("timestamp", "");
				String h5_paid_download_requestID = json.optString("requestId", "");
				h5_paid_download = json.optInt("h5_paid_download", -1);
				// Reset before the check so that a value from an earlier reply never survives a
				// reply that carries no signature.
				h5_paid_download_sameSign = -1;
				String h5_paid_download_sign =  json.optString("h5_paid_download_sign", "");
				// The four values requestId, uid, timestamp and h5_paid_download are signed with
				// SignUtils.signParams. For example, a reply with h5_paid_download 1 and a
				// matching sign sets sameSign to 1, and a reply with the same fields but a
				// different sign sets it to 0.
				if (!TextUtils.isEmpty(h5_paid_download_sign)) {
					HashMap<String, String> paramsForSameH5PaidDownloadSign = new HashMap<String, String>();
					paramsForSameH5PaidDownloadSign.put("requestId", h5_paid_download_requestID);
					paramsForSameH5PaidDownloadSign.put("uid", mMid);
					paramsForSameH5PaidDownloadSign.put("timestamp", h5_paid_download_timestamp);
					paramsForSameH5PaidDownloadSign.put("h5_paid_download", String.valueOf(h5_paid_download));
					String sameSign = SignUtils.signParams(paramsForSameH5PaidDownloadSign);
					// TextUtils.equals accepts nulls, so a null result from signParams counts as a
					// mismatch (0) instead of throwing.
					h5_paid_download_sameSign = TextUtils.equals(h5_paid_download_sign,sameSign )?1:0;
				}
				mActivate = code == 500001 ? false : true;
			} else {
				// Any code other than -500, 0 or 500001 ends here, and no fields have been changed
				// yet.
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Success depends only on a non-empty rsa_key; the code is read just to build the exception,
	 * and -662 is used when the reply has no code.
	 */
	public void parseLoginRSATimeOut(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			String mRSAJson = json.optString("rsa_key");
			if (TextUtils.isEmpty(mRSAJson)) {
				int code = json.optInt("code", -662);
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
			RsaAuthInfo rsaAuthInfo = new RsaAuthInfo();
			// Removes the PEM header and footer and trims the result, so "-----BEGIN PUBLIC
			// KEY-----\n<body>\n-----END PUBLIC KEY-----" becomes "<body>". Line breaks inside the
			// body are kept.
			mRSAJson = mRSAJson.replace("-----BEGIN PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.replace("-----END PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.trim();
			rsaAuthInfo.publicKey = mRSAJson;
			rsaAuthInfo.hash = json.optString("hash");
			// optInt returns 0 when timestamp is absent or not numeric.
			rsaAuthInfo.timestamp = json.optInt("timestamp");
			this.mRsa = rsaAuthInfo;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * 登录失败时读取返回的need_captch字段
	 */
	public String parseLoginFail(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			String need_captch = json.optString("need_captch");
			return need_captch;

		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}
	/**
	 * 读取返回的limit_alert_message字段
	 */
	public String parseLoginMinorMessage(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			String limit_alert_message = json.optString("limit_alert_message");
			return limit_alert_message;

		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}
	/**
	 * 读取返回的limit_alert_status字段
	 */
	public String parseLoginMinorstatus(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			String limit_alert_status = json.optString("limit_alert_status");
			return limit_alert_status;

		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Unlike parseLoginResponse, this method assigns mMid, mAccessKey and mExpires before it
	 * checks the code, so a reply with an error code still replaces them (and may trigger the
	 * parseExpires report) before the exception is thrown.
	 */
	public void parseTouristLoginResponse(String result, Context context) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			mMid = json.optString("uid");
			mAccessKey = json.optString("access_key");
			mExpires = parseExpires(json, context);
			int code = json.optInt("code", -11);
			if (code == 0 || code == 500001) {
				mActivate = code == 500001 ? false : true;
			} else {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Reads the server's expires and returns an earlier estimate: expire = (expires - now) * 2 / 3
	 * + now, using long integer arithmetic. For example, now 1000 and expires 4000 give 3000*2/3 +
	 * 1000 = 3000.
	 */
	public String parseExpires(JSONObject json, Context context) {
		long localTime = SdkConfig.getServerTime();
		// Fallback when the reply has no expires: 30 days written in milliseconds (2,592,000,000)
		// after the server time. Through the formula this becomes now + 1,728,000,000, or 20 days.
		long eTime = 30 * 24 * 60 * 60 * 1000L + localTime;
		String expires = json.optString("expires", String.valueOf(eTime));
		// Long.parseLong throws NumberFormatException for non-numeric text; that is not a
		// JSONException, so the callers' catch blocks let it through.
		long expire = (Long.parseLong(expires) - localTime) * 2 / 3 + localTime; //estimate the correct expires
		mLongExpires = expires;
		// A negative result needs 2*expires + now < 0, which means the server expires is below
		// -now/2. The value is then reported twice, through CollectApi and through
		// BaseSDKConnectManager, but it is still returned unchanged.
		if (expire < 0) {
			new CollectApi(context).reportCheck("1", System.currentTimeMillis() + "", expires, "", "expires_91001");
			Map<String, String> params = new HashMap<String, String>();
			params.put("result", "1");
			params.put("local_check", System.currentTimeMillis() + "");
			params.put("server_check", expires);
			params.put("method", "");
			params.put("content", "expires_91001");
			BaseSDKConnectManager.getInstance().reportCustomEvent(true, "PaymentActivity", "check", "", "1", params);
		}
		return String.valueOf(expire);
	}

	public void parseRSAResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			int code = json.optInt("code", -11);
			String backup_server = null;
			// Code -500 carries backup_server. Any other non-zero code is rejected by
			// checkJSONResponse, so after this branch code is always 0.
			if (code == -500) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				backup_server = json.optString(BACKUOSERVER,null);
				throw new ObraTixExceptionCode(code, server_message, message, json, backup_server);
			} else {
				checkJSONResponse(json);
			}
			String mRSAJson = json.optString("rsa_key");
			// Because the code check has already passed, a missing rsa_key is reported with code
			// 0.
			if (TextUtils.isEmpty(mRSAJson)) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
			RsaAuthInfo rsaAuthInfo = new RsaAuthInfo();
			mRSAJson = mRSAJson.replace("-----BEGIN PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.replace("-----END PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.trim();
			rsaAuthInfo.publicKey = mRSAJson;
			rsaAuthInfo.hash = json.optString("hash");
			rsaAuthInfo.timestamp = json.optInt("timestamp");
			this.mRsa = rsaAuthInfo;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseMyInfoResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			int code = json.optInt("code", -11);
			String backup_server = null;
			// Same -500 handling as the login and RSA parsers; every other non-zero code is
			// rejected by checkJSONResponse.
			if (code == -500) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				backup_server = json.optString(BACKUOSERVER,null);
				throw new ObraTixExceptionCode(code, server_message, message, json, backup_server);
			} else {
				checkJSONResponse(json);
			}
			this.mMid = json.optString("uid");
			// Falls back to the uid just stored in mMid when uname is absent.
			this.mUName = json.optString("uname", mMid);
			this.mAvatar = json.optString("face");
			this.mBig_Avatar = json.optString("s_face");
			// A missing is_bind counts as 1, so the account is treated as activated.
			this.mActivate = json.optInt("is_bind", 1) == 1 ? true : false;
			this.tour_limit_status = json.optInt("tour_limit_status", 0);
			this.tour_limit_message = json.optString("tour_limit_message");
			this.user_limit_status = json.optString("user_limit_status");
			this.limit_alert_message = json.optString("limit_alert_message");
			this.realname_verified = json.optInt("realname_verified",0);
			String h5_paid_download_timestamp = json.optString("timestamp", "");
			String h5_paid_download_requestID = json.optString("requestId", "");
			h5_paid_download = json.optInt("h5_paid_download", -1);
			// Same signature check as in parseLoginResponse, reset first so that an unsigned reply
			// leaves -1.
			h5_paid_download_sameSign = -1;
			String h5_paid_download_sign =  json.optString("h5_paid_download_sign", "");
			if (!TextUtils.isEmpty(h5_paid_download_sign)) {
				HashMap<String, String> paramsForSameH5PaidDownloadSign = new HashMap<String, String>();
				paramsForSameH5PaidDownloadSign.put("requestId", h5_paid_download_requestID);
				paramsForSameH5PaidDownloadSign.put("uid", mMid);
				paramsForSameH5PaidDownloadSign.put("timestamp", h5_paid_download_timestamp);
				paramsForSameH5PaidDownloadSign.put("h5_paid_download", String.valueOf(h5_paid_download));
				String sameSign = SignUtils.signParams(paramsForSameH5PaidDownloadSign);
				h5_paid_download_sameSign = TextUtils.equals(h5_paid_download_sign,sameSign )?1:0;
			}

			// Defaults to "0" when absent, while auth_name below defaults to an empty string.
			this.remind_status = json.optString("remind_status","0");
			this.auth_name = json.optString("auth_name","");

		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Only a code-0 reply sets mActivate to true; a failing reply throws and leaves the flag
	 * unchanged.
	 */
	public void parseActivateResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			this.mActivate = true;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * <ul>
	 * <li>[0] cashier_url</li>
	 * <li>[1] order_no</li>
	 * <li>[2] wx_appid</li>
	 * <li>[3] requestId</li>
	 * </ul>
	 */
	public String[] parseBuildOrderResponse(String format_result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(format_result);
			int code = json.optInt("code", -11);
			String backup_server = null;
			// Here the backup_server value is attached for code 800011, not -500; any other
			// non-zero code goes through checkJSONResponse.
			if (code == 800011) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				backup_server = json.optString(BACKUOSERVER,null);
				throw new ObraTixExceptionCode(code, server_message, message, json, backup_server);
			} else {
				checkJSONResponse(json);
			}
			String cashier_url = json.optString("cashier_url");
			String order_no = json.optString("order_no");
			String wx_appid = json.optString("wx_appid");
			// optString already returns "" for a missing requestId, so the fourth array slot is an
			// empty string, never null.
			String requestId = "";
			try {
				requestId = json.optString("requestId");
			} catch (Throwable ignore) {
			}
			return new String[] { cashier_url, order_no, wx_appid, requestId };
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public String parseOrderResumeResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// optString turns a nested object or array into its JSON text, so callers get a string
			// in every case.
			String data = json.optString("data");
			return data;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public String parseQueryOrderResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			String pay_status = json.optString("pay_status");
			return pay_status;

		} catch (JSONException e) {
			// Malformed JSON is mapped to the fixed code -100099 here instead of wrapping the
			// JSONException as the other parsers do.
			throw new ObraTixExceptionCode(-100099);
		}
	}

	public void parseRefreshTokenResponse(String result, Context context) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// A successful reply without access_key sets mAccessKey to an empty string.
			this.mAccessKey = json.optString("access_key", "");
			this.mExpires = parseExpires(json, context);
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseRenewResponse(String result, Context context) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			int code = json.optInt("code", -11);
			// Accepts 0 and 500001 like parseLoginResponse, but updates only the activation flag,
			// uid, key and expiry; the signature fields are left as they were.
			if (code == 0 || code == 500001) {
				mActivate = code == 500001 ? false : true;
				this.mMid = json.optString("uid");
				this.mAccessKey = json.optString("access_key");
				this.mExpires = parseExpires(json, context);
			} else {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseAppleRenewResponse(String result, Context context) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			// Unlike parseRenewResponse, this requires code 0, so 500001 throws; it also re-runs
			// the signature check.
			checkJSONResponse(json);
			this.mMid = json.optString("uid");
			this.mAccessKey = json.optString("access_key");
			this.mExpires = parseExpires(json, context);
			String h5_paid_download_timestamp = json.optString("timestamp", "");
			String h5_paid_download_requestID = json.optString("requestId", "");
			h5_paid_download = json.optInt("h5_paid_download", -1);
			h5_paid_download_sameSign = -1;
			String h5_paid_download_sign =  json.optString("h5_paid_download_sign", "");
			if (!TextUtils.isEmpty(h5_paid_download_sign)) {
				HashMap<String, String> paramsForSameH5PaidDownloadSign = new HashMap<String, String>();
				paramsForSameH5PaidDownloadSign.put("requestId", h5_paid_download_requestID);
				paramsForSameH5PaidDownloadSign.put("uid", mMid);
				paramsForSameH5PaidDownloadSign.put("timestamp", h5_paid_download_timestamp);
				paramsForSameH5PaidDownloadSign.put("h5_paid_download", String.valueOf(h5_paid_download));
				String sameSign = SignUtils.signParams(paramsForSameH5PaidDownloadSign);
				h5_paid_download_sameSign = TextUtils.equals(h5_paid_download_sign,sameSign )?1:0;
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseThridBindAcountResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// Only uid and uname are taken from the reply; the key and expiry fields are left
			// unchanged.
			this.mMid = json.optString("uid");
			this.mUName = json.optString("uname");
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}
	public void parseThridConfigResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// Both values become empty strings when the reply omits them.
			this.apple_web_client_id = json.optString("apple_web_client_id");
			this.redirect_url = json.optString("redirect_url");
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public String parseRegisterUnameResponse(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			String uid = json.optString("uid");

			// Reads the stored user, replaces only uid_long and saves it back, using two separate
			// UserStore instances for the read and the write.
			UserParcelable user = new UserStore(context).getUser();
			// An empty or non-numeric uid throws NumberFormatException, which the JSONException
			// handler does not catch.
			user.uid_long = Long.parseLong(uid);
			new UserStore(context).saveUser(user);
			return uid;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public ObraTixAuth parseRegisterResponse(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			String uid_String = json.optString("uid");
			String access_key = json.optString("access_key");

			// The stored user is updated with uid and key before the signature check, so the store
			// changes even though the method returns later.
			UserParcelable user = new UserStore(context).getUser();
			user.uid_long = Long.parseLong(uid_String);
			user.access_token = access_key;
			new UserStore(context).saveUser(user);
			String h5_paid_download_timestamp = json.optString("timestamp", "");
			String h5_paid_download_requestID = json.optString("requestId", "");
			h5_paid_download = json.optInt("h5_paid_download", -1);
			h5_paid_download_sameSign = -1;
			String h5_paid_download_sign =  json.optString("h5_paid_download_sign", "");
			if (!TextUtils.isEmpty(h5_paid_download_sign)) {
				HashMap<String, String> paramsForSameH5PaidDownloadSign = new HashMap<String, String>();
				paramsForSameH5PaidDownloadSign.put("requestId", h5_paid_download_requestID);
				// Uses uid_String from this reply because mMid on this object is not updated by
				// this method.
				paramsForSameH5PaidDownloadSign.put("uid", uid_String);
				paramsForSameH5PaidDownloadSign.put("timestamp", h5_paid_download_timestamp);
				paramsForSameH5PaidDownloadSign.put("h5_paid_download", String.valueOf(h5_paid_download));
				String sameSign = SignUtils.signParams(paramsForSameH5PaidDownloadSign);
				h5_paid_download_sameSign = TextUtils.equals(h5_paid_download_sign,sameSign )?1:0;
			}

			// Returns a new instance that carries only uid, key and the two signature fields; an
			// empty uid or key leaves the matching field null. This object's h5_paid_download
			// fields are updated as well.
			ObraTixAuth auth = new ObraTixAuth();
			if (!TextUtils.isEmpty(uid_String)) {
				auth.mMid = uid_String;
			}
			if (!TextUtils.isEmpty(access_key)) {
				auth.mAccessKey = access_key;
			}
			auth.h5_paid_download = h5_paid_download;
			auth.h5_paid_download_sameSign = h5_paid_download_sameSign;
			return auth;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseGetCountry(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// getString fails with JSONException when countryList is absent. The value is itself
			// JSON text, so it is parsed a second time to reach list.
			String countryListStr = json.getString("countryList");
			JSONObject countryListJSONObject = new JSONObject(countryListStr);
			JSONArray list = countryListJSONObject.getJSONArray("list");
			List<CountryCode> countryCodes = new ArrayList<CountryCode>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject country = list.getJSONObject(i);
				// Each entry must have id, cname and country_id; one missing field fails the whole
				// parse through JSONException.
				int id = country.getInt("id");
				String cname = country.getString("cname");
				int code = country.getInt("country_id");
				CountryCode c_ = new CountryCode(id, cname, code);
				countryCodes.add(c_);
			}
			// The shared static CountryCodes.countryList is replaced only after every entry has
			// parsed and at least one exists. An empty list or a failure partway keeps the
			// previous contents.
			if (countryCodes != null && countryCodes.size() > 0) {
				CountryCodes.countryList.clear();
				CountryCodes.countryList.addAll(countryCodes);
			}
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public static Coupon parseGetCouponResponse(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// getInt and getString are strict here: a missing has_coupon or coupon_no raises
			// JSONException, which becomes a null result.
			int hasCoupon = json.getInt("has_coupon");
			String mCouponNo = json.getString("coupon_no");
			// A coupon is built only when has_coupon is exactly 1 and coupon_no is non-empty;
			// every other case falls through to return null.
			if (hasCoupon == 1 && !TextUtils.isEmpty(mCouponNo)) {
				String title = json.getString("title");
				String itemName = json.getString("item_name");
				String itemDescription = json.getString("item_desc");
				int couponStatus = json.getInt("coupon_status");
				String usedBeginTime = json.getString("used_begin_time");
				String usedEndTime = json.getString("used_end_time");
				Coupon coupon = new Coupon(mCouponNo, title, itemName, itemDescription, couponStatus, usedBeginTime,
						usedEndTime);
				return coupon;
			}
		} catch (JSONException e) {
			// Unlike most parsers, malformed or incomplete coupon JSON yields null instead of an
			// exception; empty, non-object and non-zero-code replies still throw.
			return null;
		}

		return null;
	}

	public static void parseVerifyCouponResponse(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	public static Notice parseGetNoticeResponse(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// The code check above has passed, so code is always 0 here.
			int code = json.optInt("code");
			String message = json.optString("message");
			// A missing open_login is read as 1, while has_notice and the other numeric fields
			// default to 0.
			int open_login = json.optInt("open_login", 1);
			int has_notice = json.optInt("has_notice");
			String title = json.optString("title");

			int type = json.optInt("type");
			String image_url = json.optString("image_url");

			String content = json.optString("content");
			long start_time = json.optLong("start_time");
			long end_time = json.optLong("end_time");

			Notice notice = new Notice(code, message, open_login, has_notice, title, type, image_url, content,
					start_time, end_time);

			return notice;
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	public static CaptchaResult parseGetStartCaptchResponse(Context context, String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// Every field uses an opt accessor, so missing captcha fields become empty strings or
			// 0 instead of failing.
			int code = json.optInt("code");
			String message = json.optString("message");
			String captcha_type = json.optString("captcha_type");
			String image_token = json.optString("image_token");
			String url = json.optString("url");
			String challenge = json.optString("challenge");
			String gt_user_id = json.optString("gt_user_id");
			String gs = json.optString("gs");
			String gt = json.optString("gt");
			String ctoken = json.optString("ctoken");

			CaptchaResult captchaResult = new CaptchaResult(code, message, captcha_type, image_token, url,
					challenge, gt_user_id, gs, gt, ctoken);
			return captchaResult;
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	public static FlowResult parseCheckBiliFreeDataUserResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// Fields are read from the top level of the reply, while parseGetFreeUrlResponse reads
			// them from a nested data object.
			String ip = json.optString("ip");
			String pip  = json.optString("pip");
			int flag = json.optInt("flag");
			int product = json.optInt("product");
			String mCode = json.optString("mCode");
			FlowResult flowResult = new FlowResult(ip,pip, flag, product, mCode);
			return flowResult;
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}

	}

	public static FlowResult parseGetFreeUrlResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			JSONObject dataJsonObject = json.optJSONObject("data");
			// When data is absent or not an object, an empty FlowResult from the no-argument
			// constructor is returned instead of null.
			if (dataJsonObject!=null) {
				String ip = dataJsonObject.optString("ip");
				String pip = dataJsonObject.optString("pip");
				int flag = dataJsonObject.optInt("flag");
				int product = dataJsonObject.optInt("product");
				String mCode = dataJsonObject.optString("mCode");
				String target_url = dataJsonObject.optString("target_url");
				FlowResult flowResult = new FlowResult(ip,pip, flag, product, mCode,target_url);
				return flowResult;
			} else {
				FlowResult flowResult = new FlowResult();
				return flowResult;
			}


		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}

	}

	public static int parsePayConditionResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			checkJSONResponse(json);
			// A missing is_adult is read as 1.
			int is_adult = json.optInt("is_adult",1);
			return  is_adult;
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			throw new ObraTixExceptionCode(e);
		}
	}

	public void parseNewRSAResponse(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			// Read before the check but only used after it has passed, so a missing publickey is
			// reported with code 0.
			int code = json.optInt("code", -11);
			checkJSONResponse(json);
			// The key field is named publickey in this reply, not rsa_key, and this parser has no
			// -500 branch.
			String mRSAJson = json.optString("publickey");
			if (TextUtils.isEmpty(mRSAJson)) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
			RsaAuthInfo rsaAuthInfo = new RsaAuthInfo();
			mRSAJson = mRSAJson.replace("-----BEGIN PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.replace("-----END PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.trim();
			rsaAuthInfo.publicKey = mRSAJson;
			rsaAuthInfo.hash = json.optString("hash");
			rsaAuthInfo.timestamp = json.optInt("timestamp");
			this.mRsa = rsaAuthInfo;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}
	public void parseNewRSAV2Response(String result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(result);
			int code = json.optInt("code", -11);
			String backup_server = null;
			// Same flow as parseRSAResponse: -500 carries backup_server, other non-zero codes
			// throw, and an empty rsa_key throws with code 0.
			if (code == -500) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				backup_server = json.optString(BACKUOSERVER,null);
				throw new ObraTixExceptionCode(code, server_message, message, json, backup_server);
			} else {
				checkJSONResponse(json);
			}
			String mRSAJson = json.optString("rsa_key");
			if (TextUtils.isEmpty(mRSAJson)) {
				String server_message = json.optString("server_message");
				String message = json.optString("message", "invalid response");
				throw new ObraTixExceptionCode(code, server_message, message, json);
			}
			RsaAuthInfo rsaAuthInfo = new RsaAuthInfo();
			mRSAJson = mRSAJson.replace("-----BEGIN PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.replace("-----END PUBLIC KEY-----", "");
			mRSAJson = mRSAJson.trim();
			rsaAuthInfo.publicKey = mRSAJson;
			rsaAuthInfo.hash = json.optString("hash");
			rsaAuthInfo.timestamp = json.optInt("timestamp");
			this.mRsa = rsaAuthInfo;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}
	
	/**
	 * Starts from the default name and avatars, then overlays non-empty text fields from auth. A
	 * null auth leaves only the defaults. mExpires, mLongExpires, mActivate, open_id and the
	 * nested objects are never touched.
	 */
	public void mergeMyInfo(ObraTixAuth auth) {
		final String DEFAULT_USER_NAME = "↖(^ω^)↗";
		// Reset first so that values from an earlier session are replaced when auth lacks them.
		mUName = DEFAULT_USER_NAME;
		mAvatar = "http://static.cdn-host.example/game-mobile-sdk/userinfo/webcome_head_default.png";
		mBig_Avatar = "http://static.cdn-host.example/game-mobile-sdk/userinfo/webcome_head_default.png";
		if (auth != null) {
			if (!TextUtils.isEmpty(auth.mUName)) {
				mUName = auth.mUName;
			}
			if (!TextUtils.isEmpty(auth.mAvatar)) {
				mAvatar = auth.mAvatar;
			}
			if (!TextUtils.isEmpty(auth.mBig_Avatar)) {
				mBig_Avatar = auth.mBig_Avatar;
			}
			if (!TextUtils.isEmpty(auth.mAccessKey)) {
				mAccessKey = auth.mAccessKey;
			}
			if (!TextUtils.isEmpty(auth.mMid)) {
				mMid = auth.mMid;
			}
			if (!TextUtils.isEmpty(auth.need_captch)) {
				need_captch = auth.need_captch;
			}
			if (!TextUtils.isEmpty(auth.tour_limit_message)) {
				tour_limit_message = auth.tour_limit_message;
			}
			// These numeric fields and the two text fields below are copied even when they hold
			// defaults or null, unlike the text fields guarded by isEmpty.
			tour_limit_status = auth.tour_limit_status;
			realname_verified = auth.realname_verified;
			h5_paid_download = auth.h5_paid_download;
			h5_paid_download_sameSign = auth.h5_paid_download_sameSign;
			remind_status = auth.remind_status;
			auth_name = auth.auth_name;
			if (!TextUtils.isEmpty(auth.user_limit_status)) {
				user_limit_status = auth.user_limit_status;
			}
			if (!TextUtils.isEmpty(auth.limit_alert_message)) {
				limit_alert_message = auth.limit_alert_message;
			}
		}

	}

	/**
	 * Builds an instance from a cached user record, with the display name taken from nickname.
	 */
	public static ObraTixAuth mergeMyUserinfoCache(UserParcelable user) {
		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = String.valueOf(user.uid_long);
		auth.mAccessKey = user.access_token;
		auth.mExpires = String.valueOf(user.expire_in);
		auth.mLongExpires = String.valueOf(user.long_expire_in);
		auth.mUName = user.nickname;
		auth.mAvatar = user.avatar;
		auth.mBig_Avatar = user.s_avatar;
		// A null activation is written back to the passed user object as "true", so the caller's
		// record is changed too.
		if (user.activation == null) {
			user.activation = "true";
		}
		// Boolean.valueOf(String) is true only for "true" in any letter case; any other text gives
		// false.
		auth.mActivate = Boolean.valueOf(user.activation);
		auth.realname_verified = user.realname_verified;
		auth.h5_paid_download = user.h5_paid_download;
		auth.h5_paid_download_sameSign = user.h5_paid_download_sameSign;
		return auth;

	}
	/**
	 * Same as mergeMyUserinfoCache except that the display name comes from username instead of
	 * nickname.
	 */
	public static ObraTixAuth mergeMyUserinfoCacheWithUser(UserParcelable user) {
		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = String.valueOf(user.uid_long);
		auth.mAccessKey = user.access_token;
		auth.mExpires = String.valueOf(user.expire_in);
		auth.mLongExpires = String.valueOf(user.long_expire_in);
		auth.mUName = user.username;
		auth.mAvatar = user.avatar;
		auth.mBig_Avatar = user.s_avatar;
		if (user.activation == null) {
			user.activation = "true";
		}
		auth.mActivate = Boolean.valueOf(user.activation);
		auth.realname_verified = user.realname_verified;
		auth.h5_paid_download = user.h5_paid_download;
		auth.h5_paid_download_sameSign = user.h5_paid_download_sameSign;
		return auth;

	}
	/**
	 * Copies no realname_verified or h5_paid_download values, so those keep their defaults of 0,
	 * -1 and -1.
	 */
	public static ObraTixAuth mergeTouristUserinfoCacheWithUser(TouristUserParceable user) {
		ObraTixAuth auth = new ObraTixAuth();
		auth.mMid = String.valueOf(user.uid_long);
		auth.mAccessKey = user.access_token;
		auth.mExpires = String.valueOf(user.expire_in);
		auth.mLongExpires = String.valueOf(user.long_expire_in);
		auth.mUName = user.nickname;
		auth.mAvatar = user.avatar;
		auth.mBig_Avatar = user.s_avatar;
		if (user.activation == null) {
			user.activation = "true";
		}
		auth.mActivate = Boolean.valueOf(user.activation);
		return auth;

	}

	/**
	 * Any response whose "code" is not exactly 0, including one with no code at all (read as -11),
	 * becomes a ObraTixExceptionCode. The exception keeps the server message and the full JSON.
	 */
	public static void checkJSONResponse(JSONObject json) throws ObraTixExceptionCode {
		int code = json.optInt("code", -11);
		if (code != 0) {
			String server_message = json.optString("server_message");
			String message = json.optString("message", "invalid response");
			throw new ObraTixExceptionCode(code, server_message, message, json);
		}
	}

	/**
	 * return water String.
	 */
	public static String parseResponse4Water(String format_result) throws ObraTixExceptionCode {
		try {
			JSONObject json = checkIsJSONObject(format_result);
			checkJSONResponse(json);
			// The returned value is the key field of a code-0 reply, or an empty string when it is
			// absent.
			String water = json.optString("key");
			return water;
		} catch (JSONException e) {
			throw new ObraTixExceptionCode(e);
		}
	}

	/**
	 * Empty or null text gives code -10002, and text that is not valid JSON raises JSONException
	 * from nextValue.
	 */
	public static JSONObject checkIsJSONObject(String result) throws JSONException, ObraTixExceptionCode {
		if (TextUtils.isEmpty(result)) {
			throw new ObraTixExceptionCode(-10002);
		}
		JSONTokener tokener = new JSONTokener(result);
		Object obj = tokener.nextValue();
		// An array, a bare string or number, or the literal null (read as JSONObject.NULL) fails
		// this test and gives code -10001.
		if (obj != null && obj instanceof JSONObject) {
			JSONObject json = (JSONObject) obj;
			return json;
		} else {
			throw new ObraTixExceptionCode(-10001);
		}
	}

	/**
	 * Android uses this factory to rebuild instances from a Parcel through the protected
	 * constructor.
	 */
	public static final Parcelable.Creator<ObraTixAuth> CREATOR = new Parcelable.Creator<ObraTixAuth>() {
		@Override
		public ObraTixAuth createFromParcel(Parcel in) {
			return new ObraTixAuth(in);
		}

		@Override
		public ObraTixAuth[] newArray(int size) {
			return new ObraTixAuth[size];
		}
	};

	@Override
	public String toString() {
		// Includes mAccessKey along with a subset of the other fields; the open_id, signature and
		// limit fields are not listed.
		return "ObraTixAuth [mMid=" + mMid + ", mAccessKey=" + mAccessKey + ", mExpires=" + mExpires + //
				", mUName=" + mUName + ", mAvatar=" + mAvatar + ", mBig_Avatar=" + mBig_Avatar + //
				", mActivate=" + mActivate + ", mRsa=" + mRsa + ", mCoupon=" + mCoupon + ", mNotice=" + mNotice + //
				", need_captch" + need_captch + ", tour_limit_status" + tour_limit_status + ", tour_limit_message" + tour_limit_message + "]";
	}

	/**
	 * Leaves realname_verified at 0, both h5_paid_download fields at -1 and the other fields at
	 * Java defaults.
	 */
	public ObraTixAuth() {
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Key read from failure replies and passed to the five-argument ObraTixExceptionCode
	 * constructor.
	 */
	public static final String BACKUOSERVER ="backup_server";

	/**
	 * Parcel layout: every field is written here in a fixed order and the Parcel constructor must
	 * read them back in exactly the same order and type. Adding, removing or reordering a field on
	 * one side only shifts every later read.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mMid);
		out.writeString(need_captch);
		out.writeString(mAccessKey);
		out.writeString(mExpires);
		out.writeString(mLongExpires);
		out.writeString(mUName);
		out.writeString(mAvatar);
		out.writeString(mBig_Avatar);
		// The boolean goes out as a byte, 1 or 0, and the constructor treats any non-zero byte as
		// true.
		out.writeByte((byte) (mActivate ? 1 : 0));
		// Nested parcelables may be null; writeParcelable records null, and readParcelable then
		// returns null.
		out.writeParcelable(mRsa, flags);
		out.writeParcelable(mCoupon, flags);
		out.writeParcelable(mNotice, flags);
		out.writeInt(h5_paid_download);
		out.writeInt(h5_paid_download_sameSign);
		out.writeInt(tour_limit_status);
		out.writeString(tour_limit_message);
		out.writeString(remind_status);
		out.writeString(auth_name);
		out.writeString(open_id);
		out.writeString(apple_web_client_id);
		out.writeString(redirect_url);
		out.writeString(user_limit_status);
		out.writeString(limit_alert_message);
		out.writeInt(realname_verified);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change must be made on both
	 * sides.
	 */
	protected ObraTixAuth(Parcel in) {
		mMid = in.readString();
		need_captch = in.readString();
		mAccessKey = in.readString();
		mExpires = in.readString();
		mLongExpires = in.readString();
		mUName = in.readString();
		mAvatar = in.readString();
		mBig_Avatar = in.readString();
		mActivate = in.readByte() != 0;
		// Each nested read passes the class loader of its own type so the matching CREATOR can be
		// found.
		mRsa = in.readParcelable(RsaAuthInfo.class.getClassLoader());
		mCoupon = in.readParcelable(Coupon.class.getClassLoader());
		mNotice = in.readParcelable(Notice.class.getClassLoader());
		h5_paid_download = in.readInt();
		h5_paid_download_sameSign = in.readInt();
		tour_limit_status = in.readInt();
		tour_limit_message = in.readString();
		remind_status = in.readString();
		auth_name = in.readString();
		open_id = in.readString();
		apple_web_client_id = in.readString();
		redirect_url = in.readString();
		user_limit_status = in.readString();
		limit_alert_message = in.readString();
		realname_verified = in.readInt();
	}

}
