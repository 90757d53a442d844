/*
 * Read-only after construction. The string fields default to empty, so the no-argument constructor
 * yields empty strings and zero ints. The five-argument constructor leaves target_url empty; the
 * six-argument one delegates to it and then sets target_url.
 */
package com.obratix.android.model;

/**
 * Reply of the free-data (carrier traffic) calls: the user's address, whether the carrier product
 * applies, and the URL to load through it.
 */
public class FlowResult {

    private String ip = "";
    private String pip = "";
    private int flag;
    private int product;
    /**
     * mCode is stored but has no getter. Passing null to a constructor stores null, replacing the
     * empty default.
     */
    private String mCode = "";
    private String target_url = "";

    public FlowResult() {
    }

    public FlowResult(String ip, String pip, int flag, int product, String mCode) {
        this.ip = ip;
        this.pip = pip;
        this.flag = flag;
        this.product = product;
        this.mCode = mCode;
    }

    public FlowResult(String ip, String pip, int flag, int product, String mCode, String target_url) {
        this(ip, pip, flag, product, mCode);
        this.target_url = target_url;
    }

    public String getIp() {
        return ip;
    }

    public String getPip() {
        return pip;
    }

    public int getFlag() {
        return flag;
    }

    public int getProduct() {
        return product;
    }

    public String getTargetUrl() {
        return target_url;
    }
}
