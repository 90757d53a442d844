/*
 * Stand-in for PayTask of the Alipay client SDK (an outside billing SDK no registry serves here):
 * compiled with the SDK, left out of its jar. No payment app is reachable from this build, so
 * payV2 never pays: it answers the SDK's "cancelled" status (6001) for the order it was given.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        // Always 6001 here; Alipay's payV2 runs the payment and returns its real outcome.
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", orderInfo == null || orderInfo.length() == 0 ? "empty order" : "no payment app");
        return result;
    }
}
