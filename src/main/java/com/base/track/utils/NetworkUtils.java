/*
 * Returns the network type from a new DeviceUtilIm built on every call, so nothing is cached
 * between calls.
 */
package com.base.track.utils;

import android.content.Context;

import com.base.deviceutils.helper.DeviceUtilIm;

public class NetworkUtils {

    /**
     * "WIFI", "CELLULAR", "OTHERNET", "OFFLINE" or "N/A" (DeviceUtilIm.getBsNetworkType).
     */
    public static String networkType(Context context) {
        return new DeviceUtilIm(context).getBsNetworkType();
    }
}
