/*
 * Builds a map of device, account and SDK fields when an instance is constructed, then sends event
 * reports (login, register, pay, web load, checks, role creation, activation, error logs and
 * free-form actions) as HTTP GET query strings. Most report methods write their own keys into that
 * same instance map and queue a task on a one-thread executor, so reports run one at a time in
 * submission order. Inside each task an anonymous DomainApiClient's parseResponse forwards the
 * path it receives to getApiGroup, which appends every map entry to that path as query parameters
 * and executes the request. When requestWithoutVerify throws one of the caught exception types,
 * the map is appended to a serialized list that cacheParams keeps in a cache file. Static helpers
 * classify network type, operator, model, brand and OS release from the connectivity service and
 * DeviceInfo.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obratix.android.LoginManager;
import com.obratix.android.api.asynchttp.HTTPFobiddenException;
import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.buvid.DeviceIdHelper;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.ApkSignatureUtil2;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SdkUtils;
import com.obratix.android.utils.SerializeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Description: sdk的各种上报逻辑
 */
public class CollectApi {
    /**
     * A fixed pool of one thread: every report queued by any instance runs serially in the order
     * execute was called, so one slow request delays all reports queued after it.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * The same-package SdkConfig singleton, as opposed to the model package's SdkConfig used for
     * field values; each report task reads the info hosts from it when the task runs, not when the
     * report method is called.
     */
    public static final SdkConfig apiConfig = SdkConfig.getInstance();
    public final String createRoleKey = "collectApi_create_role";
    public final String activateKey = "collectApi_activate";
    /**
     * The key under which the login-method reports store their loginMethod argument; it is static
     * and not final, so reassigning it changes the key for every later report from any instance.
     */
    public static String loginMethodKey = "login_method";  //登录信息上报key
    /**
     * Used for storage lookups, system services and as the HTTP execution context; the
     * four-argument constructor sets only this field and params.
     */
    public Context context;
    /**
     * Only the full constructor creates it; refreshNetworkInfo and the brand, model and pf_ver
     * entries read it, so it stays null for instances made with the four-argument constructor.
     */
    private com.obratix.android.utils.DeviceInfo deviceInfo;
    /**
     * A process-wide cache of the signature hash: the first constructor that finds it null
     * computes it, and later instances of either constructor reuse the same string.
     */
    public static String apkSign = null;

    public static String accountLoginType = "account_login";
    public static String cacheLoginType = "cache_login";
    public static String ssoLoginType = "sso_login";
    public static String appleLoginType = "apple_login";
    public static String touristLoginType = "tourist_login";

    // 需要使用的数据
    public String operators = "5";
    /**
     * Network and operator codes start at 5; refreshNetworkInfo overwrites them only for a
     * recognized connection or operator, so 5 also covers every unrecognized case.
     */
    public String netType = "5";
    /**
     * Filled by refreshNetworkInfo from the DeviceInfo JSON; the request map takes model and
     * release from DeviceInfo getters instead, so these two fields only serve code that reads them
     * directly.
     */
    public String deviceModel = "";
    public String osVersion = "";
    /**
     * A shared, mutable request map: the constructor seeds it and each instance report adds keys
     * to it before sending, so keys written by one report stay in place for the next report from
     * the same instance unless that report overwrites them.
     */
    public Map<String, String> params;

    /**
     * Delegates with an empty uid, which the full constructor replaces with the logged-in or
     * tourist uid whenever either session exists.
     */
    public CollectApi(Context context) {
        this(context, "");
    }

    /**
     * @param context
     * @param uid
     */
    public CollectApi(Context context, String uid) {
        // Fills the remaining fields from the model SdkConfig statics, with sdk_log_type fixed at
        // 1 and platform_type at 3; those statics are read at construction, so later changes to
        // them do not reach an existing instance.
        this(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId,
                uid, "1", com.obratix.android.model.SdkConfig.ver, com.obratix.android.model.SdkConfig.channelId, "3");
    }

