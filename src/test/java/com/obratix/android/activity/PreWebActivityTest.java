/*
 * Opens PreWebActivity through goWebActivity with PRE_REQUESTCODE and a dispatch URL. It checks
 * that the page's WebView loads exactly that URL and that finishWithResult on the BiliJsObject
 * bridge closes the page with PRE_REQUESTCODE as its result code.
 */
package com.obratix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obratix.android.ScreenCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreWebActivityTest {

    /** Login error 500081: the dispatch page ends through its script and answers its request code. */
    @Test
    public void dispatchPageLoadsThePathAndItsScriptEndsIt() throws Exception {
        Activity host = ScreenCall.host();
        String path = "https://game.video-portal.example/dispatch?from=login";
        PreWebActivity.goWebActivity(host, PreWebActivity.PRE_REQUESTCODE, path);
        // ScreenCall.started returns the intent goWebActivity started, so the page is built from
        // exactly that intent.
        PreWebActivity page = Robolectric.buildActivity(PreWebActivity.class,
                ScreenCall.started(PreWebActivity.class)).setup().get();
        WebView web = WebPages.webView(page, "obratix_web_webview_real_name");
        assertEquals(path, shadowOf(web).getLastLoadedUrl());

        ((PreJSBridge) shadowOf(web).getJavascriptInterface("BiliJsObject")).finishWithResult();

        assertTrue(page.isFinishing());
        // The request code also serves as the result code.
        assertEquals(PreWebActivity.PRE_REQUESTCODE, shadowOf(page).getResultCode());
    }
}
