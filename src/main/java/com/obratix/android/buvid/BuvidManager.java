/*
 * Fallback buvid generator. getBuvid returns the cached value if one is set; otherwise it queues
 * generation on TaskExecutor and returns whatever is cached at that moment. generateBuvid picks
 * the first usable source in the order IMEI, MAC, Android ID, random UUID, hashes it with IdHasher
 * (except the UUID), and prefixes a two-letter source tag plus three characters taken from the id.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 生成的一个兜底buvid
 * 该buvid的生成在子线程中进行，写操作都在子线程中进行，调用getBuvid方法时，需要确认写线程已生成buvid，否则会导致buvid为空
 */

public final class BuvidManager {
    private String cachedBuvid = "";

    public static final BuvidManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private BuvidManager() {
    }

    /**
     * 供外部调用，获取buvid
     * @return buvid
     */
    public String getBuvid(final Context context) {
        // The class lock guards cachedBuvid for both the callers and the background writer.
        synchronized (BuvidManager.class) {
            if (!TextUtils.isEmpty(cachedBuvid)) {
                return cachedBuvid;
            }
        }
        // 在子线程中生成buvid
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String newBuvid = generateBuvid(context).toUpperCase();
                synchronized (BuvidManager.class) {
                    // Only the first generated value is kept, so concurrent calls that each queue
                    // a task cannot overwrite it.
                    if (TextUtils.isEmpty(cachedBuvid)) {
                        cachedBuvid = newBuvid;
                    }
                }
            }
        };
        // The next read can run before the queued task finishes, in which case the caller gets "".
        TaskExecutor.execute(2, runnable);
        synchronized (BuvidManager.class) {
            return cachedBuvid;
        }
    }

    private static class InstanceHolder {
        private static final BuvidManager INSTANCE = new BuvidManager();
    }

    public static String generateBuvid(Context context) {
        String imei = "";
        try {
            imei = DeviceIdHelper.getImei(context);
        } catch (Throwable e) {

        }
        // A failed IMEI lookup leaves "", so the later sources still get a chance.
        return generateBuvid(imei, MacAddressHelper.getMacAddress(context), DeviceIdHelper.getAndroidId(context));
    }

    /**
     * The same rule on values the caller has read (the device-info SDK passes its cached ones).
     */
    public static String generateBuvid(String imei, String mac, String androidId) {
        // Get IMEI
        try {
            // Tags by source: XZ for IMEI, XY for MAC, XX for Android ID, XW for UUID. An
            // exception here moves on to the MAC.
            if (!TextUtils.isEmpty(imei) && ImeiBlacklist.isValidImei(imei)) {
                String id = IdHasher.hash(imei);
                return "XZ" + pickChars(id) + id;
            }
        } catch (Throwable e) {

        }

        // Get Mac
        if (!TextUtils.isEmpty(mac) && MacAddressHelper.isAllowedMac(mac)) {
            String id = IdHasher.hash(mac);
            return "XY" + pickChars(id) + id;
        }

        // Get AndroidId
        if (!TextUtils.isEmpty(androidId) && MacAddressHelper.isNotExcluded(androidId)) {
            String id = IdHasher.hash(androidId);
            return "XX" + pickChars(id) + id;
        }

        // Get UUID
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return "XW" + pickChars(uuid) + uuid;
    }

    private static String pickChars(String uid) {
        try {
            StringBuilder sb = new StringBuilder();
            // An id shorter than 23 characters throws here and gets "000" instead.
            sb.append(uid.charAt(2));
            sb.append(uid.charAt(12));
            sb.append(uid.charAt(22));
            return sb.toString();
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
        return "000";
    }
}
