/*
 * Keeps each key as its own file under files/obratix_cache and reads it back whole as UTF-8.
 * Errors in either direction are logged, not thrown, so a failed read looks the same as an absent
 * key: both give "". The size limit lives only in canWrite, so callers that need it check there
 * before calling writeCache.
 */
package com.obratix.android.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Small text values kept across runs, one file per key in the app's files dir ("obratix_cache").
 */
public class CacheFileUtils {

    /** The largest value (in bytes) that is written. */
    private static final int MAX_SIZE = 64 * 1024;

    /**
     * Counts encoded bytes: 60000 ASCII characters (60000 bytes) pass, 30000 Chinese characters
     * (90000 bytes at 3 each) do not; null is refused.
     */
    public static boolean canWrite(Context context, String data) {
        return data != null && data.getBytes(Charset.forName("UTF-8")).length <= MAX_SIZE;
    }

    public static void writeCache(Context context, String key, String value) {
        try {
            // FileOutputStream truncates the old file, so each write replaces the value; a null
            // value fails after that truncation, leaving an empty file that reads back as "".
            OutputStream out = new FileOutputStream(file(context, key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
        }
    }

    /** "" when nothing is stored under key */
    public static String readCache(Context context, String key) {
        try {
            File file = file(context, key);
            if (!file.exists()) {
                return "";
            }
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e);
            return "";
        }
    }

    private static File file(Context context, String key) {
        File dir = new File(context.getFilesDir(), "obratix_cache");
        // Runs on every access and does nothing once the folder exists; key becomes a file name,
        // so it must not contain a path separator.
        dir.mkdirs();
        return new File(dir, key);
    }
}
