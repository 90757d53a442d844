/*
 * Receives the result of ActivityBridge.runInitTask on the main thread: onSuccess once the
 * server's config is applied, onFailed when it could not be had.
 */
package com.obratix.android.callbacklistener;

public interface InitCallbackListener {
    void onSuccess();

    void onFailed();
}