    /**
     * @param context
     * @param serverId
     * @param merchantId
     * @param appId
     * @param uid
     * @param sdkLogType
     * @param ver
     * @param channelId
     * @param platformType
     */
    public CollectApi(Context context, String serverId, String merchantId,
                      String appId, String uid, String sdkLogType, String ver,
                      String channelId, String platformType) {
        this.context = context;
        // Must be created before refreshNetworkInfo and the brand, model and pf_ver puts, which
        // all read it.
        this.deviceInfo = new com.obratix.android.utils.DeviceInfo(context);

        // A new map per instance; only the report tasks of this instance and setRequestId write
        // into it afterwards.
        this.params = new HashMap<>();
        // Device identifiers and network details are collected only after the agreement tag has
        // been stored; without it the map has no net, operators, old_buvid, cur_buvid, mac, imei
        // or android_id keys at all, rather than empty ones.
        if (BuvidStorage.hasInitialAgreementTag(context)) {
            // Runs before the two puts below because it replaces the default 5 codes in netType
            // and operators when it can classify them.
            refreshNetworkInfo();
            this.params.put("net", this.netType);
            this.params.put("operators", this.operators);
            // Any Throwable while loading the stored buvid values falls back to empty strings for
            // both keys, so construction continues and both keys are still present.
            try {
                // The buvid record is loaded once for the check and again for the value; a null or
                // empty value is sent as an empty string.
                String old_buvid = TextUtils.isEmpty(BuvidStorage.loadBuvid(context).oldBuvid) ? "" : BuvidStorage.loadBuvid(context).oldBuvid;
                String cur_buvid = TextUtils.isEmpty(BuvidStorage.loadBuvid(context).curBuvid) ? "" : BuvidStorage.loadBuvid(context).curBuvid;
                this.params.put("old_buvid", old_buvid);
                this.params.put("cur_buvid", cur_buvid);
            } catch (Throwable t) {
                this.params.put("old_buvid", "");
                this.params.put("cur_buvid", "");
                LogUtils.printThrowableStackTrace(t);
            }
            // MAC, IMEI and android id follow the same rule: a null or empty result is stored as
            // an empty string, and each getter is called a second time when it returned a value.
            this.params.put("mac", TextUtils.isEmpty(SdkUtils.getMacAddress()) ? "" : SdkUtils.getMacAddress());
            this.params.put("imei", TextUtils.isEmpty(SdkUtils.getImei(context)) ? "" : SdkUtils.getImei(context));
            this.params.put("android_id", TextUtils.isEmpty(DeviceIdHelper.getAndroidId(context)) ? "" : DeviceIdHelper.getAndroidId(context));
        }

        // These three come straight from the arguments with no empty check, so a null argument is
        // stored as a null value.
        this.params.put("server_id", serverId);
        this.params.put("merchant_id", merchantId);
        this.params.put("app_id", appId);

        // The uid precedence is logged-in user, then tourist, then the uid argument. Example:
        // logged in with uid_long 42 and argument "7" gives uid "42"; with neither session and
        // argument "7" the map keeps "7".
        final boolean isLogined = LoginManager.sessionManager.checkIsLogined(context);
        final boolean isTourist = LoginManager.sessionManager.checkIsTouristLogined(context);
        String realUid = null;
        if (isLogined) {
            realUid = String.valueOf(new UserStore(context).getUser().uid_long);
        } else if (isTourist) {
            realUid = String.valueOf(new TouristUserStore(context).getTourist().uid_long);
        }
        // String.valueOf on a long never yields an empty string, so a found session always
        // replaces the argument; realUid stays null only when neither session is active.
        if (!TextUtils.isEmpty(realUid)) {
            uid = realUid;
        }

        this.params.put("uid", uid);
        this.params.put("udid", com.obratix.android.model.SdkConfig.udid);
        this.params.put("sdk_log_type", sdkLogType);
        this.params.put("ver", ver);
        this.params.put("channel_id", channelId);
        this.params.put("platform_type", platformType);
        // Brand, model and release come from DeviceInfo on every construction, regardless of the
        // agreement tag.
        this.params.put("brand", this.deviceInfo.getBrand());
        this.params.put("model", this.deviceInfo.getModel());
        this.params.put("pf_ver", this.deviceInfo.getRelease());
        this.params.put("sdk_ver", com.obratix.android.model.SdkConfig.sdkVer);
        this.params.put("isRoot", com.obratix.android.model.SdkConfig.isRoot);
        this.params.put("support_abis", com.obratix.android.model.SdkConfig.supportAbis);
        this.params.put("sdk_type", com.obratix.android.model.SdkConfig.sdkType);
        this.params.put("version_code", com.obratix.android.model.SdkConfig.versionCode);
        // The timestamp is taken once here, so every report later sent through this instance
        // carries the construction time, not the send time.
        this.params.put("client_timestamp", System.currentTimeMillis() + "");

        // Computed at most once per process while it stays non-null; both constructors share this
        // static cache.
        if (apkSign == null) apkSign = ApkSignatureUtil2.getSignatureHash(this.context);
        this.params.put("apk_sign", apkSign);
        // Ad fields are added only when the model SdkConfig adExt is non-empty; otherwise the map
        // has neither ad key.
        addAdParams(params);
        this.params.put("dp", com.obratix.android.model.SdkConfig.dp);
    }

