/*
 * Hands buvid tasks to one background thread, created once per process.
 */
package com.obratix.android.buvid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs buvid work off the caller's thread. The type is the caller's kind of task; every kind runs on
 * the same single background thread, one task after another.
 */
public class TaskExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * type is ignored, so tasks of every type wait in one queue and run in the order they were
     * submitted.
     */
    public static void execute(int type, Runnable runnable) {
        executor.execute(runnable);
    }
}
