/*
 * Mutable pair of connect and read timeouts in milliseconds. ConstantTime supplies defaults such
 * as 10000 for common requests and 3000 for sniffing.
 */
package com.android.data.sdk.domain.model;

import java.util.concurrent.TimeUnit;

/**
 * Connect and read timeouts, in UNIT.
 */
public class Timeout {
    /**
     * Callers converting to another unit should go through UNIT rather than assume milliseconds.
     */
    public static final TimeUnit UNIT = TimeUnit.MILLISECONDS;

    private long connectTimeout;
    private long readTimeout;

    public Timeout(long connectTimeout, long readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
}
