/*
 * Runs background reporting from a process-wide singleton. The first init call stores the
 * application context and starts a flush thread for cached report parameters. Every init call also
 * starts an activation thread. Until a cache marker exists, that thread calls AccountApi.activate
 * up to three times and reports each result. If activation is still not recorded after that, it
 * hands off to an ActivateThread.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountApi;
import com.obratix.android.utils.CacheFileUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.SerializeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;

public class ReportManager {

    private static ReportManager instance;
    /**
     * Holds the application context, so the long-lived static threads do not keep hold of the
     * Context passed to init.
     */
    private static Context appContext;

    // every ten minutes, resends the cached report parameters
    private static Thread flushThread = new Thread(new java.lang.Runnable() {

            public void run() {
                while (true) {
                    int i = 0;
                    String str;
                    try {
                        Thread.sleep(600000);
                    } catch (InterruptedException e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                    String CacheKey = "collectApi_params_cache";
                    // The cache must hold a serialized LinkedList of Maps; a null or empty list
                    // skips the round.
                    LinkedList arrayList = (LinkedList) SerializeUtils.deserialize(CacheFileUtils.readCache(ReportManager.appContext, CacheKey));
                    if (arrayList != null && arrayList.size() >= 1) {
                        // The cache is overwritten with an empty list before sending, so the next
                        // round does not read these same entries again unless something writes
                        // them back.
                        str = SerializeUtils.serialize(new LinkedList());
                        CacheFileUtils.writeCache(ReportManager.appContext, CacheKey, str);
                        while (i < arrayList.size()) {
                            Map map = (Map) arrayList.get(i);
                            CollectApi collectApi = new CollectApi(ReportManager.appContext);
                            collectApi.reportLoad(ReportManager.appContext, map);
                            i += 1;
                        }
                        str = null;
                    }
                }
            }
        });
    static boolean activating;

    static {
        instance = null;
        activating = false;
    }

    private ReportManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Context context) {
        // The null check keeps flushThread from being started twice, since a second start would
        // throw IllegalThreadStateException; later calls go straight to the activation thread.
        if (instance == null) {
            instance = new ReportManager(context);
            flushThread.start();
        }
        activating = false;
        new Thread() {
            public void run() {
                String CacheKey;
                int i2 = 0;
                while (i2 < 3) {
                    CacheKey = "collectApi_activate";
                    if (TextUtils.isEmpty(CacheFileUtils.readCache(ReportManager.appContext, CacheKey))) {
                        // activating is false for the first try and set true after it, so the
                        // first try runs immediately and tries two and three each wait five
                        // seconds.
                        if (activating) {
                            try {
                                Thread.sleep(5000);
                            } catch (Throwable th) {
                                LogUtils.printThrowableStackTrace(th);
                            }
                        }
                        String result = "1";
                        try {
                            AccountApi.activate(ReportManager.appContext);
                            CacheKey = "collectApi_activate";
                            CacheFileUtils.writeCache(ReportManager.appContext, CacheKey, "activate");
                            result = "0";
                        } catch (ObraTixExceptionCode e2) {
                            LogUtils.printExceptionStackTrace(e2);
                        } catch (HttpException e3) {
                            LogUtils.printExceptionStackTrace(e3);
                        } catch (IOException e4) {
                            LogUtils.printExceptionStackTrace(e4);
                        }
                        new CollectApi(ReportManager.appContext).reportActivate(result);
                        Map hashMap = new HashMap();
                        hashMap.put("result", result);
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "game_active", "", "1", hashMap);
                        activating = true;
                        i2++;
                    } else {
                        return;
                    }
                }
                CacheKey = "collectApi_activate";
                // If three tries failed and there is still no marker, work passes to
                // ActivateThread; an earlier success, or a marker written elsewhere, ends the
                // thread here.
                if (!TextUtils.isEmpty(CacheFileUtils.readCache(ReportManager.appContext, CacheKey))) {
                    return;
                }
                if (null != ReportManager.appContext) {
                    new ActivateThread(ReportManager.appContext).start();
                }
            }
        }.start();
    }
}
