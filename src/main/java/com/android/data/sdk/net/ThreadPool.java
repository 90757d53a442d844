/*
 * Process-wide wrapper around one executor. getInstance lazily creates the singleton together with
 * a ThreadPoolExecutor that uses a SynchronousQueue and DiscardPolicy, so a task submitted while
 * all threads up to the maximum are busy is dropped without an error. resetExecutor swaps in a new
 * executor with the given sizes. execute falls back to a plain new Thread when the executor is
 * null or shut down.
 */
package com.android.data.sdk.net;

import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.constant.ThreadPoolConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
	
	private static final Object lock = new Object();

	private static ThreadPool instance;
	private static ExecutorService executor;

	public static ThreadPool getInstance() {
		
		// The singleton and its executor are created together under the lock, so the first
		// getInstance call also sets up execute.
		if (null == instance) {
			synchronized (lock) {
				if (null == instance) {
					instance = new ThreadPool();
					executor = new ThreadPoolExecutor(ThreadPoolConfig.CORE_POOL_SIZE,
							ThreadPoolConfig.MAX_POOL_SIZE, ConstantTime.DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME,
							TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
							new NamedThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
					
				}
			}
		}
		return instance;
	}

	
	public void resetExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime){
		
		executor = new ThreadPoolExecutor(corePoolSize,
				maximumPoolSize, keepAliveTime,
				TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(),
				new NamedThreadFactory(),new ThreadPoolExecutor.DiscardPolicy());
		
	}
	
	
	public void execute(final Runnable runnable){
		
		// Any exception from submitting the task is swallowed, so callers get no sign that a task
		// did not start.
		try{
			
			if (null != executor && !executor.isShutdown()) {
				executor.execute(runnable);
			}else {
				new Thread(runnable).start();
			}
			
		}catch (Throwable e) {
			
		}
		
	}

	/**
	 * Builds thread names such as "pool-1-thread-1". POOL_NUMBER is static, so each new factory,
	 * including one made by resetExecutor, takes the next pool number.
	 */
	static class NamedThreadFactory implements ThreadFactory {
		private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
		private final ThreadGroup group;
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		NamedThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			// The thread group comes from the security manager when one is installed, and
			// otherwise from the thread that creates the factory.
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			namePrefix = "pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r) {
			// A stack size of 0 means no stack size hint. Daemon status and priority are then
			// reset so pool threads do not inherit them from the creating thread.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			if (t.isDaemon()) {
				t.setDaemon(false);
			}
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}
	
}
