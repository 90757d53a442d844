package com.obratix.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obratix.android.StandInAccounts;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The web pages' tests: the login screen that opens them, the page a screen opened, a page's WebView. */
final class WebPages {

    private WebPages() {
    }

    /** The login screen as the game's login call opens it (no account stored). */
    static Login_RegActivity loginScreen(Activity host) {
        Intent start = new Intent(host, Login_RegActivity.class).putExtra("intent", "login").putExtra("CallingPid", 0)
                .putExtra("appId", SdkConfig.appId).putExtra("appKey", SdkConfig.appKey)
                .putExtra("merchantId", SdkConfig.merchantId).putExtra("serverId", SdkConfig.serverId);
        return Robolectric.buildActivity(Login_RegActivity.class, start).setup().get();
    }

    /** The page screen opened for a result (waiting for the server calls before it), built. */
    static <T extends Activity> T opened(Activity screen, Class<T> page, ShadowActivity.IntentForResult[] request)
            throws Exception {
        StandInAccounts.await(() -> (request[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        return Robolectric.buildActivity(page, request[0].intent).setup().get();
    }

    /** Hands page's result to the screen that opened it. */
    static void answer(Activity screen, ShadowActivity.IntentForResult request, Activity page) {
        shadowOf(screen).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    static WebView webView(Activity page, String name) {
        return page.findViewById(ResourceUtils.getResourceId(page, name));
    }
}
