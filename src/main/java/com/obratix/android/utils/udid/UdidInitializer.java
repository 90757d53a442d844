/*
 * Loads the cached udid and then reports it, in that order, printing and swallowing any failure so
 * the caller's startup continues.
 */
package com.obratix.android.utils.udid;

import android.content.Context;

public class UdidInitializer {

    public static void init(Context context) {
        try {
            UdidManager.init(context);
            UdidManager.getInstance().report();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
