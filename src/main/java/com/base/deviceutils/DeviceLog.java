/*
 * Thin wrapper over android.util.Log: stack traces go out as warnings under one fixed tag, and
 * info lines under the caller's tag.
 */
package com.base.deviceutils;

import android.util.Log;

/**
 * Log output of the device-info SDK.
 */
public class DeviceLog {

    private static final String TAG = "baseDeviceUtil";

    public static void printStackTrace(Throwable e) {
        Log.w(TAG, e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
