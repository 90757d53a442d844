/*
 * Keys the MAC with the UTF-8 bytes of key, hashes the UTF-8 bytes of data, and hex-encodes the
 * 16-byte result through Sha1Utils; any failure is logged and returns "".
 */
package com.obratix.android.utils;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 as lower-case hex.
 */
public class HmacUtils {

    public static String hmacMd5Hex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "HmacMD5"));
            return Sha1Utils.toHex(mac.doFinal(data.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return "";
        }
    }
}
