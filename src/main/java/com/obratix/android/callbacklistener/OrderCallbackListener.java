/*
 * The payment listener taken by IBSGameSdk.pay.
 */
package com.obratix.android.callbacklistener;

/**
 * The host's listener of a payment; every call names the order (the host's out_trade_no).
 */
public interface OrderCallbackListener {
    /**
     * Only success carries bs_trade_no; failure and error get an error object in its place.
     */
    void onSuccess(String out_trade_no, String bs_trade_no);

    void onFailed(String out_trade_no, ObraTixError error);

    void onError(String out_trade_no, ObraTixError error);
}
