/*
 * Callback with a single no-argument onComplete method.
 */
package com.obratix.android.dc;

public interface DcCallback {
    public void onComplete();
}
