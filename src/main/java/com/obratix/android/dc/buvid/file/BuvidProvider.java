/*
 * Produces a device-derived buvid string and keeps the last generated value in memory. getBuvid
 * returns the cached value if present; otherwise it schedules generation on TaskExecutor and
 * returns whatever is cached right after scheduling, which stays empty until the task has run.
 * generate walks id sources in priority order (IMEI, OAID, Android ID, then a random UUID) and
 * builds a two-letter source tag, three characters picked from the hash, then the hash itself.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.text.TextUtils;

import com.android.data.sdk.utils.DeviceIdUtils;

import java.util.UUID;
import com.obratix.android.buvid.IdHasher;
import com.obratix.android.buvid.TaskExecutor;

/**
 * Buid提提供
 **/
public final class BuvidProvider {
    /**
     * Last generated id, read and written under the BuvidProvider class lock; empty until a
     * background generation finishes.
     */
    private        String alertShown = "";

    public static  BuvidProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }
    private BuvidProvider() {

    }
    public String getBuvid(final Context context) {
        String  str;
        synchronized (BuvidProvider.class) {
            str = TextUtils.isEmpty(alertShown) ? "" : alertShown;
        }
        if (TextUtils.isEmpty(str)) {
            TaskExecutor.execute(2, new Runnable() {
                @Override
                public void run() {
                    String temp = generate(context).toUpperCase();
                    synchronized (BuvidProvider.class) {
                        alertShown = temp;
                    }
                }
            });
            synchronized (BuvidProvider.class) {
                str = alertShown;
            }
        }
        return str;
    }

    @SuppressWarnings("ConstantConditions")
    public static String generate(Context context) {
        String temp,md5;
        StringBuilder sb;
        try {
            temp = null;
            temp = DeviceIds.getImei(context);
            if (!TextUtils.isEmpty(temp) && FakeImeiFilter.isReal(temp)) {
                md5 = IdHasher.hash(temp);
                sb = new StringBuilder();
                sb.append("XZ");
                sb.append(extractSuffix(md5));
                sb.append(md5);
                return sb.toString();
            }
        } catch (Throwable t) {
            // fall back to the next id source
        }

        temp = DeviceIdUtils.getOaid(context);
        if (!TextUtils.isEmpty(temp) && DeviceIdUtils.isValidOaid(temp)) {
            md5 = IdHasher.hash(temp);
            sb = new StringBuilder();
            sb.append("XY");
            sb.append(extractSuffix(md5));
            sb.append(md5);
            return sb.toString();
        }

        temp = DeviceIds.getAndroidId(context);
        if (!TextUtils.isEmpty(temp) && DeviceIdUtils.isValidAndroidId(temp)) {
            md5 = IdHasher.hash(temp);
            sb = new StringBuilder();
            sb.append("XX");
            sb.append(extractSuffix(md5));
            sb.append(md5);
            return sb.toString();
        }

        // The random fallback skips hashing: the 32 hex digits of the UUID, with dashes removed,
        // are used directly.
        temp = UUID.randomUUID().toString().replace("-", "");
        sb = new StringBuilder();
        sb.append("XW");
        sb.append(extractSuffix(temp));
        sb.append(temp);
        return sb.toString();
    }

    private static class InstanceHolder {
        private static final BuvidProvider INSTANCE = new BuvidProvider();
    }
    /**
     * Picks the characters at indexes 2, 12 and 22; a string shorter than 23 characters gives
     * "000" instead.
     */
    private static String extractSuffix(String original) {
        String str;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(original.charAt(2));
            sb.append(original.charAt(12));
            sb.append(original.charAt(22));
            str = sb.toString();
        } catch (IndexOutOfBoundsException unused) {
            str = "000";
        }
        return str;
    }
}
