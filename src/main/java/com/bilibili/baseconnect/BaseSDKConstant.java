/*
 * Keys for the track and fingerprint flags that BaseSDKConnectManager saves and reads.
 */
package com.bilibili.baseconnect;

public class BaseSDKConstant {
    public static String TRACKOPEN = "TRACKOPEN";
    public static String FIGERPRINT = "FIGERPRINT";
}
