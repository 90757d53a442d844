package com.obratix.android.helper;

import android.content.Context;

import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.model.PaypalOrderInfo;
import com.obratix.android.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PayPal orders whose verification is still open (the server answered "pending", or could not be
 * asked, or its checkout is still open). DeviceHelper saves an order when its checkout opens,
 * PaypalOrderTask saves and removes them; DeviceHelper.init verifies the saved ones again on the
 * next start. Kept in the "config_data" preferences under "paypal_orders".
 */
public class PaypalOrderManager {

    public static final PaypalOrderManager instance = new PaypalOrderManager();

    private static final String KEY = "paypal_orders";

    private final Map<String, PaypalOrderInfo> orders = new LinkedHashMap<String, PaypalOrderInfo>();
    private Context context;

    /** Reads the orders kept from earlier runs. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        orders.clear();
        try {
            JSONArray array = new JSONArray((String) BuvidStorage.getValue(this.context, KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                PaypalOrderInfo info = new PaypalOrderInfo(o.optString("order_no"), o.optString("payment_id"));
                info.setHost(o.optString("host"));
                orders.put(info.getOrderNo(), info);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    public synchronized void saveOrder(PaypalOrderInfo info) {
        orders.put(info.getOrderNo(), info);
        store();
    }

    public synchronized void removeOrder(PaypalOrderInfo info) {
        if (orders.remove(info.getOrderNo()) != null) {
            store();
        }
    }

    public synchronized List<PaypalOrderInfo> getOrders() {
        return new ArrayList<PaypalOrderInfo>(orders.values());
    }

    private void store() {
        if (context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (PaypalOrderInfo info : orders.values()) {
                JSONObject o = new JSONObject();
                o.put("order_no", info.getOrderNo());
                o.put("payment_id", info.getPaymentId());
                o.put("host", info.getHost());
                array.put(o);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        BuvidStorage.saveValue(context, KEY, array.toString());
    }
}
