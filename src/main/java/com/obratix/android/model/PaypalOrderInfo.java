/*
 * orderNo and paymentId are fixed at construction; host stays null until setHost is called.
 * PaypalOrderManager keys entries by orderNo, so two infos with the same number replace each other
 * there.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * A PayPal order whose verification is pending: the recharge order, PayPal's payment id and the
 * order host to ask again.
 */
public class PaypalOrderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String orderNo;
    private final String paymentId;
    private String host;

    public PaypalOrderInfo(String orderNo, String paymentId) {
        this.orderNo = orderNo;
        this.paymentId = paymentId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
