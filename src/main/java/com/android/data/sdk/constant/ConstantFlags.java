/*
 * Holds the data SDK's default flag value, zero.
 */
package com.android.data.sdk.constant;

/**
 * Default flag of the data SDK (PreDefined.getDefaultFlagValue).
 */
public class ConstantFlags {
    public static final int DEFAULT_FLAG = 0;
}
