/*
 * Stand-in for RealTimeThreadPool of the qiniu DNS library (an outside library no registry serves
 * here): compiled with the SDK, left out of its jar. Runs each task on a shared background thread.
 */
package com.qiniu.android.dns.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RealTimeThreadPool {

    private static final RealTimeThreadPool INSTANCE = new RealTimeThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static RealTimeThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
