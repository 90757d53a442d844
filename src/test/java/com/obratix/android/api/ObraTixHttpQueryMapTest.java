/*
 * Checks ObraTixHttpQueryMap.appendToUri. It must add a sign equal to the hex MD5 of the query
 * sorted by key, with lowercase keys and RFC 3986 escapes, followed by the key. The URI itself
 * keeps each key's case.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObraTixHttpQueryMapTest {

    @Test
    public void signsTheSortedRfc3986QueryWithTheAppKey() throws Exception {
        ObraTixHttpQueryMap map = new ObraTixHttpQueryMap();
        map.put("uid", "42");
        map.put("Name", "a b(c)");
        Uri.Builder builder = Uri.parse("https://p.game-portal.example/api/client/login").buildUpon();
        map.appendToUri(builder, "key");

        // Keys are lowercased for signing; space is %20 and parentheses %28 and %29, not
        // URLEncoder's + form.
        String query = "name=a%20b%28c%29&uid=42";
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // %032x pads to 32 hex digits, so a digest with leading zero bytes still matches.
        String sign = String.format("%032x", new BigInteger(1, md5.digest((query + "key").getBytes("UTF-8"))));
        Uri uri = builder.build();
        assertEquals(sign, uri.getQueryParameter("sign"));
        // The URI holds the fields in sorted order, not insertion order (uid was put first), with
        // their original case and sign last.
        assertEquals("Name=a%20b%28c%29&uid=42&sign=" + sign, uri.getEncodedQuery());
    }
}
