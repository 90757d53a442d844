/*
 * Parameterless getters for identifiers, sensors, camera and CPU facts, all returning String. The
 * exception is getOaid, which returns nothing, so its value does not come back from that call.
 */
package com.base.deviceutils.interfaces;

/**
 * Device identifiers and hardware (DeviceUtilIm implements it).
 */
public interface DeviceInter {

    String getGadid();

    String getSerial();

    String getDeviceId();

    void getOaid();

    String getBid();

    String getAndroId();

    String getICCID();

    String getWifiMac();

    String getBlueToothMac();

    String getSensors();

    String getCamcnt();

    String getCamzoom();

    String getCampx();

    String getCamLight();

    String getCampa();

    String getDensityInfo();

    String getCPUInfo();

    String getCPU_ABIS();

    String getCpuCount();
}
