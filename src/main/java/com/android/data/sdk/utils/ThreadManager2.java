/*
 * Routes work by thread. execute and runInBackground both hand the runnable to the shared
 * ThreadPool, while runOnMainThread and runOnHandler deliver callbacks. A caller can take
 * getCallerHandler on its own thread before starting background work, then pass it to
 * runOnHandler. The result then returns to that thread's Looper, or runs on the pool thread when
 * the caller had no Looper.
 */
package com.android.data.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.net.ThreadPool;

/**
 * Where the data SDK's work and callbacks run: background work on net.ThreadPool, callbacks on the main thread or
 * on the Looper of the thread that started a call.
 */
public class ThreadManager2 {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ThreadManager2 instance = new ThreadManager2();

    public static ThreadManager2 getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        ThreadPool.getInstance().execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        ThreadPool.getInstance().execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, synchronously. From any other thread it is
        // queued on the main Looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Posts to the handler; without one (a caller thread with no Looper) runs at once.
     */
    public void runOnHandler(Handler handler, Runnable runnable) {
        if (null == handler) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * A handler on the calling thread's Looper, null when that thread has none.
     */
    public Handler getCallerHandler() {
        Looper looper = Looper.myLooper();
        // Each call builds a new Handler. A worker thread that never called Looper.prepare gets
        // null here.
        return null == looper ? null : new Handler(looper);
    }
}
