/*
 * Single-method callback, handed the OAID string once it has been read.
 */
package com.bilibili.baseconnect;

/**
 * Receives the OAID that the tracker reads asynchronously.
 */
public interface OaidCallback {
    void callback(String oaid);
}
