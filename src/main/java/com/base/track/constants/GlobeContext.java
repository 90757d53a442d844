/*
 * A static holder for the application Context. setGlobeContext must run before getGlobeContext, or
 * the getter throws a NullPointerException.
 */
package com.base.track.constants;

import android.content.Context;

public class GlobeContext {

    private static Context globeContext;

    public static Context getGlobeContext() {
        if(globeContext == null){
            throw new NullPointerException("context is null, you need init sdk first");
        }
        return globeContext;
    }

    public static void setGlobeContext(Context context) {
        // Keeps the application context rather than the one passed in, so a static reference does
        // not hold an Activity alive.
        GlobeContext.globeContext = context.getApplicationContext();
    }
}
