/*
 * Computes the data SDK's request signature as lower-case hex MD5 over the content with the key
 * appended.
 */
package com.android.data.sdk.utils;

import java.security.MessageDigest;

/**
 * Request signature of the data SDK: lower-case hex MD5 of the content followed by the key.
 */
public class SignUtils {

    public static String sign(String content, String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The key is appended with no separator and hashed as UTF-8, so content "a=1" and key
            // "k" hash the text "a=1k".
            byte[] digest = md5.digest((content + key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x of the unsigned byte keeps leading zeros, e.g. 0x0a gives "0a", so the
                // result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked failures come back unchecked, so callers see an IllegalStateException and
            // never a null signature.
            throw new IllegalStateException(e);
        }
    }
}
