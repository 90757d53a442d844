/*
 * Declares parameterless String getters, one per build or system fact, so callers can read them
 * through this type without depending on DeviceUtilIm.
 */
package com.base.deviceutils.interfaces;

/**
 * Build and system facts of the device (DeviceUtilIm implements it).
 */
public interface BasicInfoDeviceInter {

    String getOsVer();

    String getOs();

    String getDevice();

    String getManufacturer();

    String getBoard();

    String getBrand();

    String getBuildIt();

    String getCodeName();

    String getHost();

    String getModle();

    String getOsApi();

    String getDisplayName();

    String getBuildTime();

    String getOsArch();

    String getTimeZone();
}
