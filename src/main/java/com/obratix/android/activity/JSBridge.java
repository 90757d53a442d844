/*
 * Exposes methods to WebView JavaScript that close the hosting activity and hand a result back to
 * native code. finishWithJson parses the page's JSON and maps its type, status and event fields to
 * an outcome. That outcome is one of three things: an activity result with code 3002 and extras
 * under "type_js" and "type_json", the raw JSON passed to an OnBackListener, or a "cb_web"
 * callback sent through SdkCore.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obratix.android.SdkCore;

import org.json.JSONObject;

/**
 * WebView 页面与原生界面之间用于回调交互事件的 JSBridge 类
 */
public class JSBridge {
	public static final String TYPE_JS = "type_js";
	public static final String TYPE_JSON = "type_json";
	public static final String TYPE_STATE = "state";
	public static final String TYPE_EVENT = "event";
	/**
	 * Result code passed to setResult, which lets the launching activity recognise a finish driven
	 * by the bridge.
	 */
	public static final int JSBRIDGE_FINISH = 3002;
    private Activity activity;
    private String pageType;//页面标识

    public JSBridge(Activity activity, String pageType, OnBackListener backListener) {
        this.activity = activity;
        this.pageType = pageType;
        this.mListener = backListener;
    }

    public OnBackListener mListener;


    public interface OnBackListener {
    	public void onClick(String json);
    }
    
    /**
     * 根据 H5 返回的 json 结束页面，结果类型 0: 正常返回 1：异常返回 2：type 为 1 或 2 且 status 为 0 时返回
     */
    @JavascriptInterface
    public void finishWithJson(String json) {
    	if (!TextUtils.isEmpty(json)) {
    	    try {
    	        JSONObject object = new JSONObject(json);
                String type = object.optString("type");
                // Defaults apply when the keys are absent: status "0" and event "-1".
                String state = "0";
                String event = "-1";
                if (object.has("status")) {
                    state = object.optString("status");
                }
                if (object.has("event")) {
                    event = object.optString("event");
                }
                // Event "1" takes priority over type. On the "agreement" page the raw JSON goes to
                // the listener, which must be non-null there; on other pages it becomes a web
                // callback.
                if (TextUtils.equals("1", event)) {
                    if (TextUtils.equals("agreement", pageType)) {
                        mListener.onClick(json);
                    } else {
                        sendCallback(activity, type, json, event, state);
                    }
                } else if (TextUtils.equals("1", type) || TextUtils.equals("2", type)) {
                    if (TextUtils.equals("0",state)) {
                        finishWithResult(activity, "2", json);
                    } else {
                        finishWithResult(activity, "1", json);
                    }
                } else if (TextUtils.equals("0", type)) {
                    finishWithResult(activity, "0", json);
                }else{
                    finishWithResult(activity, "-1", json);
                }
    	    } catch (Throwable e) {
    	    	// Malformed JSON, or anything thrown by the listener or the callback, still closes
    	    	// the page with result "-1".
    	    	finishWithResult(activity, "-1", json);
    	    }
    	} else {
    	    finishWithResult(activity, "-1", json);
    	}
    }
    
    /**
     * H5 页面请求返回时调用，以空结果关闭页面
     */
    @JavascriptInterface
    public void goBackNativeWithJson(String json) {
    	finishWithResult(activity, "", "");
    }

    /**
     * Posts to the UI thread, so the method can be called from any thread, including the one that
     * runs JavaScript interface methods.
     */
    public void makeToast(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendCallback(Activity activity, String result, String json, String event, String status) {
        // The activity is finished before the callback is sent. The Bundle carries the page type
        // under "type_js" and the status under "state", and no activity result is set.
        activity.finish();
    	Bundle responseData = new Bundle();
        responseData.putString(JSBridge.TYPE_JS, result);
        responseData.putString(JSBridge.TYPE_STATE, status);
        SdkCore.getInstance().getCallbackHandler().sendCallback("cb_web", responseData);
    }

    private void finishWithResult(Activity activity, String result,
                                  String json) {
        Intent intent = new Intent();
        intent.putExtra(JSBridge.TYPE_JS, result);
        intent.putExtra(JSBridge.TYPE_JSON, json);
        activity.setResult(JSBridge.JSBRIDGE_FINISH, intent);
    	activity.finish();
    }
}
