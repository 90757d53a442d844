/*
 * Returns true on the first matching sign: build strings typical of emulator images, or an
 * existing qemu or goldfish device file. The checks short-circuit left to right, so the file
 * probes run only when every build test fails.
 */
package com.base.deviceutils.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Tells an emulator from a device by its build values and the files emulators ship.
 */
public class SimulatorUtil {

    /**
     * Only existence is tested; none of these paths is opened.
     */
    private static final String[] EM_FILES = {"/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe",
            "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};

    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE) || Build.PRODUCT.startsWith("sdk") || hasEmFile();
    }

    public static boolean hasEmFile() {
        for (String path : EM_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
