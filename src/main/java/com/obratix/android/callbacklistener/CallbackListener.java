/*
 * The listener taken by IBSGameSdk's account calls, such as register, login, logout and
 * getUserInfo.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * The host's listener of one SDK call: onSuccess with the result, onFailed when the server or the
 * user refused, onError when the call could not be completed.
 */
public interface CallbackListener {
    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);

    void onError(ObraTixError error);
}
