/*
 * Parameterless String getters for the host app's package, version and name, and for screen
 * orientation, user agent and input. All return text.
 */
package com.base.deviceutils.interfaces;

/**
 * The host app and how the user works the device (DeviceUtilIm implements it).
 */
public interface UserBehaivorInter {

    String getOrientation();

    String getAppVc();

    String getAppVn();

    String getAppIT();

    String getAppPN();

    String getAppName();

    String getUserAgent();

    String getInput();

    String getSigndn();
}
