/*
 * Shows a real-name verification web page in a fixed-size activity and returns the page's verdict
 * to the caller as an activity result. A caller starts it through goWebActivity with a bundle,
 * request code, page type, uid and access key; onCreate clears cookies, builds the URL from the
 * configured base plus query parameters and hands it to initViews, which wires the loading and
 * error overlays, registers the JS bridge and loads the page. The page answers through the bridge
 * into handleJsResult, which maps a JSON type field to a result intent carrying one of the
 * BACK_TYPE values and then finishes. The two client classes share the pageFailed flag to switch
 * between page, loading overlay and error overlay, while back presses and outside touches are
 * swallowed.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the bridge callback so the object registered in initViews as BiliJsObject can deliver
 * its JSON result string to onJsBradgeCallBack.
 */
public class RealNameWebActivity extends BaseActivity implements RealNameJSBridge.IJsBradgeCallBack {

    /**
     * 一些返回前缀常量
     */
    public static final int RESULT_CODE_LOGIN_REG = 11001;
    public static final int RESULT_CODE_TOURIST = 11002;
    /**
     * Page type values passed to goWebActivity; handleJsResult compares pageType against them to
     * pick the activity class named in the result intent.
     */
    public static final String TYPE_LOGIN_REG = "type_login_reg";
    public static final String TYPE_LOGIN_TOURIST = "type_login_tourist";
    /**
     * Values written to the result intent's "type" extra: BACK_TYPE_SUCCESS for JSON type "0",
     * BACK_TYPE_LIMIT for "1", BACK_TYPE_ANTI for "2" with a listed code.
     */
    public static final String BACK_TYPE_ANTI = "back_type_anti";
    public static final String BACK_TYPE_LIMIT = "back_type_limit";
    public static final String BACK_TYPE_SUCCESS = "back_type_success";
    //标志当前login_reg页面呼起的是哪个页面，以便实名成功
    private String pageType;

    /**
     * 加载状态
     */
    private RelativeLayout loadingLayout;
    private ImageButton loadingBackButton;
    private ImageButton loadingFinishButton;
    private ImageView loadingImage;
    /**
     * Refreshed from loadingImage's background on each progress callback; stays null when that
     * background is not an AnimationDrawable, and start or stop is then skipped.
     */
    AnimationDrawable loadingAnimation = null;
    /**
     * 加载错误
     */
    private RelativeLayout errorLayout;
    private ImageButton errorBackButton;
    private ImageButton errorFinishButton;
    private Button errorBackTextButton;
    private ImageView errorRefreshButton;
    /**
     * 正常加载
     */
    private WebView webView;

    private FrameLayout webContainer;

    /**
     * Set by both error callbacks and cleared in onPageStarted and after each onPageFinished, so
     * onPageFinished can tell whether the load it ends hit an error.
     */
    private boolean pageFailed;

    /**
     * Rebuilt on every load error instead of being reused.
     */
    CollectApi errorReporter;
    /**
     * Assigned in onCreate and read as the context for each CollectApi built in the error
     * callbacks.
     */
    Context appContext;

