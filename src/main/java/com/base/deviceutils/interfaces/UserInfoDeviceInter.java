/*
 * Parameterless String getters for network type, SIM, Wi-Fi, IP addresses and location. Even the
 * Wi-Fi list and the location come back as single strings.
 */
package com.base.deviceutils.interfaces;

/**
 * Network, SIM and location of the user's device (DeviceUtilIm implements it).
 */
public interface UserInfoDeviceInter {

    String getNetworkType();

    String getSimOperator();

    String getSimState();

    String getSsid();

    String getBssid();

    String getWifiList();

    String getSimCountryIso();

    String getIp();

    String getLocalIp();

    String getLocation();
}
