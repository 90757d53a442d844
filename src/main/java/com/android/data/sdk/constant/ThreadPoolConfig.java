/*
 * Core and maximum thread counts for the data SDK's pool.
 */
package com.android.data.sdk.constant;

/**
 * Sizes of the data SDK's thread pool (net.ThreadPool drops tasks once MAX_POOL_SIZE threads are busy).
 */
public class ThreadPoolConfig {
    public static final int CORE_POOL_SIZE = 4;
    public static final int MAX_POOL_SIZE = 16;
}
