/*
 * Readings that change while the app runs, each declared as a parameterless String getter. Numeric
 * values therefore arrive as text that callers must parse.
 */
package com.base.deviceutils.interfaces;

/**
 * Battery, memory, storage and clock readings (DeviceUtilIm implements it).
 */
public interface DevicePerformanceInter {

    String getBrightness();

    String getBatteryTemp();

    String getBatteryLevel();

    String getBatteryHealt();

    String getAvailableSystem();

    String getAvailableSM();

    String getSdMemory();

    String getTotalStorage();

    String getTotalMemory();

    String getCpuFreq();

    String getBoot();

    String getSysTime();

    String getBootCnt();
}
