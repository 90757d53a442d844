/*
 * Forwards the string that page script passes to finishWithResult, exposed by
 * @JavascriptInterface, on to the constructor's callback; a null callback makes it a no-op.
 */
package com.obratix.android.activity;

import android.webkit.JavascriptInterface;

public class RealNameJSBridge {

    public interface IJsBradgeCallBack {
        void onJsBradgeCallBack(String isSuccess);
    }

    private IJsBradgeCallBack callback;

    public RealNameJSBridge(IJsBradgeCallBack callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void finishWithResult(String isSuccess) {
        if (null != callback) {
            callback.onJsBradgeCallBack(isSuccess);
        }
    }
}
