/*
 * Finds the device's Wi‑Fi MAC address and caches it, and checks MACs and Android IDs against
 * exclusion lists. getMacAddress tries these sources in order: a system property, the WifiManager
 * connection info, the sysfs address file of the Wi‑Fi interface, and finally the NetworkInterface
 * list. The method is synchronized, so the static cache is filled by one thread at a time.
 */
package com.obratix.android.buvid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obratix.android.utils.SystemInfoReader;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressHelper {

    private static final String[] blacklistedMacs = new String[]{"00:90:4C:11:22:33"};
    private static final String[] excludedNames = new String[]{};
    /**
     * Null means no lookup has finished yet. Once the field is set, even to "", later calls return
     * it directly.
     */
    private static String cachedMac = null;

    @SuppressLint({"HardwareIds", "CatchAndPrintStackTrace"})
    public static synchronized String getMacAddress(Context context) {
        try {
            if (cachedMac != null) {
                return cachedMac;
            }
            cachedMac = SystemInfoReader.getSystemProperty("wlan.lge.wifimac");
            // A non-empty property value wins and stays cached.
            if (cachedMac.length() > 0) {
                return cachedMac;
            }
            if (context != null) {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    if (wifiInfo != null) {
                        cachedMac = wifiInfo.getMacAddress();
                        // The listed value is treated as no address and falls through. Any other
                        // result is returned; a null return leaves the cache unset, so the next
                        // call retries.
                        if (!"02:00:00:00:00:00".equals(cachedMac)) {
                            return cachedMac;
                        }
                    }
                }
            }
            String interfaze = SystemInfoReader.getSystemProperty("wifi.interface");
            if (TextUtils.isEmpty(interfaze)) {
                // Falls back to wlan0 when the property gives no interface name.
                interfaze = "wlan0";
            }
            // Reads the first line of /sys/class/net/<interface>/address.
            cachedMac = SystemInfoReader.readFirstLine(new File("/sys/class/net/" + interfaze + "/address"));
            if (TextUtils.isEmpty(cachedMac)) {
                try {
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    while (interfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = interfaces.nextElement();
                        if (!networkInterface.getName().equalsIgnoreCase(interfaze)) {
                            continue;
                        }
                        byte[] addr = networkInterface.getHardwareAddress();
                        if (addr == null) {
                            // An interface with no hardware address ends the search and leaves
                            // cachedMac empty.
                            break;
                        }
                        StringBuilder buf = new StringBuilder();
                        byte[] addrBytes = addr;
                        int length = addrBytes.length;
                        for (int index = 0; index < length; index++) {
                            // Each byte becomes two uppercase hex digits and a colon. For example,
                            // bytes 0x0A and 0xBC give "0A:BC:", and the next step removes the
                            // trailing colon.
                            buf.append(String.format("%02X:", Byte.valueOf(addrBytes[index])));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        cachedMac = buf.toString();
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) { /* There is nothing we can do */ }

        return cachedMac;
    }

    /**
     * Compares against the blacklist ignoring case, so null and any unlisted MAC pass.
     */
    public static boolean isAllowedMac(String mac) {
        for (String blackedMac : blacklistedMacs) {
            if (blackedMac.equalsIgnoreCase(mac)) {
                return false;
            }
        }
        return true;
    }

    /**
     * excludedNames is empty, so every Android ID passes.
     */
    public static boolean isNotExcluded(String androidId) {
        for (String excludedName : excludedNames) {
            if (excludedName.equalsIgnoreCase(androidId)) {
                return false;
            }
        }
        return true;
    }

}
