/*
 * A singleton registry that maps string keys to payload callbacks. Each payload sent is delivered
 * on the main thread, so senders may call from any thread.
 */
package com.obratix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of callbacks by key (e.g. "cb_web": the agreement and wiki-tip pages answering
 * ObraTix's init). A payload sent under a key goes, on the main thread, to the callback added
 * under it; a later addCallback replaces the earlier one.
 */
public class SdkCore {

    public interface CallbackWithPayload {
        void onCallback(Bundle payload);
    }

    private static final SdkCore instance = new SdkCore();

    /**
     * A concurrent map lets adds and sends from different threads go without a lock. A null key or
     * callback throws, because ConcurrentHashMap accepts neither.
     */
    private final Map<String, CallbackWithPayload> callbacks = new ConcurrentHashMap<String, CallbackWithPayload>();

    private final CallbackHandler callbackHandler = new CallbackHandler();

    public static SdkCore getInstance() {
        return instance;
    }

    public void addCallback(String key, CallbackWithPayload callback) {
        callbacks.put(key, callback);
    }

    public CallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public class CallbackHandler {

        public void sendCallback(String key, final Bundle payload) {
            // The callback is looked up when the payload is sent, not when it runs. One added
            // after this line misses this payload, and one replaced later still gets it.
            final CallbackWithPayload callback = callbacks.get(key);
            // When nothing was added under key, the payload is dropped without notice.
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(payload);
                }
            });
        }
    }
}
