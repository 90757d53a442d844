package com.obratix.android.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.PaypalOrderInfo;
import com.obratix.android.task.PaypalOrderTask;
import com.obratix.android.utils.LogUtils;

import java.net.URLDecoder;

/**
 * The payment screen's helper: sends a payer the order server turned away to the tourist screen's
 * pay gates (touristpay for a guest, authpay for a missing real name), and verifies PayPal payments
 * with the order server (PaypalOrderTask). An order is kept with PaypalOrderManager from the moment
 * its checkout opens until the server settles it (paid or failed), and the kept ones are verified
 * again by init on the next start.
 */
public class DeviceHelper {

    /** Request code of the PayPal checkout opened by handlePaypalUrl. */
    public static final int PAYPAL_REQUEST_CODE = 7788;

    /** paypal_status of a completed payment; 3 and 4 are still pending. */
    private static final int PAYPAL_PAID = 1;

    /** The PayPal order whose checkout is open, and the screen that opened it. */
    private static PaypalOrderInfo pendingOrder;
    private static Activity pendingActivity;

    /** Verifies the PayPal orders left pending by earlier runs. */
    public static void init(Activity activity) {
        PaypalOrderManager.instance.init(activity);
        for (PaypalOrderInfo info : PaypalOrderManager.instance.getOrders()) {
            new PaypalOrderTask(activity.getApplicationContext(), null,
                    verifyBundle(info.getHost(), "", info.getPaymentId(), info.getOrderNo())).startTask();
        }
    }

    /** The order server answered -15: a guest account may not pay before it is upgraded. */
    public static void handleNotLoggedIn(Activity activity, Bundle extras) {
        startPayGate(activity, extras, "touristpay");
    }

    /** The order server answered 200003: the account must verify its real name before paying. */
    public static void handleRealnameRequired(Activity activity, Bundle extras) {
        startPayGate(activity, extras, "authpay");
    }

    private static void startPayGate(Activity activity, Bundle extras, String intent) {
        Bundle bundle = new Bundle(extras);
        bundle.putString("intent", intent);
        ActivityBridge.startActivityWithPid(activity, TouristActivity.class, extras.getInt("CallingPid"), bundle);
    }

    /**
     * The cashier's redirect http://quickpay_paypal/orderId=..&rechargeOrderNo=..&url=..: opens the
     * PayPal checkout page (url, URL-encoded) for the payment orderId of the recharge order; the
     * order is verified when the checkout returns (handleActivityResult), or by init on the next
     * start if this screen is gone by then.
     */
    public static boolean handlePaypalUrl(String[] params, Activity activity) {
        String paymentId = "", rechargeOrderNo = "", url = "";
        for (String p : params) {
            int i = p.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String key = p.substring(0, i);
            String value = p.substring(i + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            if ("orderId".equals(key)) {
                paymentId = value;
            } else if ("rechargeOrderNo".equals(key)) {
                rechargeOrderNo = value;
            } else if ("url".equals(key)) {
                url = value;
            }
        }
        PaymentActivity payment = (PaymentActivity) activity;
        if (TextUtils.isEmpty(paymentId) || TextUtils.isEmpty(rechargeOrderNo) || TextUtils.isEmpty(url)) {
            return payment.onFailureWithThirdTradeNo("支付参数错误", 6007, paymentId, "paypal_params_missing", "-9999");
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PAYPAL_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            return payment.onFailureWithThirdTradeNo("无法打开PayPal支付页面", 6008, paymentId, "paypal_page_not_opened", "-9999");
        }
        pendingOrder = new PaypalOrderInfo(rechargeOrderNo, paymentId);
        PaypalOrderManager.instance.saveOrder(pendingOrder);
        pendingActivity = activity;
        return true;
    }

    /** The PayPal checkout came back: verify its order whatever the result code says. */
    public static void handleActivityResult(String host, Activity activity, int requestCode, int resultCode, Intent data, String requestId) {
        if (requestCode != PAYPAL_REQUEST_CODE || pendingOrder == null || pendingActivity != activity) {
            return;
        }
        PaypalOrderInfo order = pendingOrder;
        pendingOrder = null;
        handlePaySuccess(host, activity, requestId, order.getPaymentId(), order.getOrderNo());
    }

    /** The cashier page reports a PayPal payment done: the order server confirms it or not. */
    public static void handlePaySuccess(String host, Activity activity, String requestId, final String paymentId, final String rechargeOrderNo) {
        final PaymentActivity payment = (PaymentActivity) activity;
        new PaypalOrderTask(activity, new TaskCallBackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                int status = bundle.getInt("result");
                if (status == PAYPAL_PAID) {
                    payment.onSuccessWithThirdTradeNo(paymentId, rechargeOrderNo);
                } else {
                    payment.onFailureWithThirdTradeNo("支付未完成", 6015, paymentId, "paypal_status", String.valueOf(status));
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                String message = bundle.getString("message");
                payment.onFailureWithThirdTradeNo(message, bundle.getInt("e_code"), paymentId, message, String.valueOf(bundle.getInt("e_code")));
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }
        }, verifyBundle(host, requestId, paymentId, rechargeOrderNo)).startTask();
    }

    /** The payment screen is going away: forget a checkout it opened. */
    public static void releasePayment(Activity activity) {
        if (pendingActivity == activity) {
            pendingActivity = null;
            pendingOrder = null;
        }
    }

    private static Bundle verifyBundle(String host, String requestId, String paymentId, String rechargeOrderNo) {
        Bundle bundle = new Bundle();
        bundle.putString("orderHost", host);
        bundle.putString("request_id", requestId);
        bundle.putString("payment_id", paymentId);
        bundle.putString("recharge_order_no", rechargeOrderNo);
        return bundle;
    }
}
