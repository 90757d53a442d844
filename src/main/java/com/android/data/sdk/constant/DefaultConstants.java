/*
 * Holds the data SDK's default host constant. Real hosts come from PreDefined subclasses.
 */
package com.android.data.sdk.constant;

/**
 * Built-in defaults of the data SDK. There is no built-in host: PreDefined subclasses supply their host lists.
 */
public class DefaultConstants {
    public static final String DEFAULT_HOST = "";
}
