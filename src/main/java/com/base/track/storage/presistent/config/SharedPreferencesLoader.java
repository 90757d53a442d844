/*
 * Opens a named SharedPreferences file in private mode on a background thread and returns a Future
 * for it, the type PersistentIdentity takes, so callers block only when they first read the data.
 */
package com.base.track.storage.presistent.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

class SharedPreferencesLoader {

    /**
     * One worker thread per loader, so loads requested from the same loader run one at a time in
     * request order.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    Future<SharedPreferences> loadPreferences(Context context, String name) {
        final LoadSharedPreferences loadSharedPreferences = new LoadSharedPreferences(context, name);
        final FutureTask<SharedPreferences> task = new FutureTask<SharedPreferences>(loadSharedPreferences);
        mExecutor.execute(task);
        // Returned as soon as it is queued; calling get on it waits for the load to finish.
        return task;
    }

    private static class LoadSharedPreferences implements Callable<SharedPreferences> {

        private final Context mContext;
        private final String mPrefsName;

        LoadSharedPreferences(Context context, String prefsName) {
            mContext = context;
            mPrefsName = prefsName;
        }

        @Override
        public SharedPreferences call() {
            final SharedPreferences ret = mContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
            return ret;
        }
    }
}
