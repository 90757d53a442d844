/*
 * Creates one HttpConfig lazily with double-checked locking; the volatile field makes the finished
 * instance visible to every thread, so all callers share the same OkHttpClient.
 */
package com.base.track.http;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the tracking SDK; each Request derives its own timeouts from it.
 */
public class HttpConfig {

    private static volatile HttpConfig mInstance;
    private final OkHttpClient httpClient = new OkHttpClient();

    public static HttpConfig getInstance() {
        if (mInstance == null) {
            synchronized (HttpConfig.class) {
                if (mInstance == null) {
                    mInstance = new HttpConfig();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
