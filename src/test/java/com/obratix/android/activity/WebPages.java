package com.obratix.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.utils.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The web pages' tests: the login screen that opens them, the page a screen opened, a page's WebView. */
final class WebPages {

    private WebPages() {
    }

    /** ObraTix.login as a game calls it: the notice screen (none to show), then the login screen. */
    static Login_RegActivity loginScreen(ScreenCall call) throws Exception {
        call.next(NoticeActivity.class);
        return call.next(Login_RegActivity.class);
    }

    /** The page the screen opened for a result (once the server calls before it are done), built. */
    static <T extends Activity> T opened(Activity screen, Class<T> page, ShadowActivity.IntentForResult[] request)
            throws Exception {
        StandInAccounts.await(() -> (request[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && page.getName().equals(request[0].intent.getComponent().getClassName()));
        return Robolectric.buildActivity(page, request[0].intent).setup().get();
    }

    /** Hands page's result to the screen that opened it. */
    static void answer(Activity screen, ShadowActivity.IntentForResult request, Activity page) {
        shadowOf(screen).receiveResult(request.intent, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
    }

    static WebView webView(Activity page, String name) {
        return page.findViewById(ResourceUtils.getResourceId(page, name));
    }
}