    /**
     * 跳转
     *
     * @param activity
     * @param b
     * @param requestCode
     */
    public static void goWebActivity(Activity activity, Bundle b, int requestCode, String pageType, String uid, String accessKey) {
        // The bundle is copied first, so the explicit extras below override any same-named keys in
        // it. requestCode is stored as an extra as well because handleJsResult reads it back and
        // uses it as the result code.
        Intent intent = new Intent(activity, RealNameWebActivity.class);
        intent.putExtras(b);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("pageType", pageType);
        intent.putExtra("uid", uid);
        intent.putExtra("access_key", accessKey);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ObraTix sdk = ObraTix.getInstance();

        // When the SDK singleton is null the activity finishes before any layout exists; onDestroy
        // still runs, and its null check on webView covers that case.
        if (null == sdk) {
            finish();
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 点击边界，不关闭页面
            this.setFinishOnTouchOutside(false);
        }
        // Cookies are cleared here before the first load and again in onDestroy, so each
        // verification session starts without cookies left by an earlier one.
        clearCookies(RealNameWebActivity.this);

        setContentView(ResourceUtils.getLayoutId(this, "obratix_activity_real_name_web"));
        appContext = this;
        // Must be read before the page can call back, since handleJsResult branches on it; a
        // missing or unknown value means no result is ever set and the activity stays open.
        pageType = getIntent().getStringExtra("pageType");

        // The string from buildQueryParams starts with "?" and is appended as it is, with no URL
        // encoding of the values.
        String realNameUrl = SdkConfig.getInstance().getRealNameUrl() + buildQueryParams();
        initViews(realNameUrl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截页面外部的点击
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideTouch(this, event)) {
                // Consuming the ACTION_DOWN keeps the default outside-touch handling from
                // receiving it.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A touch counts as outside when it lies more than the scaled window touch slop beyond the
     * decor view bounds; e.g. with slop 16 and width 1080, x = -20 or x = 1100 is outside, x = -10
     * is not.
     */
    private boolean isOutsideTouch(Activity context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    /**
     * 初始化 view
     */
    private void initViews(String realNameUrl) {

        // Every view is resolved by resource name at runtime through ResourceUtils rather than by
        // generated ids.
        webContainer = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_fl_realname_web"));

        loadingImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_web_loading"));
        errorLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_error_captch"));
        errorBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_back_captch"));
        errorFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_finish_captch"));
        errorRefreshButton = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_error_refresh_captch"));
        errorBackTextButton = (Button) findViewById(ResourceUtils.getResourceId(this, "bagamesdk_b_error_back_captch"));
        loadingLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_layoutLoading_web"));
        loadingBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_back"));
        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "obratix_web_webview_real_name"));
        loadingFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_finish"));

        // All back and finish controls on both overlays are hidden, in line with the disabled back
        // key.
        loadingBackButton.setVisibility(View.INVISIBLE);
        errorBackButton.setVisibility(View.INVISIBLE);
        errorBackTextButton.setVisibility(View.INVISIBLE);
        errorFinishButton.setVisibility(View.INVISIBLE);
        loadingFinishButton.setVisibility(View.INVISIBLE);

        errorRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading overlay and hides the error one before reloading;
                // onPageFinished then decides whether the web view or the error overlay ends up
                // visible.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        // 初始化 folder 大小
        updateLayoutSize(-1, false);
        //注册JS回调
        webView.addJavascriptInterface(new RealNameJSBridge(RealNameWebActivity.this), "BiliJsObject");
        // Settings and clients are installed after the bridge is added and before loadUrl, so the
        // first load already runs with JavaScript on and with the overlay-switching clients
        // attached.
        initWebSettings();
        webView.loadUrl(realNameUrl);
    }

    /**
     * 拼接 uid、user_token、game_id、merchant_id、server_id、timestamp 参数
     *
     * @return
     */
    private String buildQueryParams() {
        // Values are appended without encoding, so a missing uid or access_key extra shows up as
        // the text "null" in the query.
        StringBuilder buf = new StringBuilder();
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // A throwable here leaves whatever was appended so far, so the result may be a partial or
        // empty query string.
        try {
            buf.append("?")
                    .append("uid=").append(getIntent().getStringExtra("uid")).append("&")
                    .append("user_token=").append(getIntent().getStringExtra("access_key")).append("&")
                    .append("game_id=").append(com.obratix.android.model.SdkConfig.gameId).append("&")
                    .append("merchant_id=").append(com.obratix.android.model.SdkConfig.merchantId).append("&")
                    .append("server_id=").append(com.obratix.android.model.SdkConfig.serverId).append("&")
                    .append("timestamp=").append(timeStamp);
        } catch (Throwable e) {
        }
        return buf.toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new orientation with fromConfigChange true so updateLayoutSize uses it
        // instead of re-reading the resources configuration.
        updateLayoutSize(newConfig.orientation, true);
    }

    /**
     * 屏幕转换大小调整
     *
     * @param orientation
     */
    private void updateLayoutSize(int orientation, boolean fromConfigChange) {
        try {
            // On the first call from initViews the -1 placeholder is replaced by the current
            // orientation.
            if (!fromConfigChange) {
                orientation = getResources().getConfiguration().orientation;
            }
            // Only the container's params change; an orientation that is neither landscape nor
            // portrait leaves them as they were.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webContainer.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape uses a 490 x 320 dp box; e.g. at density 2.0 that is 980 x 640 px,
                // truncated to int.
                params.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490, getResources().getDisplayMetrics()));
                params.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics()));
                webContainer.setLayoutParams(params);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses 320 dp wide by 446 dp tall, e.g. 960 x 1338 px at density 3.0.
                params.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 446, getResources().getDisplayMetrics()));
                params.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics()));
                webContainer.setLayoutParams(params);
            }
        } catch (Throwable e) {
        }
    }

    private void initWebSettings() {

        WebSettings set = webView.getSettings();

        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);

        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            set.setDisplayZoomControls(false);
        }
        set.setUseWideViewPort(true);
        // JavaScript must be on for the page to reach the BiliJsObject bridge registered in
        // initViews.
        set.setJavaScriptEnabled(true);
        set.setLoadsImagesAutomatically(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setSupportMultipleWindows(false);
        set.setLoadWithOverviewMode(true);
        set.setDatabaseEnabled(true);
        set.setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView decide by resource type whether insecure content
            // may load inside a secure page.
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // MWebViewClient switches between page and error overlay, MWebChromeClient drives the
        // loading overlay and its animation.
        webView.setWebViewClient(new MWebViewClient());
        webView.setWebChromeClient(new MWebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // 移除系统注入的 JS 接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // 根据屏幕密度设置缩放
        applyZoomSettings(webView, set);
    }

    /**
     * 根据屏幕密度和宽度设置缩放
     *
     * @param set
     */
    private void applyZoomSettings(WebView view, WebSettings set) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // DisplayMetrics.DENSITY_LOW = 120
        // DisplayMetrics.DENSITY_MEDIUM = 160
        // DisplayMetrics.DENSITY_HIGH = 240
        // DisplayMetrics.DENSITY_XHIGH = 320
        // DisplayMetrics.DENSITY_TV = 213
        if (dm.densityDpi == 240) {
            // Only exact densityDpi matches choose a zoom level; e.g. 480 dpi falls to the final
            // else and gets MEDIUM, the same as 160.
            set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (dm.densityDpi == 160) {
            set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (dm.densityDpi == 120) {
            set.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (dm.densityDpi == 320) {
            set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (dm.densityDpi == 213) {
            set.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            // 如果dpi未覆盖到，还原默认
            set.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Text is pinned to 100 percent zoom, or to NORMAL size on older versions.
            set.setTextZoom(100);
        } else {
            set.setTextSize(WebSettings.TextSize.NORMAL);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Pixel width of the default display, so the bands are pixel thresholds: 1080 gives 190,
        // 600 gives 160, 480 gives 140, 320 gives 120, and 300 or less gives 100.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Initial scale
        if (screenWidth > 650) {
            // The value is a percentage, so 190 starts the page at 1.9 times its size.
            view.setInitialScale(190);
        } else if (screenWidth > 520) {
            view.setInitialScale(160);
        } else if (screenWidth > 450) {
            view.setInitialScale(140);
        } else if (screenWidth > 300) {
            view.setInitialScale(120);
        } else {
            view.setInitialScale(100);
        }
    }

    /**
     * Empty and without a super call, so the back key neither closes the activity nor navigates
     * the page.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its parent before destroy and then nulled; any
            // throwable is swallowed so the cookie clearing below still runs.
            if (webView != null) {
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
        } catch (Throwable e) {
        }
        clearCookies(RealNameWebActivity.this);
    }

    /**
     * 清除 WebView 的 cookies。
     *
     * @param context
     */
    private void clearCookies(Context context) {
        // From Lollipop the removal is requested with no callback and then flushed to storage;
        // older versions remove all and session cookies between startSync and a final sync through
        // CookieSyncManager.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }
        } catch (Throwable e) {
            // Failures are only logged; the activity carries on either way.
            LogUtils.printThrowableStackTrace(e);
        }
    }

    @Override
    public void onJsBradgeCallBack(String resultStr) {
        // All parsing and the exit decision are delegated to handleJsResult.
        handleJsResult(resultStr);
    }

    /**
     * Each accepted case copies the launch extras into a new intent, adds the back type and any
     * message or code, sets the result using the launch request code as result code, then
     * finishes. The intent's target class is never started; it only travels as result data.
     * Unmatched types, page types or codes leave the activity open.
     */
    private void handleJsResult(String resultStr) {
        try {
            JSONObject result = new JSONObject(resultStr);
            // optString gives "" when the field is absent, which matches none of the branches.
            String type = result.optString("type");
            if (TextUtils.equals("0", type)) {
                if (TextUtils.equals(pageType, TYPE_LOGIN_REG)) {
                    Intent intent = new Intent(RealNameWebActivity.this, Login_RegActivity.class);
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("type", BACK_TYPE_SUCCESS);
                    // The -1 default only applies when the activity was started without
                    // goWebActivity; -1 is the value of RESULT_OK.
                    setResult(getIntent().getIntExtra("requestCode", -1), intent);
                    finish();
                } else if (TextUtils.equals(pageType, TYPE_LOGIN_TOURIST)) {
                    Intent intent = new Intent(RealNameWebActivity.this, TouristActivity.class);
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("type", BACK_TYPE_SUCCESS);
                    setResult(getIntent().getIntExtra("requestCode", -1), intent);
                    finish();
                }
            } else if (TextUtils.equals("1", type)) {
                // getString throws when "message" is missing, and the outer catch then drops the
                // result, leaving the page open.
                String message = result.getString("message");
                // Only the login_reg page type handles this case; a tourist page sets no result
                // for type "1".
                if (TextUtils.equals(pageType, TYPE_LOGIN_REG)) {
                    Intent intent = new Intent(RealNameWebActivity.this, Login_RegActivity.class);
                    intent.putExtras(getIntent().getExtras());
                    intent.putExtra("type", BACK_TYPE_LIMIT);
                    intent.putExtra("message", message);
                    setResult(getIntent().getIntExtra("requestCode", -1), intent);
                    finish();
                }
            } else if (TextUtils.equals("2", type)) {
                try {
                    // The code is read as a string and parsed; a non-numeric value throws into the
                    // inner catch and nothing is returned.
                    int code = Integer.valueOf(result.getString("code"));
                    // Any code outside these four values is ignored.
                    if (code == 500034 || code == 500035 || code == 500037 || code == 500038) {
                        String message = result.getString("message");
                        if (TextUtils.equals(pageType, TYPE_LOGIN_REG)) {
                            Intent intent = new Intent(RealNameWebActivity.this, Login_RegActivity.class);
                            intent.putExtras(getIntent().getExtras());
                            intent.putExtra("type", BACK_TYPE_ANTI);
                            intent.putExtra("code", code);
                            intent.putExtra("message", message);
                            setResult(getIntent().getIntExtra("requestCode", -1), intent);
                            finish();
                        } else if (TextUtils.equals(pageType, TYPE_LOGIN_TOURIST)) {
                            Intent intent = new Intent(RealNameWebActivity.this, TouristActivity.class);
                            intent.putExtras(getIntent().getExtras());
                            intent.putExtra("type", BACK_TYPE_ANTI);
                            intent.putExtra("code", code);
                            intent.putExtra("message", message);
                            setResult(getIntent().getIntExtra("requestCode", -1), intent);
                            finish();
                        }
                    }
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * WebClient
     */
    class MWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new navigation starts unflagged, so an error from an earlier load does not mark
            // this one as failed.
            pageFailed = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reporting sits in its own catch so that a failure there still lets the overlay
            // switch below happen.
            try {
                errorReporter = new CollectApi(appContext, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                        com.obratix.android.model.SdkConfig.gameId, "", "1", com.obratix.android.model.SdkConfig.ver, com.obratix.android.model.SdkConfig.channel,
                        "3");
                // Sends the failing URL, error code and description under the "realName" web type;
                // a custom event with the same code follows through BaseSDKConnectManager.
                errorReporter.reportWebLoad("realName", failingUrl, errorCode, description);

                //上报事件
                Map<String, String> extLoadFail = new HashMap<String, String>();
                extLoadFail.put("code", errorCode + "");
                extLoadFail.put("web_type", "realName");
                extLoadFail.put("message", "onReceivedSslError");
                extLoadFail.put("web_loadurl", view.getUrl());
                extLoadFail.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", extLoadFail);
            } catch (Throwable e) {
            }

            // Hiding the WebView and raising the flag makes the following onPageFinished keep the
            // error overlay up.
            pageFailed = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page is shown only when no error was flagged since onPageStarted; otherwise the
            // error overlay stays, and the flag is then reset for the next load.
            if (!pageFailed) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            pageFailed = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            try {
                errorReporter = new CollectApi(appContext, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                        com.obratix.android.model.SdkConfig.gameId, "", "1", com.obratix.android.model.SdkConfig.ver, com.obratix.android.model.SdkConfig.channel,
                        "3");
                // Reports the primary SSL error code against the view's current URL.
                errorReporter.reportWebLoad("realName", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");

                //上报事件
                Map<String, String> extLoadFail = new HashMap<String, String>();
                extLoadFail.put("code", error.getPrimaryError() + "");
                extLoadFail.put("web_type", "realName");
                extLoadFail.put("message", "onReceivedSslError");
                extLoadFail.put("web_loadurl", view.getUrl());
                extLoadFail.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", extLoadFail);
            } catch (Throwable e) {
            }

            // 证书校验失败时取消加载并显示错误页
            try {
                // The catch branch repeats the overlay switch and flag so the error page appears
                // even if the base call throws.
                super.onReceivedSslError(view, handler, error);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                pageFailed = true;
            } catch (Throwable e) {
                LogUtils.printThrowableStackTrace(e);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                pageFailed = true;
            }
        }
    }

    /**
     * ChromeClient
     */
    class MWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Forwards the WebView progress, multiplied by 1000, to the activity's own progress.
            RealNameWebActivity.this.setProgress(progress * 1000);
            try {
                // The animation is re-read from the spinner's background on every callback.
                if (loadingImage.getBackground() instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
                }
            } catch (Throwable e) {
            }
            try {
                // Only progress 100 stops the animation and hides the loading overlay; any lower
                // value, e.g. 35, starts it and shows the overlay again, which is how a reload
                // from the refresh button brings it back.
                if (progress == 100) {
                    if (null != loadingAnimation) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (null != loadingAnimation) {
                        loadingAnimation.start();
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }
}
