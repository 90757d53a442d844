/*
 * Callback interface with a single no-argument onReady notification.
 */
package com.android.data.sdk.api;

public interface ReadyCallback {
    void onReady();
}
