/*
 * Stand-in for IWXAPI of the WeChat open SDK (an outside billing SDK, served only as an Android
 * archive): compiled with the SDK, left out of its jar. Only the members the SDK calls.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /**
     * Takes only PayReq here; the WeChat SDK's sendReq takes any BaseReq.
     */
    boolean sendReq(PayReq req);
}
