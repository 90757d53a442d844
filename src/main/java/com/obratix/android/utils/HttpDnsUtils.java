/*
 * Collects three network-related helpers. resolveHost maps a host string through one of four
 * transforms chosen by a numeric mode. initHttpDns calls a native setup routine and loads the
 * "bsutils" library on the first failure. reportThrowable turns a failure into a compact text
 * record and hands it to CollectApi for caching. Reports run on one background thread and use the
 * application context set earlier through SdkUtils.setAppContext; without that context, reporting
 * does nothing.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obratix.android.api.CollectApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP Dns 相关逻辑
 */
public class HttpDnsUtils {
    /**
     * One worker thread runs reports in submission order, away from the caller's thread, so the
     * caller never waits on CollectApi.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * mid picks the transform: 1 to 4 each delegate to a different helper, and any other value
     * returns an empty string. UnsatisfiedLinkError is declared because these helpers may depend
     * on native code.
     */
    public static String resolveHost(String host, int mid) throws UnsatisfiedLinkError {
        switch (mid) {
            case 1:
                return HmacUtils.hmacMd5Hex("p.biligame.com", host);
            case 2:
                return SignUtils.sign(host);
            case 3:
                return HostEncoder.encode(host);
            case 4:
                return Sha1Utils.sha1Hex(host);
            default:
                return "";
        }
    }

    /**
     * The first attempt assumes the native library is already loaded. Any Throwable, including a
     * missing library, triggers one load of "bsutils" and a single retry. A second failure is
     * reported, not thrown.
     */
    public static void initHttpDns() {
        try {
            BSJNIUtils.httpDnsEnterprise();
        } catch (Throwable ignore) {
            // 第一次找不到 so 则加载 bsutils 后再次调用
            try {
                System.loadLibrary("bsutils");
                BSJNIUtils.httpDnsEnterprise();
            } catch (Throwable tt) {
                reportThrowable(tt);
            }
        }
    }

    /**
     * Drops the report silently on a null throwable, a missing application context, or no active
     * and available network. Any exception while checking this is swallowed.
     */
    public static void reportThrowable(final Throwable throwable) {
        if (throwable == null) {
            return;
        }

        try {
            final Context context = SdkUtils.getAppContext();
            if (context == null) {
                return;
            }

            ConnectivityManager conn_mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn_mgr.getActiveNetworkInfo();
            if (info == null) {
                return;
            }
            if (!info.isAvailable()) {
                return;
            }

            // The network checks run on the caller's thread and only the string building and
            // caching run on the executor. Reports made while offline are therefore lost, not
            // queued.
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // The record is "throwable;cause;" followed by frames from the
                    // com.obratix.android. package only, with that prefix removed. For example, a
                    // frame in com.obratix.android.utils.SdkUtils.getImei becomes
                    // "utils.SdkUtils.getImei;".
                    StackTraceElement[] s = throwable.getStackTrace();
                    StringBuilder builder = new StringBuilder();
                    builder.append(throwable.toString()).append(';');
                    if (throwable.getCause() != null) {
                        builder.append(throwable.getCause().toString()).append(';');
                    }
                    for (StackTraceElement se : s) {
                        String cls = se.getClassName();
                        if (cls.startsWith("com.obratix.android.")) {
                            String mtd = se.getMethodName();
                            builder.append(cls.replace("com.obratix.android.", "")).append('.').append(mtd).append(';');
                        }
                    }
                    CollectApi collectApi = new CollectApi(context);
                    collectApi.cacheErrorLog(builder.toString());
                }
            });
        } catch (Exception ignore) {
        }
    }
}
