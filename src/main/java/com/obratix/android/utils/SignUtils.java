/*
 * Computes request signatures. signParams copies the map into an ObraTixHttpQueryMap, has it
 * append itself to an empty Uri.Builder signed with SdkConfig.appKey, and reads back the resulting
 * "sign" query parameter. sign hashes a text's UTF-8 bytes with MD5 and turns the digest into hex
 * through Sha1Utils.toHex. Both methods log any exception and return an empty string, so callers
 * must treat "" as a failed signature.
 */
package com.obratix.android.utils;

import android.net.Uri;

import com.obratix.android.api.ObraTixHttpQueryMap;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Signatures: signParams signs parameters the way requests are signed (ObraTixHttpQueryMap with
 * the game's key); sign is the MD5 hex of a text.
 */
public class SignUtils {

    public static String signParams(Map<String, String> params) {
        try {
            ObraTixHttpQueryMap query = new ObraTixHttpQueryMap();
            query.putAll(params);
            Uri.Builder builder = new Uri.Builder();
            query.appendToUri(builder, com.obratix.android.model.SdkConfig.appKey);
            // The built URI exists only so this value can be read back; every other parameter on
            // it is discarded.
            return builder.build().getQueryParameter("sign");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return "";
        }
    }

    public static String sign(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Sha1Utils.toHex(digest.digest(content.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return "";
        }
    }
}