    /**
     * @param context
     * @param sdkType
     * @param sdkVer
     * @param udid
     */
    public CollectApi(Context context, String sdkType, String sdkVer,
                      String udid) {
        // The minimal variant: the map holds only sdk_ver, sdk_type, udid and apk_sign, with no
        // device, account, network or timestamp fields, and deviceInfo stays null.
        this.context = context;
        this.params = new HashMap<>();
        this.params.put("sdk_ver", sdkVer);
        this.params.put("sdk_type", sdkType);
        this.params.put("udid", udid);

        if (apkSign == null) apkSign = ApkSignatureUtil2.getSignatureHash(this.context);
        this.params.put("apk_sign", apkSign);
    }

    /**
     * Writes the same adExt string under both ad_ext and ad_info; a null or empty adExt returns
     * early and leaves the map untouched, so an ad value already present from an earlier call is
     * not removed.
     */
    public static void addAdParams(Map<String, String> paramsMap) {
        if (TextUtils.isEmpty(com.obratix.android.model.SdkConfig.adExt)) {
            return;
        }
        paramsMap.put("ad_ext", com.obratix.android.model.SdkConfig.adExt);
        paramsMap.put("ad_info", com.obratix.android.model.SdkConfig.adExt);
    }

    /**
     * 设置请求ID
     * @param requestId
     */
    public void setRequestId(String requestId) {
        // A null or empty id is stored as an empty string rather than skipped, so a later call
        // without an id replaces a previous request_id; with no map nothing happens, and any
        // Throwable is swallowed.
        try {
            if (null == params) {
                return;
            }
            if (!TextUtils.isEmpty(requestId)) {
                params.put("request_id", requestId);
            } else {
                params.put("request_id", "");
            }
        } catch (Throwable t) {

        }
    }


