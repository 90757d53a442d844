/*
 * Holds device and app facts as strings, filled through its setters or by writing the public
 * fields directly; nothing is checked or converted.
 */
package com.base.track.model;

/**
 * Device and app facts sent with every event (TrackActions writes each non-null field into the
 * row's deviceInfo JSON under the field's name). Track fills it at init; the last three are set
 * for Flutter events.
 */
public class CommonInfo {

    /**
     * Each field name is also the JSON key it is sent under, so renaming a field renames that key
     * in every event's deviceInfo.
     */
    public String android_id;
    public String app_ver;
    public String app_ver_code;
    public String bid;
    public String net;
    public String mac;
    public String imei;
    public String model;
    public String brand;
    /**
     * Flags and measures such as is_root, cpuRate and appMemory are strings too, so whoever fills
     * them does the formatting.
     */
    public String is_root;
    public String dp;
    public String sys_ver;
    public String os;
    public String cpuRate;
    public String appMemory;
    public String appStart;

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setApp_ver_code(String app_ver_code) {
        this.app_ver_code = app_ver_code;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setIs_root(String is_root) {
        this.is_root = is_root;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public void setSys_ver(String sys_ver) {
        this.sys_ver = sys_ver;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setCpuRate(String cpuRate) {
        this.cpuRate = cpuRate;
    }

    public void setAppMemory(String appMemory) {
        this.appMemory = appMemory;
    }

    public void setAppStart(String appStart) {
        this.appStart = appStart;
    }
}
