/*
 * Decodes an environment file: the first 8 bytes must equal CodingProtocol.checksum of the
 * remaining bytes, and those remaining bytes are read as JSON with buvid and buvid2 fields.
 */
package com.obratix.android.dc.buvid.file;

import java.util.Arrays;

import org.json.JSONObject;
import com.obratix.android.buvid.BuvidInfo;
import com.obratix.android.buvid.CodingProtocol;

public class BuvidParser {
    // layout: 8-byte checksum followed by the JSON body
    public static BuvidInfo parse(byte[] bArr, int i) {
        // A file of 8 bytes or fewer has no body and is rejected.
        if (bArr == null || bArr.length <= 8) {
            return null;
        }
        byte[] copyOfRange = Arrays.copyOfRange(bArr, 0, 8);
        byte[] copyOfRange2 = Arrays.copyOfRange(bArr, 8,
                bArr.length);
        if (checksumMatches(copyOfRange2, copyOfRange)) {
            return parseBody(copyOfRange2, i);
        }

        return null;
    }

    private static boolean checksumMatches(byte[] bArr, byte[] bArr2) {
        return Arrays.equals(CodingProtocol.checksum(bArr), bArr2);
    }

    private static BuvidInfo parseBody(byte[] bArr, int i) {
        // Decodes the bytes with the platform default charset.
        return parseJson(new String(bArr), i);
    }
    /**
     * Missing keys become empty strings through optString; only malformed JSON returns null.
     */
    public static BuvidInfo parseJson(String str, int i) {
        BuvidInfo biliid = null;
        try {
            biliid = new BuvidInfo();
            JSONObject jSONObject = new JSONObject(str);
            biliid.buvid = jSONObject.optString("buvid");
            biliid.buvid2 = jSONObject.optString("buvid2");
        } catch (Throwable ignore) {
            biliid = null;
        }
        return biliid;
    }
}
