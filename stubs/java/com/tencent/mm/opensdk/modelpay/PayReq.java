/*
 * Stand-in for PayReq of the WeChat open SDK (an outside billing SDK, served only as an Android
 * archive): compiled with the SDK, left out of its jar. The fields the SDK fills.
 */
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
