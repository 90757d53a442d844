/*
 * Lazily created singleton that runs Callables on a shared pool and returns their FutureTask, so
 * callers can wait for or cancel the result. getInstance must run first because it also builds
 * executorService.
 */
package com.base.track.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FutureThreadPool {
    private FutureThreadPool() {

    }

    private volatile static FutureThreadPool futureThreadPool;

    private static ExecutorService executorService;

    public static FutureThreadPool getInstance() {

        if (futureThreadPool == null) {
            synchronized (FutureThreadPool.class) {
                futureThreadPool = new FutureThreadPool();
                // The SynchronousQueue holds no tasks, so each submission goes to an idle thread
                // or a new one; threads beyond the three core ones end after 60 idle seconds.
                executorService = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
                        60L, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>());
            }
        }
        return futureThreadPool;
    }


    public <T> FutureTask<T> executeTask(Callable<T> callable) {

        FutureTask<T> futureTask = new FutureTask<T>(callable);

        executorService.execute(futureTask);

        return futureTask;
    }
}
