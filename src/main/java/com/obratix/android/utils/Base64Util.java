/*
 * Thin wrappers over android.util.Base64; decode throws IllegalArgumentException on malformed
 * input, which callers must handle.
 */
package com.obratix.android.utils;

import android.util.Base64;

/**
 * Base64 without line breaks.
 */
public class Base64Util {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
