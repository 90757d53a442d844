/*
 * Stand-in for WXAPIFactory of the WeChat open SDK (an outside billing SDK, served only as an
 * Android archive): compiled with the SDK, left out of its jar. The API it makes finds no WeChat
 * app on the device (none is part of this build): not installed, and a request is never sent.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static final class StandInApi implements IWXAPI {
        private String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always false here; the WeChat SDK checks the device for the WeChat app.
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(PayReq req) {
            return isWXAppInstalled() && req != null && req.appId != null && req.appId.equals(appId);
        }
    }
}
