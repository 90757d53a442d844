/*
 * Singleton pool that does not drop work: up to 10 threads share a queue of 4, and anything beyond
 * that goes through the rejection handler into the unbounded mQueue. A dispatcher loop, started on
 * the pool by the constructor, takes tasks from mQueue and resubmits them, holding one pool thread
 * for good.
 */
package com.base.track.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadMangaer {

    private static ThreadMangaer threadManager = new ThreadMangaer();

    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * 线程池这个坑在于，超出核心线程的剩余任务会被放到任务队列里面。
     * 当超过了队列大小，才会执行拒绝策略。所以这个队列等于是一个无限大的队列。
     * 于是做了如下改进。
     */
    private LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();

    public static ThreadMangaer getInstance() {

        return threadManager;
    }


    private ThreadMangaer() {

        //多任务队列
        threadPoolExecutor = new ThreadPoolExecutor(3, 10, 15, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                addTask(runnable);
            }
        });

        // Field initializers run before the constructor body, so runnable and mQueue already exist
        // here.
        threadPoolExecutor.execute(runnable);
    }

    public void addTask(Runnable runnable) {

        if (runnable == null) {
            return;
        }

        mQueue.add(runnable);
    }

    //一直从队列里面获取线程
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {

            //这里没有做停止获取线程的操作，适合一直运行不停止的模式。
            while (true) {
                try {

                    // take blocks until a task arrives, so the loop does not spin.
                    Runnable runnable = mQueue.take();

                    // If the pool is still full, the rejection handler puts the task back into
                    // mQueue.
                    threadPoolExecutor.execute(runnable);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
