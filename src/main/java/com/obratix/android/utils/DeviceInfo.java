/*
 * Reads Build constants and the telephony service's operator name into a JSONObject; errors are
 * logged and never thrown, so the caller always gets an object back.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

/**
 * The phone's make, model, Android release and network operator, for reports.
 */
public class DeviceInfo {

    /**
     * Needed only to reach the telephony service.
     */
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getRelease() {
        return Build.VERSION.RELEASE;
    }

    /** keys ProvidersName (network operator name), model, release, brand */
    public JSONObject getDeviceInfo() {
        JSONObject json = new JSONObject();
        try {
            // Starts as "" so a missing service, a null name or a failed lookup still gives the
            // key with an empty value; the inner catch lets the other keys be added.
            String operator = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getNetworkOperatorName() != null) {
                    operator = tm.getNetworkOperatorName();
                }
            } catch (Throwable e) {
                LogUtils.printThrowableStackTrace(e);
            }
            json.put("ProvidersName", operator);
            json.put("model", getModel());
            json.put("release", getRelease());
            json.put("brand", getBrand());
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
        return json;
    }
}
