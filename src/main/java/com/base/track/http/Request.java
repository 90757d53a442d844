package com.base.track.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Builds and sends one form POST. Callers chain setters to collect params, headers, an optional
 * prebuilt body and a timeout. execute then checks the URL, builds the body and the OkHttp
 * request, and enqueues it on a client derived from the shared HttpConfig client. Results come
 * back through the Callback: errors are posted to the main thread, while the converted body
 * reaches onSuccess on the OkHttp callback thread. Both maps are HashMaps, so a repeated key
 * overwrites the earlier value.
 */
public class Request {
    private String url;
    private Map<String, Object> mParams;
    private Map<String, String> mHeaders;
    /**
     * When set, this replaces the form built from mParams entirely, so any params are ignored.
     */
    private transient RequestBody requestBody;
    /**
     * Seconds, applied alike to connect, read and write; the default is 5.
     */
    private transient long customTimeout = 5L;

    public Request(String url) {
        this.url = url;
        mParams = new HashMap<>();
        mHeaders = new HashMap<>();
    }

    // 设置自定义时间
    public Request setTimeout(long timeout) {
        this.customTimeout = timeout;
        return this;
    }

    // 设置自定义
    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * http header
     */
    public Request setHeaders(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    /**
     * putAll merges, overwriting keys already present; a null map throws.
     */
    public Request setHeaders(Map<String, String> headers) {
        mHeaders.putAll(headers);
        return this;
    }

    public Request removeHeader(String key) {
        mHeaders.remove(key);
        return this;
    }

    public Request removeAllHeaders() {
        mHeaders.clear();
        return this;
    }

    /**
     * Values are stored as objects and turned to text only when the body is built, through
     * String.valueOf.
     */
    public Request setParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Integer value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Double value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Float value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Long value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Boolean value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(Map<String, Object> params) {
        mParams.putAll(params);
        return this;
    }

    public Request removeParams(String key) {
        mParams.remove(key);
        return this;
    }

    public Request removeAllParams() {
        mParams.clear();
        return this;
    }

    public void execute(final Callback callback) {
        // An invalid URL ends the call here: nothing is sent and the callback is never invoked.
        Exception exception = HttpUtils.checkUrl(url);
        if (exception != null) {
            return;
        }
        RequestBody body = generateRequestBody();
        okhttp3.Request request = generateRequest(body);
        // newBuilder shares the base client's pool and dispatcher but gives this call its own
        // timeouts without changing the shared client.
        OkHttpClient.Builder builder = HttpConfig.getInstance().getHttpClient().newBuilder()
                .connectTimeout(customTimeout, TimeUnit.SECONDS)
                .readTimeout(customTimeout, TimeUnit.SECONDS)
                .writeTimeout(customTimeout, TimeUnit.SECONDS);

        OkHttpClient okHttpClient1 = builder.build();
        okHttpClient1.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 主动取消时回调原始异常
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().toLowerCase().contains("canceled")) {
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                    return;
                }
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Exception("IOException"));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    // The body is converted before the status is checked, so it is read even for
                    // error codes. A null conversion result throws here and is reported as
                    // "unknown exception".
                    final String result = callback.convertResponse(response).toString();
                    final int httpCode = response.code();
                    boolean isHttpOk = HttpUtils.httpOk(httpCode);

                    if (isHttpOk) {
                        // Called directly on the OkHttp thread, not posted. An exception thrown
                        // from onSuccess is caught below and becomes an onError call.
                        callback.onSuccess(result);
                    } else {
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new Exception("http state error: " + httpCode));
                            }
                        });
                    }

                } catch (final Throwable e) {
                    // Any throwable from conversion or from onSuccess is reported with one fixed
                    // message, and the original throwable is not passed on.
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new Exception("unknown exception"));
                        }
                    });
                    return;
                }
            }
        });
    }

    /**
     * 根据本地的配置生成body
     */
    private RequestBody generateRequestBody() {
        RequestBody body;
        // A custom body wins. Otherwise the params are run through Uri.encode, since urlEncoded is
        // passed as false.
        if (requestBody != null) {
            body = requestBody;
        } else {
            body = HttpUtils.generateRequestBody(mParams, false);
        }
        return body;

    }

    private okhttp3.Request generateRequest(RequestBody body) {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        HttpUtils.appendHeaders(requestBuilder, mHeaders);
        // Always a POST. Headers go on first because appendHeaders replaces the builder's whole
        // header set.
        requestBuilder.post(body).url(url);

        return requestBuilder.build();
    }
}
