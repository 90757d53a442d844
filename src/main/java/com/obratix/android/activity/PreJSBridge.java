/*
 * Exposes finishWithResult to JavaScript in a WebView. Each call is forwarded to the callback
 * given at construction and does nothing when that callback is null.
 */
package com.obratix.android.activity;

import android.webkit.JavascriptInterface;

public class PreJSBridge {

    private IJsBradgeCallBack callback;

    public PreJSBridge(IJsBradgeCallBack callBack){
        this.callback=callBack;
    }

    @JavascriptInterface
    public void finishWithResult(){
        if(null!=callback){
            callback.onJsBradgeCallBack();
        }
    }

    public interface IJsBradgeCallBack{
        void onJsBradgeCallBack();
    }
}
