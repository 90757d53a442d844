/*
 * All output goes through android.util.Log, and each call asks Log.isLoggable again, so changing
 * the tag's level at run time takes effect on the next message without a restart.
 */
package com.obratix.android.utils;

import android.util.Log;

/**
 * The SDK's log: messages and caught errors go to the Android log under the tag "ObraTix".
 * Messages and stack traces are written when that tag is loggable at DEBUG
 * (adb shell setprop log.tag.ObraTix DEBUG); printThrowableStackTrace(t, true) always writes.
 */
public class LogUtils {

    private static final String TAG = "ObraTix";

    private static boolean enabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void v(String msg) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        if (enabled()) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (enabled()) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (enabled()) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        // Logs under the caller's tag, but whether anything is logged is still decided by the
        // "ObraTix" tag's level.
        if (enabled()) Log.e(tag, String.valueOf(msg));
    }

    public static void printExceptionStackTrace(Throwable e) {
        printThrowableStackTrace(e, false);
    }

    public static void printThrowable(Throwable e) {
        printThrowableStackTrace(e, false);
    }

    public static void printThrowableStackTrace(Throwable e) {
        printThrowableStackTrace(e, false);
    }

    public static void printThrowableStackTrace(Throwable e, boolean always) {
        if (always || enabled()) Log.e(TAG, String.valueOf(e), e);
    }
}
