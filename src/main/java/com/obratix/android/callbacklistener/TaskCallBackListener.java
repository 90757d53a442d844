/*
 * The lifecycle listener of one background task.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * Listener of a background task (task.BaseTask): onStart before it runs, then onSuccess or
 * onFailed with its result bundle, then onFinish; all on the UI thread.
 */
public interface TaskCallBackListener {
    void onStart();

    void onSuccess(Bundle bundle);

    /**
     * onFailed gets a Bundle rather than an ObraTixError, so its keys are whatever the task puts
     * in.
     */
    void onFailed(Bundle bundle);

    void onFinish();
}
