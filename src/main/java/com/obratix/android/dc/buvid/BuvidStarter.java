/*
 * Entry point that hands the context to BuvidManager.init, which loads the shared environment
 * cache.
 */
package com.obratix.android.dc.buvid;

import android.content.Context;

import com.obratix.android.dc.buvid.file.BuvidManager;

/**
 * description: biliid 入口
 * <br>
 */
public class BuvidStarter {

    public static void start(Context context) {
        BuvidManager.init(context);
    }
}
