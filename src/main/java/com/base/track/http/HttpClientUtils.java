package com.base.track.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Lazily creates one shared instance that holds a main-thread Handler, used to post request
 * callbacks to the UI thread, and starts request builders for a URL.
 */
public class HttpClientUtils {
    private static HttpClientUtils mInstance;
    private Handler mDelivery;

    public static HttpClientUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtils();
                }
            }
        }
        return mInstance;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Must run before any request completes, because HttpUtils.runOnUiThread posts through this
     * handler and a null handler throws.
     */
    public void init() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Needs no instance, but init must still have run before the request's callbacks arrive.
     */
    public static Request doRequest(String url) {
        return new Request(url);
    }
}
