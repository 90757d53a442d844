/*
 * Checks and decodes a buvid file. The first 8 bytes must equal CodingProtocol.checksum of the
 * remaining bytes, which are then parsed as JSON holding buvid and buvid2. A file that is too
 * short, a checksum mismatch or bad JSON gives null.
 */
package com.obratix.android.buvid;

import java.util.Arrays;

import org.json.JSONObject;

public class BuvidFileParser {

    public static BuvidInfo parseBuvidData(byte[] bytes, int version) {
        // length <= 8
        if (bytes == null || bytes.length <= 8) {
            return null;
        }
        // buvid file = magic + content
        byte[] magic = Arrays.copyOfRange(bytes, 0, 8); // 8 magic bytes at beginning
        byte[] content = Arrays.copyOfRange(bytes, 8, bytes.length); // then content
        if (checkSignature(content, magic)) { // check magic signature of content
            return parseDecodedData(content, version);
        } else {
            // not a valid buvid file
            return null;
        }
    }

    private static boolean checkSignature(byte[] content, byte[] magic) {
        return Arrays.equals(CodingProtocol.checksum(content), magic);
    }

    private static BuvidInfo parseDecodedData(byte[] content, int version) {
        // The bytes are decoded with the platform default charset.
        return parseJson(new String(content), version);
    }

    public static BuvidInfo parseJson(String jsonObjectVal, int version) {
        try {
            JSONObject json = new JSONObject(jsonObjectVal);
            BuvidInfo info = new BuvidInfo();
            // optString returns "" for a missing key, so a file that lacks buvid2 still yields an
            // info object.
            info.buvid = json.optString("buvid");
            info.buvid2 = json.optString("buvid2");
            return info;
        } catch (Throwable e) {
        }
        return null;
    }

}
