/*
 * Mutable holder for three string identifiers (oaid, aaid and vaid), each with a plain getter and
 * setter; every field stays null until set, and no value is checked.
 */
package com.base.deviceutils.entity;

public class OaidBean {
    private String oaid;
    private String aaid;
    private String vaid;

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getVaid() {
        return vaid;
    }

    public void setVaid(String vaid) {
        this.vaid = vaid;
    }
}
