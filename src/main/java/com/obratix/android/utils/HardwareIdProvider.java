/*
 * Resolves the application context at call time, so the result depends on whether the SDK has
 * stored one yet; callers must handle null as well as an empty id.
 */
package com.obratix.android.utils;

import android.content.Context;

import com.obratix.android.buvid.DeviceIdHelper;

/**
 * The phone's device id (IMEI) for callers without a Context: read through the SDK's app context;
 * null before the SDK has one, "" when the device gives none.
 */
public class HardwareIdProvider {

    public static String getId() {
        Context context = SdkUtils.getAppContext();
        return context == null ? null : DeviceIdHelper.getImei(context);
    }
}
