package com.base.track.http;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Helpers that Request uses to build an OkHttp form body and headers, check a URL before sending,
 * classify status codes and post callbacks to the main thread.
 */
class HttpUtils {

    public static void runOnUiThread(Runnable runnable) {
        // Throws a NullPointerException if HttpClientUtils.init has not run, since the delivery
        // handler is then null.
        HttpClientUtils.getInstance().getDelivery().post(runnable);
    }

    /**
     * Both branches add with addEncoded, so FormBody never encodes a second time. With urlEncoded
     * true the values are taken as already encoded; with false they go through Uri.encode, so "a
     * b" becomes "a%20b". A null value becomes the text "null", and a null or empty map gives an
     * empty body.
     */
    public static RequestBody generateRequestBody(Map<String, Object> params, boolean urlEncoded) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value;
                if (urlEncoded) {
                    value = String.valueOf(params.get(key));
                } else {
                    value = Uri.encode(String.valueOf(params.get(key)));
                }
                bodyBuilder.addEncoded(key, value);
            }
        }
        return bodyBuilder.build();
    }

    public static okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        // builder.headers replaces every header already on the builder; entries with null or empty
        // values are dropped.
        if (headers == null || headers.isEmpty()) return builder;
        Headers.Builder headerBuilder = new Headers.Builder();
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            if (!TextUtils.isEmpty(value)) {
                headerBuilder.add(key, value);
            }
        }
        builder.headers(headerBuilder.build());
        return builder;
    }

    // 检查url
    public static Exception checkUrl(String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return new NullPointerException("url == null");
        }
        String lowerCaseUrl = url;
        if (lowerCaseUrl.regionMatches(true, 0, "ws:", 0, 3)) {
            lowerCaseUrl = "http:" + lowerCaseUrl.substring(3);
        } else if (lowerCaseUrl.regionMatches(true, 0, "wss:", 0, 4)) {
            lowerCaseUrl = "https:" + lowerCaseUrl.substring(4);
        }
        if (HttpUrl.parse(lowerCaseUrl) == null) {
            return new IllegalArgumentException("unexpected url: " + lowerCaseUrl);
        }
        return null;
    }

    public static boolean httpOk(int state) {
        // Counts 2xx as success except 204 and 205: 201 passes, while 204 and 300 fail.
        return state >= 200 && state < 300 && state != 204 && state != 205;
    }
}
