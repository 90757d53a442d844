/*
 * Holds the environment record read from external storage, loaded on first init. Readers take the
 * read lock and get "" when no record was found; the load reads files outside the lock and takes
 * the write lock only to publish the result and set loaded.
 */
package com.obratix.android.dc.buvid.file;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import com.obratix.android.buvid.BuvidInfo;

public class EnvCache {
    private static          ReadWriteLock            lock             = new ReentrantReadWriteLock();
    private static final    AtomicBoolean            loaded           = new AtomicBoolean(false);
    /**
     * Starts as an empty record and becomes null if loading finds nothing, which the getters map
     * to "".
     */
    private static BuvidInfo cached = new BuvidInfo();
    private static          boolean                  found            = false;

    public static void init() {
        ensureLoaded();
    }

    public static String getBuvid() {
        lock.readLock().lock();
        try {
            return null == cached ? "" : cached.buvid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static String getBuvid2() {
        lock.readLock().lock();
        try {
            return null == cached ? "" : cached.buvid2;
        } finally {
            lock.readLock().unlock();
        }
    }


    private static void ensureLoaded() {
        if (loaded.get()) {
            return;
        }

        loadFromFile();
    }

    private static void loadFromFile() {
        if (loaded.get()) {
            return;
        }

        // File reading happens before the write lock is taken, so readers are not blocked during
        // the I/O.
        BuvidInfo env = EnvironmentReader.readEnvironment();

        lock.writeLock().lock();
        try {
            if (env != null) {
                cached = env;
                found = true;
            } else {
                cached = null;
                found = false;
            }
            // Set even when nothing was found, so a missing file is not retried for the rest of
            // the process.
            loaded.set(true);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
