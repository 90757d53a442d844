/*
 * A truncated MD5 checksum for buvid file content.
 */
package com.obratix.android.buvid;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Checksum of a buvid file's content: the first 8 bytes of its MD5 digest (the 8 magic bytes that
 * head the file).
 */
public class CodingProtocol {

    public static byte[] checksum(byte[] content) {
        try {
            // MD5 yields 16 bytes, and copyOf keeps the first 8.
            return Arrays.copyOf(MessageDigest.getInstance("MD5").digest(content), 8);
        } catch (Exception e) {
            // Any failure, including null content, gives eight zero bytes, so callers always get
            // an array of length 8.
            return new byte[8];
        }
    }
}
