/*
 * Millisecond defaults for the data SDK's timeouts, pool keep-alive and report interval.
 * DataUpModel divides the interval by 1000, so 30000 is sent as 30 seconds.
 */
package com.android.data.sdk.constant;

/**
 * Times of the data SDK, in milliseconds (Timeout.UNIT). The heartbeat ticks once a second and reports when the
 * tick count equals the interval in seconds, so intervals are whole seconds.
 */
public class ConstantTime {
    public static final long DEFAULT_COMMON_CONNECT_TIMEOUT = 10000L;
    public static final long DEFAULT_COMMON_READ_TIMEOUT = 10000L;
    // 探测（/app/verify.channel）超时
    public static final long DEFAULT_SNIFF_CONNECT_TIMEOUT = 3000L;
    public static final long DEFAULT_SNIFF_READ_TIMEOUT = 3000L;
    /**
     * Idle threads above the core size are kept for this long.
     */
    public static final long DEFAULT_THREAD_POOL_KEEP_ALIVE_TIME = 60000L;
    // 默认上报间隔 30s
    public static final long DEFAULT_TIME_INTERVAL = 30000L;
    // 最小上报间隔：心跳按秒计数，不能小于一秒
    public static final long MINIMUM_TIME_INTERVAL = 1000L;
}
