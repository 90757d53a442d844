/*
 * Retries the static AccountApi.activate call from a background thread until it succeeds or five
 * tries have run.
 */
package com.obratix.android.api;

import android.content.Context;
import android.os.SystemClock;

import com.obratix.android.AccountApi;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class ActivateRetryThread extends Thread {

    private Context context;
    private long retryIntervalMs = 60000L;

    public ActivateRetryThread(Context context) {
        this.context = context;
    }

    public void run() {
        // Each try sleeps 60 seconds first, so the fifth try begins about five minutes after
        // start; a success returns at once, and each failure is only logged.
        for (int i = 0; i < 5; i++) {
            try {
                SystemClock.sleep(retryIntervalMs);
                AccountApi.activate(context);
                return;
            } catch (ObraTixExceptionCode e2) {
                LogUtils.printExceptionStackTrace(e2);
            } catch (HttpException e1 ) {
                LogUtils.printExceptionStackTrace(e1);
            } catch (IOException e ) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }
}
