/*
 * Makes sure a udid exists and persists it. init loads the cache and keeps the context, which
 * report and createUdid use later, so init must run before report. report takes the cached udid or
 * creates one and stores it in the cache. It then hands a write of the udid to both storage
 * locations to RealTimeThreadPool.
 */
package com.obratix.android.utils.udid;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.utils.DeviceFingerprint;
import com.qiniu.android.dns.util.RealTimeThreadPool;

import java.util.UUID;

/**
 * desc   : udid管理类
 *          生成并保存 udid
 */
public class UdidManager {

    private static UdidManager instance;

    /**
     * Set by init and read by createUdid and by report's write task; it stays null if init was
     * never called.
     */
    private static Context context;

    public static UdidManager getInstance() {
        synchronized (UdidManager.class) {
            if (instance == null) {
                instance = new UdidManager();
            }
        }

        return instance;
    }

    public static void init(Context context) {
        UdidCache.init(context);
        UdidManager.context=context;
    }

    private UdidManager() {
    }

    public void report() {
        String udid = UdidCache.getUdid();

        if (TextUtils.isEmpty(udid)) {

            // Only an empty or missing udid triggers creation; a loaded value is reused and simply
            // written back.
            udid = createUdid();
            UdidCache.setUdid(udid);
        }
        // The writer gets its own record, so later setUdid calls do not change what this task
        // writes.
        final UdidInfo info = new UdidInfo();
        info.udid = udid;


        RealTimeThreadPool
                .getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        EnvUdidStore.writeEnvUdid(context,info);
                    }
                });

    }

    private String createUdid() {
        try {
            // The fingerprint is used when its trimmed text is non-empty and not just the three
            // separators; otherwise the buvid is taken. Any exception, including one from a null
            // fingerprint, falls back to a random UUID.
            if (!TextUtils.isEmpty(DeviceFingerprint.getFingerprint(context).trim()) && !TextUtils.equals(DeviceFingerprint.getFingerprint(context).trim(), "|||")) {
                // The pattern removes every whitespace character, including spaces inside the
                // fingerprint.
                return DeviceFingerprint.getFingerprint(context).replaceAll("\\s*|\t|\r|\n", "");
            } else {
                return BuvidStorage.loadBuvid(context).buvid;
            }
        } catch (Throwable e) {
            return UUID.randomUUID().toString();
        }
    }

}
