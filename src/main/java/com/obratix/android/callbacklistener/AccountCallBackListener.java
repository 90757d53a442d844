/*
 * The host's listener for a session the server has rejected, such as a refused tourist token.
 */
package com.obratix.android.callbacklistener;

/**
 * Told when the server no longer accepts the logged-in account.
 */
public interface AccountCallBackListener {
    void onAccountInvalid();
}
