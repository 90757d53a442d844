/*
 * Singleton that saves a buvid with BuvidStorage. setContext loads the shared cache first and
 * keeps the context. reportBuvid then prefers the cached buvid2, then buvid, and falls back to
 * BuvidManager only when both are empty. setContext must run before reportBuvid, because the
 * storage and the fallback both use that context.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.text.TextUtils;

/**
 * Buvid服务
 */

public class BuvidService {
    private static BuvidService instance;
    private static Context appContext;

    private BuvidService() {
    }

    public static BuvidService getInstance() {
        synchronized (BuvidService.class) {
            if (instance == null) {
                instance = new BuvidService();
            }
        }

        return instance;
    }

    public static void setContext(Context context) {
        BuvidCache.init();
        appContext = context;
    }

    public void reportBuvid() {
        // try to get buvid2 cache
        String buvid = BuvidCache.getBuvid2();
        // if failed, get normal cache
        if (TextUtils.isEmpty(buvid)) {
            buvid = BuvidCache.getBuvid();
        }
        if (!TextUtils.isEmpty(buvid)) {
            BuvidStorage.saveBuvid(appContext, buvid);
        } else {
            // fallback
            reportFallback();
        }
    }

    /**
     * 使用BuvidManager生成的buvid兜底
     */
    private void reportFallback() {
        try {
            // Can return "" when generation is still queued in the background; in that case
            // nothing is saved on this call.
            String buvid = BuvidManager.getInstance().getBuvid(appContext);
            if (!TextUtils.isEmpty(buvid)) {
                BuvidStorage.saveBuvid(appContext, buvid);
            }
        } catch (Throwable e) {

        }
    }

}
