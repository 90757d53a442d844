/*
 * Checks two signals per framework: the process's mapped-library list and a class lookup through
 * the app's class loader. Either one counts as a hit.
 */
package com.base.deviceutils.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks for hooking frameworks loaded into this process: "substrate" (Cydia Substrate) and
 * "xposed" (Xposed bridge), each "1" when found in /proc/self/maps or on the class path, else "0".
 */
public class Hook {

    public static Map<String, String> getHook(Context context) {
        // Lower-cased so the name match in the maps is case-insensitive. If the maps file is
        // unreadable it gives "", and only the class checks count.
        String maps = Bridge.read("/proc/self/maps").toLowerCase();
        Map<String, String> map = new HashMap<>();
        map.put("substrate", maps.contains("substrate") || hasClass(context, "com.saurik.substrate.MS") ? "1" : "0");
        map.put("xposed", maps.contains("xposedbridge") || hasClass(context, "de.robv.android.xposed.XposedBridge") ? "1" : "0");
        return map;
    }

    private static boolean hasClass(Context context, String name) {
        try {
            // Passing false for initialize looks the class up without running its static
            // initialiser. Any Throwable, including NoClassDefFoundError, means not found.
            Class.forName(name, false, context.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
