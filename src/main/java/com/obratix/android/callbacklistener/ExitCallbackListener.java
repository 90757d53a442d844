/*
 * A single-method listener, taken by IBSGameSdk.exit.
 */
package com.obratix.android.callbacklistener;

/**
 * Told when the game should quit (exit confirmed, agreement refused, forced offline).
 */
public interface ExitCallbackListener {
    void onExit();
}
