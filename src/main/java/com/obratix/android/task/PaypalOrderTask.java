/*
 * Queries the status of a PayPal order and decides whether the order stays in PaypalOrderManager's
 * local store. The order number, payment id, host and request id come from the bundle, and the
 * numeric status is returned under "result" with code 1.
 */
package com.obratix.android.task;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.helper.PaypalOrderManager;
import com.obratix.android.AccountApi;
import com.obratix.android.model.PaypalOrderInfo;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class PaypalOrderTask extends BaseTask{

    public PaypalOrderTask(Context context, TaskCallBackListener taskCallBackListener, Bundle bundle) {
        super(context, taskCallBackListener, bundle);
    }

    protected Bundle runPaypalOrder(String... params){
        String paymentId = bundle.getString("payment_id");
        String rechargeOrderNo = bundle.getString("recharge_order_no");
        String orderHost = bundle.getString("orderHost");
        String request_id = bundle.getString("request_id");
        // Built before the query so that every branch can save or remove the same order,
        // identified by recharge order number and payment id, with its host set.
        PaypalOrderInfo orderInfo = new PaypalOrderInfo(rechargeOrderNo, paymentId);
        orderInfo.setHost(orderHost);
        try {
            int result = AccountApi.queryPaypalOrder(context,orderHost,rechargeOrderNo,paymentId,request_id,true);
            bundle.putInt("code", 1);
            bundle.putInt("result", result);
            // A result of 3 or 4 keeps the order saved; any other result removes it.
            if(result == 3 || result == 4){
                PaypalOrderManager.instance.saveOrder(orderInfo);
            }else{
                PaypalOrderManager.instance.removeOrder(orderInfo);
            }
        } catch (ObraTixExceptionCode e) {
            LogUtils.printExceptionStackTrace(e);
            int code = e.mCode;
            String errorMsg = e.getErrorMessage();
            // Only code -500 saves the order; other server errors leave the store unchanged.
            if(e.mCode == -500){
                PaypalOrderManager.instance.saveOrder(orderInfo);
            }
            setError(code, errorMsg);
        } catch (HttpException|IOException e) {
            LogUtils.printExceptionStackTrace(e);
            // A network failure always saves the order before code 1 is reported.
            PaypalOrderManager.instance.saveOrder(orderInfo);
            setError(1, "请检查网络");
        }
        return bundle;
    }

    @Override
    protected Bundle doInBackground(String... params) {
        return runPaypalOrder(params);
    }
}
