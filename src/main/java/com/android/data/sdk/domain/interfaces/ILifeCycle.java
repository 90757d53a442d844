/*
 * Lifecycle hooks the host forwards to the data SDK. Main implements them to switch recording off
 * and on and to unbind its service.
 */
package com.android.data.sdk.domain.interfaces;

import android.app.Activity;

/**
 * The host app's lifecycle calls that the data SDK follows.
 */
public interface ILifeCycle {
    void appOnline(Activity activity);

    void appOffline(Activity activity);

    void appDestroy(Activity activity);

    void stop(Activity activity);
}
