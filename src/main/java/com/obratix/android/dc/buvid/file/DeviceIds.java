/*
 * Reads the IMEI and Android ID and keeps them in static fields for later calls.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIds {
    private static String imei;
    private static String androidId;
    /**
     * An empty result is stored too, but the early return only fires for a non-empty value, so an
     * empty IMEI is looked up again on the next call. All-zero 15- and 14-digit values count as no
     * IMEI.
     */
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        String temp = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            temp = tm != null
                   ? tm.getDeviceId()
                   : "";
        } catch (Throwable ignore) {
        }

        if (!TextUtils.isEmpty(temp)) {
            if (!isValidImei(temp)) {
                temp = "";
            }
        }

        imei = temp;
        return temp;
    }

    public static boolean isValidImei(String imei) {
        return !"000000000000000".equals(imei) && !"00000000000000".equals(imei);
    }

    /**
     * Stores whatever the lookup returns; a null or empty value leads to a new lookup next time.
     */
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        String temp = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = temp;
        return temp;
    }
}
