/*
 * The single factory for GET requests; it returns a plain HttpGet on the URL, unchanged.
 */
package com.obratix.android.api.asynchttp;

import org.apache.http.client.methods.HttpGet;

/**
 * Builds the GET for a URL, with the host taken from the HTTP-DNS cache when it holds an answer
 * for it. No HTTP-DNS answer is kept in this SDK (the native resolver is absent), so the URL stays
 * as it is and the system resolver is used.
 */
public class HttpDNSConfig {

    public static HttpGet queryCacheGet(String url) {
        // A malformed URL makes HttpGet throw IllegalArgumentException.
        return new HttpGet(url);
    }
}
