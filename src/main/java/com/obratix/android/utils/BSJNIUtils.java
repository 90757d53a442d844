/*
 * A native method without a Java body; calling it before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.obratix.android.utils;

/**
 * Entry of the native library "bsutils" (not part of this source tree).
 */
public class BSJNIUtils {

    public static native void httpDnsEnterprise();
}
