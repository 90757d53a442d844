/*
 * Thread choices for delivering a data SDK response callback.
 */
package com.android.data.sdk.domain.model;

/**
 * Thread a response callback runs on: the main thread, the executor thread that made the call, or the thread
 * (Looper) that started the call.
 */
public enum RuntimeThread {
    MAIN, EXECUTOR, CALLER
}
