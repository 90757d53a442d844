/*
 * Turns an id string into its MD5 digest in hex.
 */
package com.obratix.android.buvid;

import com.obratix.android.utils.Sha1Utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 of a device id as 32 lower-case hex chars; "" when the digest is not available.
 */
public class IdHasher {

    public static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The UTF-8 bytes are hashed, so the same id gives the same hash on any device; the 16
            // digest bytes become 32 hex chars.
            return Sha1Utils.toHex(digest.digest(value.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            // A null value fails here as well and gives the empty string.
            return "";
        }
    }
}