    /**
     * 免流结果上报
     * @param code  错误码
     * @param message 错误信息
     * @param sourceUrl 原始url
     * @param flow 免流结果
     */
    public void reportFreeFlow(final int code, final String message, final String sourceUrl, final com.obratix.android.model.FlowResult flow) {
        // The task reads params only when it runs on the executor thread, so the map contents at
        // execution time, not at this call, are what get sent.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String s) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(s).buildUpon();

                        // The free-flow fields are written into the shared map at send time,
                        // alongside the constructor's fields.
                        params.put("code", code + "");
                        params.put("message", message);
                        params.put("source_url", sourceUrl);
                        // With a flow result the flag, ip, pip, target url and product are sent;
                        // without one, target_url falls back to sourceUrl and the other four keys
                        // are left as they were.
                        if (flow != null) {
                            params.put("flag", String.valueOf(flow.getFlag()));
                            params.put("ip", flow.getIp());
                            params.put("pip", flow.getPip());
                            params.put("target_url", flow.getTargetUrl());
                            params.put("product", String.valueOf(flow.getProduct()));
                        } else {
                            params.put("target_url", sourceUrl);
                        }
                        params.put("actionname", "free_flow");
                        // Every map entry, including any left by earlier reports of this instance,
                        // becomes a query parameter on the path passed to getApiGroup.
                        appendParams(params, builder);
                        // A trailing & is appended after the encoded query before queryCacheGet
                        // builds the request.
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // The response body is not inspected; getApiGroup returns null whatever
                        // the server answers.
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    // The client receives the info hosts and a tag naming this event; the path
                    // parseResponse then receives is what getApiGroup uses as the base URL.
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_freeFlow", 0);
                } catch (ObraTixExceptionCode | IOException | HttpException e) {
                    LogUtils.printExceptionStackTrace(e);
                    // On failure the whole map, with all its current keys, is appended to the
                    // cache file instead of being retried here.
                    cacheParams(context, params);
                }
            }
        }));
    }


    /**
     * h5加载的上报
     * @param webUrl    加载的url
     * @param code  错误码
     * @param message   错误信息
     */
    public void reportWebLoad(final String webType, final String webUrl, final int code, final String message) {
        // Sends web_type, web_url, code and message with actionname webload; each null or empty
        // string becomes an empty value, and code is converted with an empty-string concatenation.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("web_type", TextUtils.isEmpty(webType)?"":webType);
                        params.put("web_url", TextUtils.isEmpty(webUrl)?"":webUrl);
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message)?"":message);
                        params.put("actionname", "webload");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_webload", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 登录结果上报
     *
     * @param res     登录结果
     * @param extra   额外信息(不上报)
     * @param code    错误码
     * @param message 错误信息
     */
    public void reportLogin(final int res, final String extra, final int code, final String message) {
        // extra is accepted but never put in the map, as the doc comment notes; only res, code and
        // message are sent with actionname login.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        // Integer results and codes become their decimal text, so res 0 and code
                        // -1 are sent as "0" and "-1".
                        params.put("res", res + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("actionname", "login");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_login", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 登录结果上报,带登录方式
     *
     * @param res         登录结果
     * @param extra       额外信息(不上报)
     * @param code        错误码
     * @param message     错误信息
     * @param loginMethod 登录方式
     */
    public void reportLoginWithMethod(final int res, final String extra, final int code, final String message, final String loginMethod) {
        // The same as reportLogin plus the login method under loginMethodKey; loginMethod is
        // stored without an empty check, so null is stored as a null value.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("res", res + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("actionname", "login");
                        // Because the key comes from the static loginMethodKey, it is resolved at
                        // send time, not when this report was requested.
                        params.put(loginMethodKey, loginMethod);
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_login", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 登录结果上报,带登录方式和降级信息
     *
     * @param res         登录结果
     * @param extra       额外信息(不上报)
     * @param code        错误码
     * @param message     错误信息
     * @param loginMethod 登录方式
     * @param demotion    降级信息
     */
    public void reportLoginDemotion(final int res, final String extra, final int code, final String message, final String loginMethod, final String demotion) {
        // Extends the method-aware login report with a demotion value, which, unlike loginMethod,
        // is stored as an empty string when null or empty.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("res", res + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("actionname", "login");
                        params.put(loginMethodKey, loginMethod);
                        params.put("demotion", TextUtils.isEmpty(demotion) ? "" : demotion);
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_login", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 注册结果上报
     *
     * @param res     注册结果
     * @param extra   额外信息(不上报)
     * @param code    错误码
     * @param message 错误信息
     */
    public void reportRegister(final int res, final String extra, final int code, final String message) {
        // The register outcome uses actionname reg and its own event tag; otherwise the steps
        // match reportLogin, and extra is again not sent.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("res", res + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("actionname", "reg");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_reg", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 支付结果上报
     *
     * @param res               支付结果
     * @param totalFee          价格
     * @param extra1            额外信息(不上报)
     * @param extra2            额外信息(不上报)
     * @param gameMoney         游戏货币数量
     * @param rechargeOrderNo   充值订单号
     * @param outTradeNo        外部订单号
     * @param subject           商品描述
     * @param code              错误码
     * @param orderSign         订单签名
     * @param message           错误信息
     * @param payMethod         支付方式
     * @param originMessage     原始的错误信息
     * @param originCode        原始的错误码
     * @param productId         商品id
     */
    public void reportPay(final int res, final String totalFee, final String extra1,
                          final String extra2, final String gameMoney, final String rechargeOrderNo,
                          final String outTradeNo, final String subject, final int code,
                          final String orderSign, final String message, final String payMethod,
                          final String originMessage, final String originCode,
                          final String productId) {
        // Pay report with method, order sign, origin fields and product id; the two extra
        // arguments are not sent.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("res", res + "");
                        // The empty-string concatenations turn a null totalFee, rechargeOrderNo or
                        // gameMoney into the text "null", whereas message, pay_method, originCode
                        // and originMessage are blanked to "" when null or empty.
                        params.put("total_fee", totalFee + "");
                        params.put("recharge_order_no", rechargeOrderNo + "");
                        // outTradeNo, subject, orderSign and productId go in exactly as given,
                        // without blanking.
                        params.put("out_trade_no", outTradeNo);
                        params.put("subject", subject);
                        params.put("game_money", gameMoney + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("pay_method", TextUtils.isEmpty(payMethod) ? "" : payMethod);
                        params.put("originCode", TextUtils.isEmpty(originCode) ? "" : originCode);
                        params.put("originMessage", TextUtils.isEmpty(originMessage) ? "" : originMessage);
                        params.put("order_sign", orderSign);
                        params.put("actionname", "pay");
                        params.put("product_id", productId);
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_pay", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 支付结果上报,带外部uid
     *
     * @param res             支付结果
     * @param totalFee        价格
     * @param extra1          额外信息(不上报)
     * @param extra2          额外信息(不上报)
     * @param gameMoney       游戏货币数量
     * @param rechargeOrderNo 充值订单号
     * @param outTradeNo      外部订单号
     * @param subject         商品描述
     * @param code            错误码
     * @param externalUid     外部的uid
     * @param message         错误信息
     */
    public void reportPayExternal(final int res, final String totalFee,
                                  final String extra1, final String extra2, final String gameMoney,
                                  final String rechargeOrderNo, final String outTradeNo,
                                  final String subject, final int code, final String externalUid,
                                  final String message) {
        // A pay report with external_uid but without pay method, order sign, origin fields or
        // product id; keys such as pay_method left in the map by an earlier reportPay on the same
        // instance are still sent.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("res", res + "");
                        params.put("total_fee", totalFee + "");
                        params.put("recharge_order_no", rechargeOrderNo + "");
                        params.put("out_trade_no", outTradeNo);
                        params.put("subject", subject);
                        params.put("game_money", gameMoney + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        // externalUid is stored as given, so a null argument is stored as a null
                        // value.
                        params.put("external_uid", externalUid);
                        params.put("actionname", "pay");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_pay", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * A pay report with payment_id and product id; unlike the other reports it builds the HttpGet
     * directly from the URL without queryCacheGet and without the trailing &.
     */
    public void reportPayWithId(final int res, final String totalFee, final String extra1,
                                final String extra2, final String gameMoney, final String rechargeOrderNo,
                                final String outTradeNo, final String subject, final int code, final String paymentId,
                                final String message, final String originMessage, final String originCode,
                                final String productId) {
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient apiclient = new DomainApiClient() {
                    public Void getApiGroup(String url) throws ObraTixExceptionCode, HttpException, IOException {
                        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

                        params.put("res", res + "");
                        params.put("total_fee", totalFee + "");
                        params.put("recharge_order_no", rechargeOrderNo + "");
                        params.put("out_trade_no", outTradeNo);
                        params.put("subject", subject);
                        params.put("game_money", gameMoney + "");
                        params.put("code", code + "");
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("originMessage", TextUtils.isEmpty(originMessage) ? "" : originMessage);
                        params.put("originCode", TextUtils.isEmpty(originCode) ? "" : originCode);
                        params.put("actionname", "pay");
                        params.put("payment_id", paymentId);
                        params.put("product_id", productId);
                        appendParams(params, uriBuilder);
                        // Reassigning url replaces the base path with the full query URL before
                        // the request is built from it.
                        url = uriBuilder.build().toString();
                        HttpGet request = new HttpGet(url);
                        request.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, request);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    apiclient.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_pay", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 校验结果上报
     */
    public void reportCheck(final String res, final String localCheck,
                            final String serverCheck, final String method, final String content) {
        // Sends local and server check values with actionname check; each argument is concatenated
        // with an empty string, so null arrives as the text "null" rather than empty.
        executor.execute(new Thread(new Runnable() {

            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("res", res + "");
                        params.put("local_check", localCheck + "");
                        params.put("server_check", serverCheck + "");
                        params.put("method", method + "");
                        params.put("content", content + "");
                        params.put("actionname", "check");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_check", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 角色创建上报
     * role_id	角色ID
     */
    public void reportCreateRole(final String extra, final String roleId, final String code) {
        // roleId is stored as given and code is blanked when null or empty; extra is not sent.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        params.put("actionname", "create_role");
                        params.put("role_id", roleId);
                        params.put("code", TextUtils.isEmpty(code) ? "" : code);
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException,
                            HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_create_role", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 防沉迷提示上报
     */
    public void reportAntiIndulgence(final String code, final String message) {
        // Both code and message are blanked when null or empty and sent with actionname anti.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {
                    public Void getApiGroup(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();
                        params.put("code", TextUtils.isEmpty(code) ? "" : code);
                        params.put("message", TextUtils.isEmpty(message) ? "" : message);
                        params.put("actionname", "anti");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_anti_indulgence", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * sdk激活
     */
    public void reportActivate(final String code) {
        // Unlike the other reports, the execute call itself is wrapped, so a Throwable raised
        // while queuing, such as a rejected task, is logged instead of reaching the caller.
        try {
            executor.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    DomainApiClient infocApi = new DomainApiClient() {
                        public Void getApiGroup(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                            Uri.Builder builder = Uri.parse(path).buildUpon();
                            // Only actionname and code are added; everything else comes from the
                            // constructor.
                            params.put("actionname", "activate");
                            params.put("code", TextUtils.isEmpty(code) ? "" : code);
                            appendParams(params, builder);
                            HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                            get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            HttpManager.executeForString(context, get);
                            return null;
                        }

                        @Override
                        public Object parseResponse(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                            return getApiGroup(path);
                        }
                    };

                    try {
                        infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_activate", 0);
                    } catch (ObraTixExceptionCode | HttpException | IOException e) {
                        LogUtils.printExceptionStackTrace(e);
                        cacheParams(context, params);
                    }
                }
            }));
        } catch (Throwable throwable) {
            LogUtils.printThrowableStackTrace(throwable);
        }
    }

    /**
     * 上报给定的参数
     *
     * @param params
     */
    public void reportLoad(final Context context, final Map<String, String> params) {
        // Sends a caller-supplied map instead of the instance map; the context and params
        // parameters shadow the fields, so none of the constructor's fields are sent unless the
        // caller put them in this map.
        executor.execute(new Thread(new Runnable() {

            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {

                    public Void getApiGroup(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();

                        // The caller's map is read as it stands when the task runs, so changes the
                        // caller makes before then are included.
                        appendParams(params, builder);
                        // No trailing & here, unlike the reports built from the instance map.
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString());
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws
                            ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(),
                            "gameInfoc_load", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    // Failures are cached without printing the exception, and the caller's map,
                    // not the instance map, goes into the cached list.
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 公共上报接口
     */
    public void reportPublic(final String actionName, final Map<String, Object> extraParams) {
        // A generic report: actionName becomes the actionname value, and each extra entry is
        // stringified by empty-string concatenation, so a null value is sent as the text "null".
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {
                    public Void getApiGroup(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        String method = "collectApi_public";
                        Uri.Builder builder = Uri.parse(path).buildUpon();
                        params.put("actionname", actionName);
                        // A null or empty extra map skips the loop and sends only the instance map
                        // with the new actionname; extra keys overwrite same-named keys already in
                        // the map.
                        if (null != extraParams && !extraParams.isEmpty()) {
                            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                                params.put(entry.getKey() + "", entry.getValue() + "");
                            }
                        }
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };

                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_report_public", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    LogUtils.printExceptionStackTrace(e);
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * 上报错误日志
     */
    public void reportErrorLog(final String errorLog) {
        // errorLog is stored as given; a failed send caches the map without printing a stack
        // trace.
        executor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                DomainApiClient infocApi = new DomainApiClient() {
                    public Void getApiGroup(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        Uri.Builder builder = Uri.parse(path).buildUpon();
                        params.put("error_log", errorLog);
                        params.put("actionname", "error_log");
                        appendParams(params, builder);
                        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
                        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        HttpManager.executeForString(context, get);
                        return null;
                    }

                    @Override
                    public Object parseResponse(String path) throws ObraTixExceptionCode, HttpException, IOException, HTTPFobiddenException {
                        return getApiGroup(path);
                    }
                };
                try {
                    infocApi.requestWithoutVerify(0, apiConfig.getInfocHosts(), "gameInfoc_errorLog", 0);
                } catch (ObraTixExceptionCode | HttpException | IOException e) {
                    cacheParams(context, params);
                }
            }
        }));
    }

    /**
     * Writes the error log straight into the cache file on the caller's thread with no network
     * attempt; the two keys stay in the instance map for later reports.
     */
    public void cacheErrorLog(String errorLog) {
        params.put("error_log", errorLog);
        params.put("actionname", "error_log");
        cacheParams(context, params);
    }

    /**
     * 缓存日志上报失败的参数
     */
    public synchronized void cacheParams(Context context, Map<String, String> params) {
        // Synchronization is on the instance, so the lock covers only calls made through this same
        // object.
        final String KEY = "collectApi_params_cache";
        // Reads the cached data under KEY and deserializes it back into the list written by
        // earlier calls; a null result is replaced by an empty list below.
        @SuppressWarnings("unchecked")
        LinkedList<Map<String, String>> objects = (LinkedList<Map<String, String>>) SerializeUtils.deserialize(com.obratix.android.utils.CacheFileUtils.readCache(context, KEY));
        try {
            if (objects == null) {
                objects = new LinkedList<>();
            }

            // A null map returns before anything is written, leaving the stored cache unchanged.
            if (params == null) {
                return;
            }
            // The map is serialized right after being added, so the stored entry holds the keys it
            // has at this moment.
            objects.add(params);

            // drop the oldest entries until the serialized data may be stored
            String data = SerializeUtils.serialize(objects);
            // Trims from the head, the oldest entry, and re-serializes until canWrite accepts the
            // data. Example: with entries A, B and C where only B and C fit, A is removed and B, C
            // are written. If even an empty list does not fit, removeFirst throws, the catch
            // swallows it, and the previous cache is left as it was.
            while (!com.obratix.android.utils.CacheFileUtils.canWrite(context, data)) {
                objects.removeFirst();
                data = SerializeUtils.serialize(objects);
            }

            // Replaces the whole stored list under KEY with the trimmed serialized form.
            com.obratix.android.utils.CacheFileUtils.writeCache(context, KEY, data);
        } catch (Exception e) {
        }
    }

    /**
     * Appends entries in HashMap iteration order, so the parameter order in the URL is not fixed;
     * Uri.Builder percent-encodes each key and value.
     */
    private static void appendParams(Map<String, String> params, Uri.Builder builder) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets operators, deviceModel, osVersion and netType on this instance from the connectivity
     * service and the DeviceInfo JSON; any Throwable, such as a null service or a null JSON, stops
     * the method and leaves whatever was set so far, from the defaults of 5 and empty strings.
     */
    private void refreshNetworkInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            JSONObject deviceInfoJson = this.deviceInfo.getDeviceInfo();

            // The operator name stays UNKNOWN when the ProvidersName lookup throws, which keeps
            // operators at its current code.
            String operator = "UNKNOWN";
            try {
                operator = deviceInfoJson.getString("ProvidersName ".toString());
            } catch (Exception e) {

            }
            // Three recognized operator names map to 1, 2 and 3; any other name leaves operators
            // at its previous value.
            if (!operator.equals("UNKNOWN")) {
                if (operator.equals("CHINA_MOBILE")) {// China mobile
                    this.operators = "1";
                } else if (operator.equals("CHINA_UNICOM")) {// China unicom
                    this.operators = "2";
                } else if (operator.equals("CHINA_TELCOM")) {// China telecom
                    this.operators = "3";
                }
            }

            // Each JSON read has its own catch, so one missing key does not stop the remaining
            // reads.
            try {
                this.deviceModel = deviceInfoJson.getString("model");
            } catch (Exception e) {
            }

            try {
                this.osVersion = deviceInfoJson.getString("release");
            } catch (Exception e) {
            }

            // Only a connected or connecting active network changes netType; with no active
            // network it keeps its current value, 5 by default.
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                // Codes: 1 and 2 for the first two listed subtypes, 3 for the group the inline
                // comments mark as 3G, 4 for Wi-Fi and 5 for the rest. Example: Wi-Fi gives 4, a
                // mobile subtype not listed gives 5, and a connection type other than mobile or
                // Wi-Fi leaves netType unchanged.
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        switch (activeNetInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                this.netType = "1";// GPRS
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                this.netType = "2";// EDGE
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                this.netType = "3";// 3G
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                this.netType = "3";// HSDPA
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                this.netType = "3";// HSPA
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                this.netType = "5";// CDMA
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                this.netType = "5";// Unknown
                                break;
                            case 11:
                                this.netType = "5";// Unknown
                                break;
                            case 9:
                                this.netType = "3";// 3G
                                break;
                            case 5:
                                this.netType = "3";// 3G
                                break;
                            case 6:
                                this.netType = "3";// 3G
                                break;
                            case 12:
                                this.netType = "3";// 3G
                                break;
                            case 15:
                                this.netType = "3";// 3G
                                break;
                            case 14:
                                this.netType = "3";// 3G
                                break;
                            default:
                                this.netType = "5";
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        this.netType = "4";// WIFI
                        break;
                }
            }
        } catch (Throwable tr) {

        }
    }

    /**
     * A static version of the netType classification in refreshNetworkInfo with the same codes; it
     * starts at 5 and returns 5 on no connection, an unlisted type or subtype, or any Throwable.
     */
    public static String getNetworkType(Context context) {
        String netType = "5";
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();


            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        switch (activeNetInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                netType = "1";// GPRS
                                break;
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                netType = "2";// EDGE
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                netType = "3";// 3G
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                                netType = "3";// HSDPA
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                netType = "3";// HSPA
                                break;
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                netType = "5";// CDMA
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                netType = "5";// Unknown
                                break;
                            case 11:
                                netType = "5";// Unknown
                                break;
                            case 9:
                                netType = "3";// 3G
                                break;
                            case 5:
                                netType = "3";// 3G
                                break;
                            case 6:
                                netType = "3";// 3G
                                break;
                            case 12:
                                netType = "3";// 3G
                                break;
                            case 15:
                                netType = "3";// 3G
                                break;
                            case 14:
                                netType = "3";// 3G
                                break;
                            default:
                                netType = "5";
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = "4";// WIFI
                        break;
                }
            }
        } catch (Throwable tr) {

        }
        return netType;
    }

    /**
     * Builds a fresh DeviceInfo per call and maps the operator name the same way
     * refreshNetworkInfo does; a missing or unrecognized name, or a null JSON whose read throws
     * inside the try, returns 5.
     */
    public static String getOperatorType(Context context) {
        String operator = "UNKNOWN";
        String operators = "5";
        com.obratix.android.utils.DeviceInfo deviceInfo = new com.obratix.android.utils.DeviceInfo(context);
        JSONObject deviceInfoJson = deviceInfo.getDeviceInfo();
        try {
            operator = deviceInfoJson.getString("ProvidersName ".toString());
        } catch (Exception e) {

        }
        if (!operator.equals("UNKNOWN")) {
            if (operator.equals("CHINA_MOBILE")) {
                operators = "1";
            } else if (operator.equals("CHINA_UNICOM")) {
                operators = "2";
            } else if (operator.equals("CHINA_TELCOM")) {
                operators = "3";
            }
        }
        return operators;
    }

    /**
     * Returns the model string from a fresh DeviceInfo JSON, or an empty string when the key is
     * missing or the JSON is null.
     */
    public static String getDeviceModel(Context context) {
        String deviceModel = "";
        com.obratix.android.utils.DeviceInfo deviceInfo = new com.obratix.android.utils.DeviceInfo(context);
        JSONObject deviceInfoJson = deviceInfo.getDeviceInfo();
        try {
            deviceModel = deviceInfoJson.getString("model");
        } catch (Exception e) {

        }
        return deviceModel;
    }

    /**
     * Returns the brand string from a fresh DeviceInfo JSON, or an empty string when the lookup
     * throws.
     */
    public static String getDeviceBrand(Context context) {
        String brand = "";
        com.obratix.android.utils.DeviceInfo deviceInfo = new com.obratix.android.utils.DeviceInfo(context);
        JSONObject deviceInfoJson = deviceInfo.getDeviceInfo();
        try {
            brand = deviceInfoJson.getString("brand");
        } catch (Exception e) {

        }
        return brand;
    }

    /**
     * Returns the release string from a fresh DeviceInfo JSON, or an empty string when the lookup
     * throws.
     */
    public static String getOsVersion(Context context) {
        String osVersion = "";
        com.obratix.android.utils.DeviceInfo deviceInfo = new com.obratix.android.utils.DeviceInfo(context);
        JSONObject deviceInfoJson = deviceInfo.getDeviceInfo();
        try {
            osVersion = deviceInfoJson.getString("release");
        } catch (Exception e) {

        }
        return osVersion;
    }

}
