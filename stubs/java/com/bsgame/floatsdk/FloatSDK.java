/*
 * Stand-in for the float-window SDK (com.bsgame.floatsdk, an outside SDK no registry serves here),
 * which utils.SdkUtils.invokeFloatSdk reaches by reflection: compiled with the SDK, left out of its
 * jar. It draws no window; it keeps what its calls set (the registered context, the account the
 * window was opened for, whether the window is shown) so that a test or the example can read it.
 * One method per name: invokeFloatSdk calls the first declared method of the name it is given.
 */
package com.bsgame.floatsdk;

import android.app.Activity;
import android.content.Context;

public class FloatSDK {

    private static final FloatSDK INSTANCE = new FloatSDK();

    private Context context;
    private String token;
    private String appId;
    private String uid;
    private boolean shown;

    public static FloatSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens the window for the logged-in account. */
    public synchronized void init(Activity activity, String token, String appId, String uid) {
        this.token = token;
        this.appId = appId;
        this.uid = uid;
        shown = true;
    }

    public synchronized void hide(Activity activity) {
        shown = false;
    }

    /** Shows the window again; there is none before an account opened it. */
    public synchronized void show(Activity activity) {
        shown = uid != null;
    }

    public synchronized void destroy(Activity activity) {
        shown = false;
        context = null;
    }

    public synchronized void logout(Activity activity) {
        token = null;
        uid = null;
        shown = false;
    }

    public String version() {
        return "1.0";
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized String getAppId() {
        return appId;
    }

    public synchronized String getUid() {
        return uid;
    }

    public synchronized boolean isShown() {
        return shown;
    }
}
