/*
 * Reads the IMEI and Android ID and caches them in static fields. An empty result is cached but
 * not reused, because the empty check sends the next call back to the system.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceIdHelper {

    private static String cachedImei;
    private static String cachedAndroidId;

    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        String ret = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                // getDeviceId can throw, for example when the phone-state permission is missing,
                // which leaves ret as "".
                ret = tm.getDeviceId();
            }
        } catch (Throwable e) {
            ret = "";
        }

        // Values rejected by isValidImei are treated as no IMEI.
        if (!TextUtils.isEmpty(ret) && !isValidImei(ret)) {
            ret = "";
        }
        cachedImei = ret;
        return ret;
    }

    public static boolean isValidImei(String imei) {
        return !"000000000000000".equals(imei) && !"00000000000000".equals(imei);
    }

    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }
        String androidID = "";
        try {
            // Reads the ANDROID_ID key through Settings.System, leaving "" if the lookup throws.
            androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        cachedAndroidId = androidID;
        return androidID;
    }
}
