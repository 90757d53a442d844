/*
 * Handles the outcome of a real-name submission for TouristActivity. Success clears the name and
 * ID fields and shows the success state, and failure toasts the bundle's "message".
 */
package com.obratix.android.activity;

import android.os.Bundle;

import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

class TouristActivity$15 extends SimpleTaskCallBackListener {
    /**
     * Must be assigned before either callback runs.
     */
    TouristActivity activity;

    @Override
    public void onSuccess(Bundle params) {
        activity.realNameEdit.setText("");
        activity.idCardEdit.setText("");
        activity.showRealNameSuccess();
    }

    @Override
    public void onFailed(Bundle params) {
        String error_msg = params.getString("message");
        ToastUtils.showToast(activity.context, error_msg);
    }

}
