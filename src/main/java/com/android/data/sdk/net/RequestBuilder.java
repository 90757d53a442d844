/*
 * Turns a URL, an HttpMethod and a parameter map into an OkHttp Request. For GET the parameters
 * are added as a query string, and for POST they become a form body. For any other method, or for
 * a GET whose URL already contains '?', the parameters are dropped. build returns null when the
 * URL is empty.
 */
package com.android.data.sdk.net;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.Request;

import com.android.data.sdk.domain.model.HttpMethod;
import com.obratix.android.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Map;

public class RequestBuilder {


    private Map<String, String> headers;
    private HttpMethod method;
    private String url;
    private Map<String, Object> params;
    private boolean encode;


    public RequestBuilder url(String url) {

        this.url = url;
        return this;
    }

    public RequestBuilder method(HttpMethod method) {

        this.method = method;
        return this;
    }

    public RequestBuilder params(Map<String, Object> params) {

        this.params = params;
        return this;
    }

    public Request build() {

        // A null or empty URL yields null instead of a Request, so callers must check the result.
        if (TextUtils.isEmpty(url))
            return null;

        Request.Builder requestBuilder = new Request.Builder();
        if (null != headers) {

            for (Map.Entry<String, String> entry : headers.entrySet()) {

                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        StringBuilder urlBuilder = new StringBuilder(url);
        if (null != params && !params.isEmpty()) {

            String charset = "UTF-8";
            if (method == HttpMethod.GET && !url.contains("?")) {

                urlBuilder.append('?');

                String key;
                String value;
                for (Map.Entry<String, Object> entry : params.entrySet()) {

                    key = entry.getKey();

                    urlBuilder.append(key).append('=');

                    value = String.valueOf(entry.getValue());
                    if (encode) {

                        try {

                            value = URLEncoder.encode(value, charset);
                        } catch (Exception e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
                    }
                    urlBuilder.append(value).append('&');
                }

                // The map is known to be non-empty here, so there is always a trailing '&' to
                // remove.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);

            } else if (method == HttpMethod.POST) {

                FormBody.Builder formBodyBuilder = new FormBody.Builder();

                String key;
                String value;
                for (Map.Entry<String, Object> entry : params.entrySet()) {

                    key = entry.getKey();
                    value = String.valueOf(entry.getValue());
                    // An encoded value goes to addEncoded so FormBody does not encode it a second
                    // time. If encoding throws, the value is still raw and add encodes it instead.
                    if (encode) {
                        try {
                            value = URLEncoder.encode(value, charset);

                            formBodyBuilder.addEncoded(key, value);
                        } catch (Exception e) {
                            LogUtils.printExceptionStackTrace(e);
                            formBodyBuilder.add(key, value);
                        }
                    } else {
                        formBodyBuilder.add(key, value);
                    }
                }

                requestBuilder.post(formBodyBuilder.build());
            }
        }
        // The URL is set only after the query string is appended. Without a post() call,
        // Request.Builder keeps its default GET method.
        requestBuilder.url(urlBuilder.toString());
        return requestBuilder.build();
    }

}
