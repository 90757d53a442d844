/*
 * Retries account activation in a background loop: each pass sleeps for the configured interval
 * and exits if a non-empty activation marker is cached. Otherwise it calls AccountApi.activate and
 * reports the outcome through CollectApi. Setting running to false from another thread stops the
 * loop at its next check.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.AccountApi;
import com.obratix.android.utils.CacheFileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class ActivateThread extends Thread {

    final String activateKey = "collectApi_activate";
    public boolean running = true;
    private Context context;

    public ActivateThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        int times = 0;
        while (running) {
            try {
                Thread.sleep(SdkConfig.getInstance().getActivateInterval());
            } catch (InterruptedException e1) {
                // An interrupt only cuts the sleep short; it is logged and the pass continues.
                LogUtils.printExceptionStackTrace(e1);
            }
            String mark = CacheFileUtils.readCache(context, activateKey);
            if (!TextUtils.isEmpty(mark)) {
                running = false;
            }
            if (!running) {
                return;
            }
            // Stays "1" when activate throws, and becomes "0" only after both activate and the
            // marker write complete; either value is reported.
            String result = "1";
            try {
                AccountApi.activate(context);
                CacheFileUtils.writeCache(context, activateKey, "activate");
                result = "0";
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (HttpException e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            new CollectApi(context).reportActivate(result);
            times++;
        }
    }
}
