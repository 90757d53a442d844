/*
 * Runs one OkHttp request and reports the result to a ResponseCallback on the thread chosen by a
 * RuntimeThread value. Instances come from Builder, which defaults to running in the background
 * with delivery on the main thread. execute picks the thread for the call, doRequest makes the
 * blocking call, and handleResponse reads the whole body into a string before dispatching it. A
 * failed call, a non-success status, a missing body or an error while reading all go through
 * notifyFailure, which routes to threads with the same switch as the success path.
 */
package com.android.data.sdk.net;

import android.os.Handler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.android.data.sdk.api.ResponseCallback;
import com.android.data.sdk.domain.model.RuntimeThread;
import com.android.data.sdk.utils.ThreadManager2;

import java.io.IOException;

public class HttpClient2 {
    /**
     * Chosen once through the Builder and never changed, so every execute on an instance uses the
     * same threading and callback.
     */
    private boolean async;
    private ResponseCallback callback;
    private RuntimeThread runtimeThread;


    /**
     * Private so that instances are only made by Builder.build.
     */
    private HttpClient2(boolean async, RuntimeThread runtimeThread, ResponseCallback callback) {

        this.async = async;

        this.runtimeThread = runtimeThread;

        this.callback = callback;

    }


    public void execute(final OkHttpClient client, final Request request) {

        final ThreadManager2 threadManager = ThreadManager2.getInstance();
        Handler temp = null;
        // The caller's handler is looked up here, before any thread switch, so the lookup runs on
        // the thread that called execute. For MAIN and EXECUTOR it stays null, and the dispatch
        // switches never read it in those cases.
        if (this.runtimeThread == RuntimeThread.CALLER) {

            Handler handler = threadManager.getCallerHandler();
            temp = handler;
        }
        final Handler callbackHandler = temp;

        // When async is true the call runs on a ThreadManager2 background thread. Otherwise
        // doRequest blocks the calling thread until the response arrives or the call fails.
        if (async) {
            threadManager.runInBackground(new Runnable() {
                @Override
                public void run() {
                    doRequest(client, request, callbackHandler);
                }
            });


        } else {

            doRequest(client, request, callbackHandler);

        }

    }

    /**
     * Catching Throwable rather than IOException also routes runtime errors from newCall or
     * execute to the callback. The early return keeps handleResponse from ever getting an unset
     * response.
     */
    private void doRequest(OkHttpClient client, Request request, Handler handler) {

        Response response;
        try {

            response = client.newCall(request).execute();

        } catch (final Throwable e) {

            notifyFailure(e, handler);
            return;
        }


        handleResponse(response, handler);

    }

    private void handleResponse(final Response response, final Handler handler) {

        // isSuccessful accepts only 2xx codes, so a 404 produces an IOException reading
        // "HTTP_CODE: 404 ,HTTP_MESSAGE: " followed by the status text. The code and message come
        // from the status line and can still be read after close. With no callback the response is
        // still closed, and notifyFailure returns without doing anything.
        if (null == callback || !response.isSuccessful()) {
            response.close();

            notifyFailure(new IOException("HTTP_CODE: " + response.code() + " ,HTTP_MESSAGE: " + response.message()), handler);
            return;
        }

        ResponseBody body = null;
        try {


            body = response.body();
            if (null != body) {

                ThreadManager2 threadManager = ThreadManager2.getInstance();
                // The body is read in full on the current thread so the callback receives a
                // String. That lets the finally block close the body no matter which thread later
                // runs onSuccess.
                final String responseBody = body.string();

                Runnable onSuccessRunnable = new Runnable() {
                    @Override
                    public void run() {

                        callback.onSuccess(responseBody);
                    }
                };

                // MAIN posts to the main thread. EXECUTOR calls onSuccess directly on the thread
                // running this method, which is the background worker or, when not async, the
                // caller. Any other value, in practice CALLER, posts to the handler captured in
                // execute.
                switch (runtimeThread) {
                    case MAIN:

                        threadManager.runOnMainThread(onSuccessRunnable);
                        break;

                    case EXECUTOR:

                        callback.onSuccess(responseBody);
                        break;

                    default:

                        threadManager.runOnHandler(handler, onSuccessRunnable);
                        break;
                }
            } else {
                notifyFailure(new IllegalArgumentException("response body is null!"), handler);
            }
        } catch (final Throwable e) {
            notifyFailure(e, handler);

        } finally {
            if (null != body) {
                body.close();
            }
        }
    }


    /**
     * Uses the same three-way thread routing as the success path, so each outcome reaches the
     * callback on the same kind of thread.
     */
    private void notifyFailure(final Throwable throwable, Handler handler) {

        if (null == callback) {

            return;
        }

        ThreadManager2 threadManager = ThreadManager2.getInstance();
        Runnable onFailureRunnable = new Runnable() {
            @Override
            public void run() {

                callback.onFailure(throwable);
            }
        };

        switch (runtimeThread) {
            case MAIN:

                threadManager.runOnMainThread(onFailureRunnable);
                break;

            case EXECUTOR:

                callback.onFailure(throwable);
                break;

            default:

                threadManager.runOnHandler(handler, onFailureRunnable);
                break;
        }

    }


    /**
     * Each setter returns the builder for chaining. Values not set keep the defaults below.
     */
    public static class Builder {
        // default asynchronous
        private boolean async = true;

        // default callback handle on main thread
        private RuntimeThread runtimeThread = RuntimeThread.MAIN;

        private ResponseCallback callback;

        public Builder async(boolean async) {

            this.async = async;
            return this;
        }

        /**
         * The delivery thread and the callback are set together because the thread choice only
         * matters when a callback is present.
         */
        public Builder callback(RuntimeThread thread, ResponseCallback callback) {

            this.runtimeThread = thread;
            this.callback = callback;
            return this;
        }


        public HttpClient2 build() {

            return new HttpClient2(async, runtimeThread, callback);
        }
    }


}
