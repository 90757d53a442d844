/*
 * The host-facing contract of the SDK: the account flow, state queries, payment, exit and role
 * reporting. Every method returns void, so results reach the host only through the listener each
 * call takes.
 */
package com.obratix.android.dynamic;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

/**
 * The SDK's calls for the game (implemented by ObraTix).
 */
public interface IBSGameSdk {

    void register(CallbackListener listener);

    void login(CallbackListener listener);

    void logout(CallbackListener listener);

    void pay(long sid, String zone_id, String productid, String desc, int monetary, int currency,
             String api_url, String extend, String bz1, String bz2, String bz3, String bz4,
             OrderCallbackListener listener);

    void isRealNameAuth(CallbackListener listener);

    void isLogin(CallbackListener listener);

    void getUserInfo(CallbackListener listener);

    void exit(ExitCallbackListener listener);

    void setAccountListener(AccountCallBackListener listener);

    /**
     * createRole takes no listener, so the host gets no answer for a role report.
     */
    void createRole(String zone_name, String role_name);
}
