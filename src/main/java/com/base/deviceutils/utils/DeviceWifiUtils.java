/*
 * Reads Wi-Fi state through the WifiManager that wifiManager returns only after the
 * ACCESS_WIFI_STATE check, so both public methods share one gate. getWifiInfo reads the current
 * connection, and getWifiList reads the cached scan results without starting a scan. Exceptions
 * are logged and turn into "" or a partial list.
 */
package com.base.deviceutils.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.base.deviceutils.DeviceLog;
import com.base.deviceutils.helper.DeviceHelper;

import java.util.List;

import org.json.JSONArray;

/**
 * The Wi-Fi network the device is on and the networks it sees; "" without ACCESS_WIFI_STATE or
 * Wi-Fi.
 */
public class DeviceWifiUtils {

    /**
     * type is "SSID" or "BSSID" (WifiType).
     */
    @SuppressLint("MissingPermission")
    public static String getWifiInfo(Context context, String type) {
        try {
            WifiManager wifi = wifiManager(context);
            if (wifi == null) {
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return "";
            }
            // Any type other than "BSSID" reads the SSID. Android returns a named network's SSID
            // wrapped in double quotes.
            String value = "BSSID".equals(type) ? info.getBSSID() : info.getSSID();
            return value == null ? "" : value;
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        return "";
    }

    /**
     * The last scan's networks as a JSON array of "ssid,bssid,level" entries.
     */
    @SuppressLint("MissingPermission")
    public static String getWifiList(Context context) {
        JSONArray array = new JSONArray();
        try {
            WifiManager wifi = wifiManager(context);
            if (wifi == null) {
                // Without the permission or the service this returns "" rather than "[]", so
                // callers can tell that case apart from an empty scan.
                return "";
            }
            List<ScanResult> results = wifi.getScanResults();
            if (results != null) {
                for (ScanResult r : results) {
                    // The three fields are joined with commas inside one string. The level is the
                    // signal strength in dBm, so an entry ends in ",-55" for a -55 dBm network.
                    array.put(r.SSID + "," + r.BSSID + "," + r.level);
                }
            }
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
        }
        // An exception in the middle of the loop still returns the entries added so far.
        return array.toString();
    }

    private static WifiManager wifiManager(Context context) {
        if (!DeviceHelper.checkHasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            return null;
        }
        // Takes the service from the application context, so the WifiManager is not tied to an
        // Activity context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
