/*
 * Reads two device figures: the current CPU frequency as a long, and the share of total RAM in use
 * as a percentage string, or null if the lookup throws.
 */
package com.base.track.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.base.deviceutils.utils.CpuInforUtils;

public class FlutterDeviceInfo {

    public static long getCpuFreq() {
        // A null or unparsable frequency string leaves the result at 0.
        long cpuFreq = 0;
        try {
            String cpuFreqStr = CpuInforUtils.getCurCpuFreq();
            if(cpuFreqStr == null){
                return cpuFreq;
            }
            cpuFreq= Long.parseLong(cpuFreqStr);
        } catch (Exception e) {
        }
        return cpuFreq;
    }

    public static String getAppMemory(Context context) {
        String null_str = null;
        try {
            ActivityManager mActManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mMemInfo = new ActivityManager.MemoryInfo();
            mActManager.getMemoryInfo(mMemInfo);
            double total = mMemInfo.totalMem / (1024.0 * 1024);
            double free = mMemInfo.availMem / (1024.0 * 1024);
            // Example: totalMem 4096 MB and availMem 1024 MB give (4096 - 1024) / 4096 * 100 =
            // 75.0, returned as "75.0".
            double percentUsed = ((total - free) / total) * 100;

            return String.valueOf(percentUsed);
        } catch (Exception e) {
            return null_str;
        }
    }
}
