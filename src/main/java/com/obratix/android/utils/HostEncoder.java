/*
 * Uses '-' and '_' instead of '+' and '/' and drops '=', so the result can go in a URL; a null
 * host throws.
 */
package com.obratix.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * A host name as URL-safe Base64 (no padding, no line breaks).
 */
public class HostEncoder {

    public static String encode(String host) {
        return Base64.encodeToString(host.getBytes(Charset.forName("UTF-8")),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
