/*
 * Mutable holder for one payment order, with every field kept as a string, including the amount.
 * Nothing is parsed or validated here: callers fill the order through the setters and read it back
 * through the getters.
 */
package com.obratix.android.model;

public class PayOrderInfo {
    /**
     * Set at construction and has no setter, so every instance returns the same value from
     * getSign.
     */
    private String sign = "Sign=WXPay";
    private String orderNo;
    private String productName;
    private String productDesc;
    private String amount;
    private String callbackUrl;
    private String extra;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSign() {
        return sign;
    }
}
