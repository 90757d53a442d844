/*
 * Helpers shared by the web page tests. They reach the login screen through a ScreenCall, build
 * the activity a screen started for a result and hand its result back, and find a page's WebView
 * by resource name. Since no script runs, the remaining helpers work on raw HTML. fetch and read
 * get a URL over HttpURLConnection, submit rebuilds a page's form from its input tags and posts
 * it, attrs pulls attribute values out with regular expressions, and bridgeAnswer extracts the
 * argument the script would pass to the JS bridge. answer needs the request that opened filled in,
 * so opened must run first.
 */
package com.obratix.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obratix.android.ScreenCall;
import com.obratix.android.StandInAccounts;
import com.obratix.android.utils.ResourceUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The web pages' tests: the login screen that opens them, the page a screen opened, a page's WebView, and a page
 * read and its form submitted over HTTP as a browser would (no script runs under Robolectric).
 */
public final class WebPages {

    private WebPages() {
    }

    /** ObraTix.login as a game calls it: the notice screen (none to show), then the login screen. */
    static Login_RegActivity loginScreen(ScreenCall call) throws Exception {
        // NoticeActivity is started first and must be taken from the call before the login screen
        // can be.
        call.next(NoticeActivity.class);
        return call.next(Login_RegActivity.class);
    }

    /** The page the screen opened for a result (once the server calls before it are done), built. */
    static <T extends Activity> T opened(Activity screen, Class<T> page, ShadowActivity.IntentForResult[] request)
            throws Exception {
        // request is a one-element array used as an out parameter: the lambda assigns into it, and
        // the caller later passes request[0] to answer. Each poll takes the next started request,
        // so requests for other classes are passed over and lost.
        StandInAccounts.await(() -> (request[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && page.getName().equals(request[0].intent.getComponent().getClassName()));
        return Robolectric.buildActivity(page, request[0].intent).setup().get();
    }

    /** Hands page's result to the screen that opened it. */
    static void answer(Activity screen, ShadowActivity.IntentForResult request, Activity page) {
        // Delivers the page's result code and data to the screen's onActivityResult as if the page
        // had finished in a real run.
        shadowOf(screen).receiveResult(request.intent, shadowOf(page).getResultCode(),
                shadowOf(page).getResultIntent());
    }

    static WebView webView(Activity page, String name) {
        return page.findViewById(ResourceUtils.getResourceId(page, name));
    }

    /** What url answers: a GET, or the POST of form (url-encoded fields) when form is not null. */
    public static byte[] fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // setDoOutput makes this a POST, and the body is written before getInputStream sends
            // the request.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body; a status that HttpURLConnection treats as an error makes
            // getInputStream throw instead.
            return in.readAllBytes();
        }
    }

    public static String read(String url) throws Exception {
        return new String(fetch(url, null), StandardCharsets.UTF_8);
    }

    /** Submits the form of page (read from url): its fields, with typed values (name, value, ...), to its action. */
    public static String submit(String url, String page, String... typed) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        // Each input tag seeds a field with its own value, or "" when it has none; a tag without a
        // name attribute makes get(0) throw. LinkedHashMap keeps the page's field order.
        Matcher input = Pattern.compile("<input[^>]*>").matcher(page);
        while (input.find()) {
            List<String> value = attrs(input.group(), "input", "value");
            fields.put(attrs(input.group(), "input", "name").get(0), value.isEmpty() ? "" : value.get(0));
        }
        // typed holds name, value pairs: a known name keeps its position with the new value, a new
        // name goes at the end, and an odd count throws on the last name.
        for (int i = 0; i < typed.length; i += 2) {
            fields.put(typed[i], typed[i + 1]);
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            // Only values are URL-encoded, with + for spaces; names go in as they stand. Example:
            // a="x y" and b="" give "a=x+y&b=".
            form.append(form.length() == 0 ? "" : "&").append(f.getKey()).append('=')
                    .append(URLEncoder.encode(f.getValue(), "UTF-8"));
        }
        // The first form's action is resolved against the page URL, so action "login" read from
        // ".../h5/index" posts to ".../h5/login".
        String action = new URL(new URL(url), attrs(page, "form", "action").get(0)).toString();
        return new String(fetch(action, form.toString()), StandardCharsets.UTF_8);
    }

    /** The values of attribute name in the page's tags (e.g. "a", "href"), unescaped. */
    public static List<String> attrs(String page, String tag, String name) {
        List<String> values = new ArrayList<>();
        // Only double-quoted values are matched, and the lazy [^>]*? takes the first matching
        // attribute, so each tag gives at most one value.
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*?\\b" + name + "=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
            values.add(m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return values;
    }

    /** What the page's script hands the screen's JS bridge (BiliJsObject.finishWithResult or finishWithJson). */
    public static String bridgeAnswer(String page) {
        // The greedy group stops at the last ");" on the same line, as . does not cross line
        // breaks; only the first call is read, and null means the page has none.
        Matcher m = Pattern.compile("finishWith(?:Result|Json)\\(JSON\\.stringify\\((.*)\\)\\);").matcher(page);
        return m.find() ? m.group(1) : null;
    }
}
