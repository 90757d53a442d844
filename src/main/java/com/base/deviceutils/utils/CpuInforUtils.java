/*
 * Each getter reads the first line of one cpufreq file of core 0 through SystemInfoReader.
 * scaling_cur_freq holds the current clock and the cpuinfo files hold the limits; for example,
 * "1804800" means 1.8048 GHz.
 */
package com.base.deviceutils.utils;

import com.obratix.android.utils.SystemInfoReader;

import java.io.File;

/**
 * CPU clock of core 0 in kHz, read from sysfs cpufreq; "" where the kernel does not expose it.
 */
public class CpuInforUtils {

    private static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";

    public static String getCurCpuFreq() {
        return SystemInfoReader.readFirstLine(new File(CPUFREQ + "scaling_cur_freq"));
    }

    public static String getMinCpuFreq() {
        return SystemInfoReader.readFirstLine(new File(CPUFREQ + "cpuinfo_min_freq"));
    }

    public static String getMaxCpuFreq() {
        return SystemInfoReader.readFirstLine(new File(CPUFREQ + "cpuinfo_max_freq"));
    }
}
