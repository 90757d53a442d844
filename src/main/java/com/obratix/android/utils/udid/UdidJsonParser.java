/*
 * Turns stored udid bytes or text into a UdidInfo, returning null when the text is not a JSON
 * object.
 */
package com.obratix.android.utils.udid;

import org.json.JSONObject;

public class UdidJsonParser {

    public static UdidInfo parseUdid(byte[] bytes) {
        // Decodes with the platform default charset, the same charset UdidSerializer encodes with.
        String udidJson = new String(bytes);
        return parseUdid(udidJson);
    }

    public static UdidInfo parseUdid(String udidJson) {

        try {
            JSONObject obj = new JSONObject(udidJson);
            UdidInfo udidInfo = new UdidInfo();
            // optString gives an empty string for a missing key, so a parsed record can carry an
            // empty udid.
            udidInfo.udid = obj.optString("udid");
            return udidInfo;
        } catch (Throwable ignored) {
        }

        return null;
    }


}
