/*
 * Computes the SHA-1 digest of a string or byte array and renders it as 40 lowercase hex
 * characters. Strings are encoded with the platform default charset first, so the same text can
 * hash differently where defaults differ.
 */
package com.obratix.android.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils
{
    /**
     * A null string throws NullPointerException here, whereas the byte overload returns null.
     */
    public static String sha1Hex(String source) {
        return sha1Hex(source.getBytes(Charset.defaultCharset()));
    }

    public static String sha1Hex(byte[] source) {
        if (source == null) {
            return null;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }

        digest.update(source);
        byte[] b = digest.digest();
        String hex = toHex(b);
        return hex;
    }

    public static String toHex(byte[] in) {
        final StringBuilder out = new StringBuilder(in.length * 2);
        int c;
        for (byte myByte : in) {
            c = myByte & 0xFF;
            // Values below 16 get a leading zero so each byte takes two digits, e.g. 0x0A gives
            // "0a".
            if (c < 16) {
                out.append('0');
            }
            out.append(Integer.toString(c, 16));
        }
        return out.toString();
    }
}
