/*
 * Device id helpers of the data SDK. getOaid reads the OAID from shared storage and never throws.
 * The two checks reject empty values and known ids that name no device.
 */
package com.android.data.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.buvid.BuvidStorage;

/**
 * Device id checks of the data SDK. The OAID is the one the device-info SDK keeps (key "oaid" of the shared
 * preferences "config_data"); there is no OAID provider of its own.
 */
public class DeviceIdUtils {

    /**
     * Any failure gives "", which isValidOaid rejects.
     */
    public static String getOaid(Context context) {
        try {
            return (String) BuvidStorage.getValue(context, "oaid", "");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * An OAID of only zeros and dashes is what a device hands out when ad tracking is limited.
     */
    public static boolean isValidOaid(String oaid) {
        // matches() needs the whole string to fit, so an id with any character besides '0' and '-'
        // passes.
        return !TextUtils.isEmpty(oaid) && !oaid.matches("[0\\-]+");
    }

    /**
     * All zeros, or the one id that a whole series of early devices shared, names no device.
     */
    public static boolean isValidAndroidId(String androidId) {
        // The case-insensitive compare also rejects the listed id written in upper case.
        return !TextUtils.isEmpty(androidId) && !androidId.matches("0+")
                && !"9774d56d682e549c".equalsIgnoreCase(androidId);
    }
}
