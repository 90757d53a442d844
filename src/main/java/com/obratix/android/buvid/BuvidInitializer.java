/*
 * Gives BuvidService the context, which loads the shared cache, then saves a buvid; any failure is
 * swallowed.
 */
package com.obratix.android.buvid;

import android.content.Context;

/**
 * Buvid初始化
 */

public class BuvidInitializer {

    public static void init(final Context context) {
        try {
            BuvidService.setContext(context);
            BuvidService.getInstance().reportBuvid();
        } catch (Throwable e) {

        }
    }

}
