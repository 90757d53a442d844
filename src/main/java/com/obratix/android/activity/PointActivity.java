/*
 * Shows a prompt screen for launches whose intent extra is "point". It copies SDK settings into
 * SdkConfig and keeps the calling pid in a field. The close button and the back key both end in
 * onBackPressed. That method stores {"result":"1"} for the calling pid in ActivityBridge.results,
 * notifies that pid's lock in ActivityBridge.pidLocks, and finishes. Unlike NoticeActivity,
 * callingPid here is an instance field, and the screen has no non-closable path.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity extends BaseActivity {

    private Bundle extras;
    private int callingPid;
    private TextView titleView;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without an initialized ObraTix instance, the screen closes before any layout is set.
        if (null == com.obratix.android.ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutIds.pointActivity);

        extras = getIntent().getExtras();
        // Any other intent value leaves the title unset and the close button without a listener;
        // back still reports result "1".
        if (extras != null && extras.getString("intent").equals("point")) {
            SdkConfig.appId = extras.getString("appId");
            SdkConfig.channel = extras.getString("channel");
            SdkConfig.serverId = extras.getString("serverId");
            SdkConfig.merchantId = extras.getString("merchantId");
            SdkConfig.key = extras.getString("key");
            SdkConfig.appKey = extras.getString("appKey");
            callingPid = extras.getInt("CallingPid");
            titleView = (TextView) findViewById(ResourceIds.IdRes.titleText);
            titleView.setText("提示");
            closeButton = (Button) findViewById(ResourceIds.IdRes.pointCloseButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    /**
     * 把返回码赋值进去并关闭Activity
     */
    protected void setResultAndFinish(JSONObject jsonObject) {
        // A null argument skips storing a result but still notifies the waiting lock and finishes.
        if (jsonObject != null) {
            ActivityBridge.results.put(callingPid, jsonObject.toString());
        }
        // The lock object is looked up by the same pid the result was stored under, so a waiter on
        // it can read the result after waking.
        Integer pidLock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (pidLock) {
                pidLock.notifyAll();
            }
        } catch (Exception e) {
        	LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The result is the string "1", not a number.
            jsonObject.put("result", "1");
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        setResultAndFinish(jsonObject);
    }

}
