/*
 * Keeps one callback, set by getOaid, and answers it when getAllID runs, so getOaid has to be
 * called first. A later getOaid replaces the earlier callback.
 */
package com.base.deviceutils.utils;

import android.content.Context;

/**
 * Fetches the advertising ids (OAID, AAID, VAID). They come from a vendor id service that no
 * part of this build provides, so getAllID finds none: it reports an empty OAID to the
 * registered callback and leaves BaseDevice's ids as they are.
 */
public class OaidUtil {

    public interface OAidCallBack {
        void callback(String oaid);
    }

    private OAidCallBack callBack;

    /**
     * Registers the callback that getAllID reports to.
     */
    public void getOaid(OAidCallBack callBack) {
        this.callBack = callBack;
    }

    public void getAllID(Context context) {
        // With no registered callback, getAllID does nothing.
        if (callBack != null) {
            callBack.callback("");
        }
    }
}
