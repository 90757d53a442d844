/*
 * Starts StandInServer, then sends a plain OkHttpClient request to an https address on the
 * game-net host and expects a 200 answer. The JSON body must name the exact host the request was
 * sent to.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Test
    public void answersOnTheCodesHostNamesOverHttps() throws Exception {
        StandInServer.start();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("https://line3-sdk-center-login-sh.game-net.example/stand-in/ping").build()).execute()) {
            assertEquals(200, r.code());
            // The check matches the whole quoted "host" pair, so a body that only mentions the
            // name elsewhere does not pass.
            assertTrue(r.body().string().contains("\"host\":\"line3-sdk-center-login-sh.game-net.example\""));
        }
    }
}
