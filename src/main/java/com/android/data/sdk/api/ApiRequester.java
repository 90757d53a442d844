/*
 * Builds and sends the SDK's HTTP calls. The CDN config, schema fetch, report upload, time config
 * and heartbeat calls each build a fresh OkHttpClient from SdkConfig's current common timeouts.
 * Each hands that client and a Request to an async HttpClient2, which delivers the result to the
 * given ResponseCallback. Apart from the CDN URL, hosts come from SdkConfig's SchemaHostList, so
 * SdkConfig.init must run first. The three POST calls sign their parameter map using its appkey
 * entry and strip appkey before sending; verifyChannel alone runs synchronously on a client the
 * caller supplies.
 */
package com.android.data.sdk.api;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.domain.model.HttpMethod;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.domain.model.SchemaHostList;
import com.android.data.sdk.domain.model.Timeout;
import com.android.data.sdk.net.HttpClient2;
import com.android.data.sdk.net.RequestBuilder;
import com.android.data.sdk.net.RetryInterceptor;
import com.android.data.sdk.utils.SignUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ApiRequester {

    /**
     * May be null; fetchCdnConfig returns early in that case.
     */
    private PreDefined preDefined;

    /**
     * Read once in the constructor from the GAME_INFO_URL static-data entry and passed with
     * gameInfoUrlNet to SchemaHostList.getSchema; stays null when the entry is absent.
     */
    private String gameInfoUrl;

    /**
     * Same source and use as gameInfoUrl, taken from the GAME_INFO_URL_NET entry.
     */
    private String gameInfoUrlNet;

    /**
     * Package-private, so instances are created inside this package. Null or empty static data
     * leaves both URL fields null, and entries are converted with toString, so a non-string value
     * is stored as its string form.
     */
    ApiRequester(PreDefined preDefined) {
        this.preDefined = preDefined;
        if(null != preDefined && null != preDefined.getStaticData() && !preDefined.getStaticData().isEmpty()){
            if(preDefined.getStaticData().containsKey("GAME_INFO_URL")){
                gameInfoUrl = preDefined.getStaticData().get("GAME_INFO_URL").toString();
            }
            if(preDefined.getStaticData().containsKey("GAME_INFO_URL_NET")){
                gameInfoUrlNet = preDefined.getStaticData().get("GAME_INFO_URL_NET").toString();
            }
        }

    }

    /**
     * Fires an async GET at the configured CDN URL, with the callback run on
     * RuntimeThread.EXECUTOR rather than MAIN. With no preDefined or an empty CDN URL it logs a
     * RuntimeException and returns without ever calling the callback.
     */
    public void fetchCdnConfig(ResponseCallback callback) {
        if (null == preDefined || TextUtils.isEmpty(preDefined.getCDNUrl())) {
            RuntimeException e = new RuntimeException("cdn config url is empty!");
            LogUtils.printExceptionStackTrace(e);
            return;
        }

        HttpClient2 httpClient2 = new HttpClient2.Builder()
                .async(true)
                .callback(RuntimeThread.EXECUTOR, callback)
                .build();

        Request request = new RequestBuilder()
                .url(preDefined.getCDNUrl())
                .method(HttpMethod.GET)
                .build();

        Timeout commonTimeout = SdkConfig.getInstance().getCommonTimeout();
        // A new client per call picks up any timeouts that SdkConfig.applyRemoteConfig changed
        // since the last request. OkHttp's own connection-failure retry is off, and no
        // RetryInterceptor is added for this fetch.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();
        httpClient2.execute(httpClient, request);
    }

    /**
     * Sends a GET to the URL that SchemaHostList picks from the two game-info URLs, with
     * requestData handed to RequestBuilder as params; the result reaches the callback on
     * RuntimeThread.MAIN. getSchemaHostList returns null until SdkConfig.init has run.
     */
    public void fetchSchema(Map<String, Object> requestData, ResponseCallback callback) {
        final SchemaHostList schemaHostList = SdkConfig.getInstance().getSchemaHostList();
        final String url = schemaHostList.getSchema(gameInfoUrl,gameInfoUrlNet);

        HttpClient2 httpClient2 = new HttpClient2.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        Request request = new RequestBuilder()
                .url(url)
                .method(HttpMethod.GET)
                .params(requestData)
                .build();

        Timeout commonTimeout = SdkConfig.getInstance().getCommonTimeout();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .build();
        httpClient2.execute(httpClient, request);
    }


    /**
     * POSTs a report to /api/realtime_log/data_report_upload on bestSchemaHost(1). The caller's
     * map is changed in place: sign is added and appkey removed before the map becomes the request
     * params.
     */
    public void uploadReport(Map<String, Object> requestData, ResponseCallback callback) {
        // If appkey is missing, get returns null and toString throws; that is caught and the
        // request goes out unsigned. An empty appkey also skips signing.
        try {
            if (!TextUtils.isEmpty(requestData.get("appkey").toString())) {
                addSign(requestData);
            }
        } catch (Throwable e) {
        }
        // computeSign already removes appkey when it signs; this removal covers the unsigned
        // paths, so appkey is removed on every path before the request is built.
        if(requestData.containsKey("appkey")){
            requestData.remove("appkey");
        }

        final SchemaHostList schemaHostList = SdkConfig.getInstance().getSchemaHostList();
        final String url = schemaHostList.bestSchemaHost(1) + "/api/realtime_log/data_report_upload";

        HttpClient2 httpClient2 = new HttpClient2.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        Request request = new RequestBuilder()
                .url(url)
                .method(HttpMethod.POST)
                .params(requestData)
                .build();

        Timeout commonTimeout = SdkConfig.getInstance().getCommonTimeout();
        // Unlike the two fetches, the POST calls add a RetryInterceptor built from preDefined,
        // while OkHttp's built-in retry stays off.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryInterceptor(preDefined))
                .build();
        httpClient2.execute(httpClient, request);
    }

    /**
     * Same sign-then-strip flow as uploadReport, but the POST goes to /app/time/conf on
     * bestConfigSchemaHost instead of bestSchemaHost.
     */
    public void fetchTimeConfig(Map<String, Object> requestData, ResponseCallback callback) {
        try {
            if (!TextUtils.isEmpty(requestData.get("appkey").toString())) {
                addSign(requestData);
            }
        } catch (Throwable e) {
        }
        if(requestData.containsKey("appkey")){
            requestData.remove("appkey");
        }


        final SchemaHostList schemaHostList = SdkConfig.getInstance().getSchemaHostList();
        final String url = schemaHostList.bestConfigSchemaHost() + "/app/time/conf";

        HttpClient2 httpClient2 = new HttpClient2.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        Request request = new RequestBuilder()
                .url(url)
                .method(HttpMethod.POST)
                .params(requestData)
                .build();

        Timeout commonTimeout = SdkConfig.getInstance().getCommonTimeout();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryInterceptor(preDefined))
                .build();
        httpClient2.execute(httpClient, request);
    }

    /**
     * Same sign-then-strip flow, posting to the heartbeat path on bestSchemaHost(0).
     */
    public void sendHeartbeat(Map<String, Object> requestData, ResponseCallback callback) {
        try {
            if (!TextUtils.isEmpty(requestData.get("appkey").toString())) {
                addSign(requestData);
            }
        } catch (Throwable e) {
        }
        if(requestData.containsKey("appkey")){
            requestData.remove("appkey");
        }


        final SchemaHostList schemaHostList = SdkConfig.getInstance().getSchemaHostList();
        String url=schemaHostList.bestSchemaHost(0) + "/app/time/heartbeat";
        if (null!=preDefined.getActivity1Class()){// v2 endpoint when an activity class is configured
            url=schemaHostList.bestSchemaHost(0) + "/app/v2/time/heartbeat";
        }

        HttpClient2 httpClient2 = new HttpClient2.Builder()
                .async(true)
                .callback(RuntimeThread.MAIN, callback)
                .build();

        Request request = new RequestBuilder()
                .url(url)
                .method(HttpMethod.POST)
                .params(requestData)
                .build();

        Timeout commonTimeout = SdkConfig.getInstance().getCommonTimeout();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(commonTimeout.getConnectTimeout(), Timeout.UNIT)
                .readTimeout(commonTimeout.getReadTimeout(), Timeout.UNIT)
                .retryOnConnectionFailure(false)
                .addInterceptor(new RetryInterceptor(preDefined))
                .build();
        httpClient2.execute(httpClient, request);
    }

    /**
     * Blocks the calling thread. The GET to requestHost plus /app/verify.channel runs on the given
     * client, so that client's timeouts and interceptors apply, and only the HTTP status code is
     * returned; network failures reach the caller as IOException.
     */
    public int verifyChannel(OkHttpClient httpClient, String requestHost) throws IOException {
        String url = requestHost + "/app/verify.channel";
        Request request = new RequestBuilder().url(url).method(HttpMethod.GET).build();

        return httpClient.newCall(request).execute().code();
    }


    /**
     * Must run before the request is built, because it adds sign to the caller's map and, through
     * computeSign, drops appkey from it.
     */
    private static void addSign(Map<String, Object> requestData) {
        String sign = computeSign(requestData);
        requestData.put("sign", sign);
    }

    /**
     * appkey is read and removed before the content is built, so it is passed separately to
     * SignUtils.sign and is not part of the signed string. sign is not yet in the map at this
     * point, so it is not included in its own input.
     */
    private static String computeSign(Map<String, Object> requestData) {
        final Object appKey = requestData.get("appkey");
        if(requestData.containsKey("appkey")){
            requestData.remove("appkey");
        }
        return SignUtils.sign(buildSignContent(requestData), appKey.toString());
    }

    /**
     * Concatenates the values of the remaining keys in ascending String order, with no separators
     * or key names, skipping item_name and item_desc in any letter case. The sort is
     * case-sensitive, so uppercase keys come before lowercase ones. Example: {b=2, a=1,
     * item_name=x} sorts to [a, b, item_name] and yields 12.
     */
    public static String buildSignContent(Map<String, Object> requestData) {
        String signContent = "";
        List<String> keysList = new ArrayList<String>(requestData.keySet());
        Collections.sort(keysList);
        String val = "";
        String key = "";
        for (int i = 0; i < keysList.size(); i++) {
            key = keysList.get(i);
            if (key != null && !key.equalsIgnoreCase("item_name") && !key.equalsIgnoreCase("item_desc")) {
                val = requestData.get(key).toString();
                if (val != null) {
                    signContent = signContent + val;
                }
            }
        }
        return signContent;
    }
}
