/*
 * Keeps the context given to init and reconciles the id found in the shared environment files with
 * the one stored in preferences. init must run before syncBuvid, which relies on the static
 * context and on EnvCache having been loaded.
 */
package com.obratix.android.dc.buvid.file;

import android.content.Context;
import android.text.TextUtils;
import com.obratix.android.buvid.BuvidInfo;
import com.obratix.android.dc.buvid.BuvidConfig;

public class BuvidManager {
    private static BuvidManager	instance;
    private static Context		context;
    private BuvidManager() {

    }

    public static BuvidManager getInstance() {
        synchronized (BuvidManager.class) {
            if (instance == null) {
                instance = new BuvidManager();
            }
        }
        return instance;
    }

    public static void init(Context context) {
        EnvCache.init();
        BuvidManager.context = context;
    }


    // 同步缓存文件中的buvid，如果没有，则取默认值
    public void syncBuvid() {
        // Prefers buvid2 over buvid from the cached file record; when both are empty, or no record
        // was found so EnvCache returns "", it falls back to a locally generated id.
        String buvid = EnvCache.getBuvid2();
        if (TextUtils.isEmpty(buvid)) {
            buvid = EnvCache.getBuvid();
        }
        if (!TextUtils.isEmpty(buvid)) {
            BuvidConfig.saveBuvid(context, buvid);

        } else {
            fallbackBuvid();
        }
    }

    /**
     * Generates an id only when no record was ever saved, so an existing stored buvid is kept; an
     * empty result from the provider writes nothing.
     */
    private void fallbackBuvid() {
        try {
            // 本地没有保存过buvid时才生成
            BuvidInfo value = BuvidConfig.loadBuvid(context);
            if (null == value) {
                String tempBiliidStr = BuvidProvider.getInstance().getBuvid(context);
                if (!TextUtils.isEmpty(tempBiliidStr)) {
                    BuvidConfig.saveBuvid(context, tempBiliidStr);
                }
            }
        } catch (Throwable ignore) {
        }
    }


}
