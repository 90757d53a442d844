/*
 * Two constants, SSID and BSSID, each carrying a label string identical to its own constant name.
 */
package com.base.deviceutils.helper;

public enum  WifiType {
    /**
     * 网络名称
     * */
    SSID("SSID"),
    /**
     * Mac地址
     * */
    BSSID("BSSID");

    private String wifiType;

    WifiType(String wifitype){
        this.wifiType = wifitype;
    }
    public String getWifiType() {
        return wifiType;
    }
}
