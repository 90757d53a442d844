/*
 * Makes a signature string by hashing UTF-8 text with SHA-256 and Base64-encoding the 32-byte
 * digest.
 */
package com.base.track.utils;

import android.util.Base64;

import java.security.MessageDigest;

public class SingUtils {

    public static String signAlgorithm(final String data) {
        try {
            byte[] digest = getSHA256(data);
            byte[] digest2 = Base64.encode(digest, Base64.DEFAULT);

            // Base64.DEFAULT inserts line breaks; removing them leaves one 44-character string.
            // Any exception yields "".
            return new String(digest2, "UTF-8").replace("\n", "");
        } catch (Exception e) {
            return "";
        }

    }

    public static byte[] getSHA256(String data) {

        MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            // Null data, or any other failure, gives null.
            return null;
        }
    }
}
