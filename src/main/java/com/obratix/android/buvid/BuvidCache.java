/*
 * Holds the buvid values read once from the shared environment file, guarded by a read-write lock.
 * init loads them through EnvironmentBuvidLoader on first use. After that, the getters read under
 * the read lock and return "" if loading found nothing; before init they return the fields of the
 * default BuvidInfo.
 */
package com.obratix.android.buvid;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 经过buvid读写锁保护的buvid Cache
 */
public class BuvidCache {

    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    private static BuvidInfo cachedInfo = new BuvidInfo();
    private static boolean hasValidCache = false;

    public static void init() {
        ensureInit();
    }

    public static String getBuvid() {
        lock.readLock().lock();
        try {
            return null == cachedInfo ? "" : cachedInfo.buvid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static String getBuvid2() {
        lock.readLock().lock();
        try {
            return null == cachedInfo ? "" : cachedInfo.buvid2;
        } finally {
            lock.readLock().unlock();
        }
    }

    private static void ensureInit() {
        if (!initialized.get()) {
            loadInfo();
        }
    }

    private static void loadInfo() {
        // The file is read before the write lock is taken, so readers are not blocked during file
        // I/O; initialized is set only after the result has been stored.
        if (initialized.get()) {
            return;
        }
        BuvidInfo info = EnvironmentBuvidLoader.loadEnvironment();
        lock.writeLock().lock();
        try {
            if (info != null) {
                cachedInfo = info;
                hasValidCache = true;
            } else {
                // A failed load sets cachedInfo to null, which both getters turn into "".
                cachedInfo = null;
                hasValidCache = false;
            }
            initialized.set(true);
        } finally {
            lock.writeLock().unlock();
        }
    }

}
