/*
 * Four parameterless String getters, so each risk sign is reported as text rather than as a
 * boolean.
 */
package com.base.deviceutils.interfaces;

/**
 * Signs of a rooted, emulated, hooked or debuggable device (DeviceUtilIm implements it).
 */
public interface RiskDeviceInter {

    String getIsRoot();

    String getEmu();

    String getAxposed();

    String isEnableADB();
}
