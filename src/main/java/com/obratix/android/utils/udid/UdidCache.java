/*
 * Holds the process-wide udid in memory behind a read/write lock, filled once from the env store.
 * init loads the stored record, and getUdid and setUdid then read and replace the value under the
 * lock. When a load finds nothing, info becomes null, and getUdid returns an empty string until
 * setUdid creates a fresh record.
 */
package com.obratix.android.utils.udid;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UdidCache {

    private static ReadWriteLock lock = new ReentrantReadWriteLock();

    private static final AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Starts as an empty record, so getUdid called before init returns null rather than an empty
     * string.
     */
    private static UdidInfo info = new UdidInfo();


    public static void init(Context context) {
        ensureLoaded(context);
    }

    public static String getUdid() {
        lock.readLock().lock();
        try {
            // A null info means the load found nothing, so callers get an empty string; the udid
            // field of a loaded record may itself still be null.
            return null == info ? "" : info.udid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setUdid(String udid) {
        lock.writeLock().lock();
        try {
            if (null == info) {
                info = new UdidInfo();
            }

            info.udid = udid;
        } finally {
            lock.writeLock().unlock();
        }
    }

    private static void ensureLoaded(Context context) {
        if (loaded.get()) {
            return;
        }

        // 没读取的情况下才读取
        load(context);
    }

    /**
     * 目前从环境缓存获取
     */
    private static void load(Context context) {
        if (loaded.get()) {
            // 再次判断，如果已经读取了，则直接返回
            return;
        }

        // The file read runs outside the write lock, so getUdid callers are not blocked while the
        // disk is read.
        UdidInfo localInfo = EnvUdidStore.readEnvUdid(context);

        lock.writeLock().lock();
        try {
            if (null != localInfo) {
                info = localInfo;
            } else {
                info = null;
            }
            loaded.set(true);
        } finally {
            lock.writeLock().unlock();
        }


    }


}
