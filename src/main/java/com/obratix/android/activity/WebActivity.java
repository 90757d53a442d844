/*
 * Shows a web page in a WebView and reports how the visit ended back to whoever opened it.
 * onCreate picks the URL from the launch Intent and then calls setupWebView, which binds the
 * views, wires the close buttons and applies the settings before loading. In the "agreement" flow
 * the URL comes from SdkConfig plus game parameters, and the answer goes to a waiting thread
 * through ActivityBridge, keyed by callingPid. Other flows answer through setResult or a "cb_web"
 * callback. MWebViewClient and MWebChromeClient switch between the loading, content and error
 * layouts using the shared errorShown flag, and for every type except 3 they report load failures
 * and slow loads. Cookies are cleared on both creation and destruction.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.buvid.BuvidStorage;
import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.SdkCore;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * webType drives most behaviour. Type 3 gets a fixed-size window, hidden back buttons, appended
 * game parameters and no load reporting. Types 0, 1 and 2 get setResult-based closing and back-key
 * handling.
 */
public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys that goWebActivity writes and onCreate reads back.
     */
    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "title";
    public static final String WEB_TYPE = "web_type";
    /**
     * Shown in titleView. It stays empty in the agreement flow, which never reads WEB_TITLE.
     */
    String title = "";
    String loadUrl;
    /**
     * Holds the raw "intent" extra. The value "agreement" selects the agreement flow, decides what
     * the type 3 close buttons do, and is passed to JSBridge.
     */
    String actionType;
    /**
     * Forced to 3 in the agreement flow. If the WEB_TYPE extra is missing it is -1, which matches
     * no branch in onBackPressed, so the back key does nothing.
     */
    int webType;
    // 页面地址中是否包含result
    boolean resultReceived = false;
    public static final int WEBACFINISH = 3001;
    // 返回或关闭页面时使用的结果码
    public static final int WEBACFINISH_AGGREEN = 3002;
    /*以下是网络监控所需数据*/
    private long pageStartTime = 0L;
    /**
     * onPageFinished subtracts pageStartTime, which onPageStarted sets, from this value. Anything
     * over 2000 ms is reported as a timeout.
     */
    private long pageEndTime = 0L;
    /**
     * Rebuilt with the same static SdkConfig values each time a report is sent, so it never holds
     * state between reports.
     */
    CollectApi reporter;
    /**
     * The activity itself, kept for CollectApi calls made from inside the inner client classes.
     */
    Context activityContext;

    /**
     * The result code set before closing, WEBACFINISH_AGGREEN on every close path shown, reaches
     * the caller's onActivityResult under requestCode.
     */
    public static void goWebActivity(Activity a, String url, String title, int type, int requestCode) {

        Intent i = new Intent(a, WebActivity.class);
        i.putExtra(WEB_URL, url);
        i.putExtra(WEB_TITLE, title);
        i.putExtra(WEB_TYPE, type);

        a.startActivityForResult(i, requestCode);


    }

    /**
     * Started without a request code, so anything passed to setResult on close is not delivered to
     * the opener.
     */
    public static void goWebActivity(Activity a, String url, String title, int type) {

        Intent i = new Intent(a, WebActivity.class);
        i.putExtra(WEB_URL, url);
        i.putExtra(WEB_TITLE, title);
        i.putExtra(WEB_TYPE, type);

        a.startActivity(i);
    }

    /**
     * Filled only in the agreement flow, where it supplies CallingPid.
     */
    private Bundle intentExtras;

    /**
     * Cleared by the finish override. onDestroy uses it to tell a close through finish apart from
     * any other kind of destruction.
     */
    private boolean notFinished = true;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an ObraTix instance the activity closes before any view exists. finish clears
        // notFinished and webView stays null, so onDestroy only clears cookies.
        if (null == ObraTix.getInstance())
        {
            finish();
            return;
        }
        activityContext = WebActivity.this;
        // Cleared before loading so the page never starts with cookies left over from an earlier
        // visit.
        clearCookies(this);//每次创建页面之前清除cookie
        setContentView(ResourceUtils.getLayoutId(this, "obratix_activity_web"));

        Intent intent = this.getIntent();
        // actionType is assigned inside the condition, so it keeps the "intent" extra even when
        // that extra is not "agreement".
        if (null != intent && TextUtils.equals("agreement", actionType = intent.getStringExtra("intent"))) {
            webType = 3;
            intentExtras = intent.getExtras();
            // Any earlier entry for this pid is dropped so the waiting side only ever reads the
            // answer this page writes through returnResult.
            callingPid = intentExtras.getInt("CallingPid");
            ActivityBridge.results.remove(Integer.valueOf(callingPid));

            // url_type 1 yields type=1 and any other value yields type=2. onDestroy later checks
            // for "type=1" in loadUrl to choose which value it stores.
            if (this.getIntent().getIntExtra("url_type", -1) == 1) {
                loadUrl = SdkConfig.getInstance().getBiliSdkyhxyUrl() + "?alone=1&type=1&" + buildGameParams();
            } else {
                loadUrl = SdkConfig.getInstance().getBiliSdkyhxyUrl() + "?alone=1&type=2&" + buildGameParams();
            }

        } else {
            title = this.getIntent().getStringExtra(
                    WEB_TITLE);
            webType = this.getIntent().getIntExtra(WEB_TYPE, -1);
            if (webType == 3) {
                // The extra URL is assumed to already carry a query string. A URL like
                // ".../page?a=1" becomes ".../page?a=1&game_id=...". A null extra produces the
                // text "null&game_id=...".
                loadUrl = this.getIntent().getStringExtra(WEB_URL) + "&" + buildGameParams();
            } else {
                loadUrl = this.getIntent().getStringExtra(WEB_URL);
            }
        }
        setupWebView(loadUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes true so the orientation from newConfig is used instead of the one read from
        // resources.
        adjustLayoutForOrientation(newConfig.orientation, true);
    }

    /**
     * Resizes the root frame only for webType 3. When updateLayout is false the orientation
     * argument is ignored and the current configuration is used. Landscape gets 490 by 310 dp and
     * portrait gets 310 by 490 dp, so at density 2.0 landscape becomes 980 by 620 px. Other
     * orientation values change nothing. Any exception, such as the root's params not being
     * FrameLayout params, is swallowed and the size is left as it was.
     */
    private void adjustLayoutForOrientation(int orientation, boolean updateLayout) {
        try {
            if (3 != webType) {
                return;
            }
            if (!updateLayout) {
                orientation = getResources().getConfiguration().orientation;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webRootLayout.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490f, getResources().getDisplayMetrics());
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f, getResources().getDisplayMetrics());
                webRootLayout.setLayoutParams(layoutParams);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 490f, getResources().getDisplayMetrics());
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 310f, getResources().getDisplayMetrics());
                webRootLayout.setLayoutParams(layoutParams);
            }
        } catch (Throwable e) {

        }
    }

    private ImageView loadingImage;
    private RelativeLayout loadingLayout;
    private ImageButton loadingBackButton;
    private ImageButton loadingFinishButton;
    private WebView webView;

    private ImageView errorRefreshView;
    private RelativeLayout errorLayout;
    private ImageButton errorBackButton;
    private ImageButton errorFinishButton;
    private Button errorBackCaptchaButton;

    private TextView titleView;
    private FrameLayout webRootLayout;

    /**
     * Must run after setContentView, because every view is looked up by resource name from the
     * layout inflated there. It reads webType and actionType, which onCreate has already set.
     */
    private void setupWebView(String loadUrl) {
        loadingImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_web_loading"));
        loadingLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_layoutLoading_web"));
        loadingBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_back"));
        loadingFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_finish"));
        titleView = (TextView) findViewById(ResourceUtils.getResourceId(this, "obratix_web_title"));

        errorRefreshView = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_error_refresh_captch"));
        errorLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_error_captch"));
        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "obratix_web_webview"));
        errorBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_back_captch"));
        errorFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_finish_captch"));
        errorBackCaptchaButton = (Button) findViewById(ResourceUtils.getResourceId(this, "bagamesdk_b_error_back_captch"));
        webRootLayout = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_web_root"));

        // -1 is a placeholder here, since updateLayout false makes the method read the current
        // orientation itself.
        adjustLayoutForOrientation(-1, false);

        // Type 3 hides every back control. Closing is possible only through the finish buttons,
        // and the loading finish button is visible only when isLoadingCloseSwitch is true. The
        // refresh view gets no listener in this mode.
        if (3 == webType) {
            errorBackButton.setVisibility(View.GONE);
            loadingBackButton.setVisibility(View.GONE);
            errorBackCaptchaButton.setVisibility(View.GONE);
            if (!SdkConfig.getInstance().isLoadingCloseSwitch()) {
                loadingFinishButton.setVisibility(View.GONE);
            } else {
                loadingFinishButton.setVisibility(View.VISIBLE);
                loadingFinishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In the agreement flow the page hands result "1" to the waiting thread
                        // and closes. Otherwise it closes and sends "cb_web" with empty type_js
                        // and state.
                        if (TextUtils.equals("agreement", actionType)) {
                            returnDefaultResult();
                        } else {
                            finish();
                            Bundle bundle = new Bundle();
                            bundle.putString("type_js", "");
                            bundle.putString("state", "");
                            SdkCore.getInstance().getCallbackHandler().sendCallback("cb_web", bundle);
                        }
                    }
                });
            }

            // Same close logic as the loading finish button, but always wired, so the error page
            // can always be left in type 3.
            errorFinishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.equals("agreement", actionType)) {
                        returnDefaultResult();
                    } else {
                        finish();
                        Bundle bundle = new Bundle();
                        bundle.putString("type_js", "");
                        bundle.putString("state", "");
                        SdkCore.getInstance().getCallbackHandler().sendCallback("cb_web", bundle);
                    }
                }
            });
        } else {
            // For the other types every close control sets WEBACFINISH_AGGREEN with an Intent that
            // carries no type_js, unlike the back key after a result page.
            errorBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callbackIntent = new Intent();
                    WebActivity.this.setResult(WEBACFINISH_AGGREEN, callbackIntent);
                    WebActivity.this.finish();
                }
            });
            errorBackCaptchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callbackIntent = new Intent();
                    WebActivity.this.setResult(WEBACFINISH_AGGREEN, callbackIntent);
                    WebActivity.this.finish();
                }
            });
            // Brings back the loading overlay and reloads. onPageStarted then resets errorShown,
            // so a successful reload shows the page again.
            errorRefreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示进度条,隐藏错误信息
                    loadingLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    webView.reload();
                }
            });
            loadingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callbackIntent = new Intent();
                    WebActivity.this.setResult(WEBACFINISH_AGGREEN, callbackIntent);
                    WebActivity.this.finish();
                }
            });
            loadingFinishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callbackIntent = new Intent();
                    WebActivity.this.setResult(WEBACFINISH_AGGREEN, callbackIntent);
                    WebActivity.this.finish();
                }
            });
            errorFinishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callbackIntent = new Intent();
                    WebActivity.this.setResult(WEBACFINISH_AGGREEN, callbackIntent);
                    WebActivity.this.finish();
                }
            });
        }

        // The title text comes from the launch extra and never from the page's own title.
        titleView.setText(title);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true);  //显示缩放控制条
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false); //隐藏缩放控制条
        }
        webSettings.setUseWideViewPort(true);
        // Needed for the JSBridge object added below and for script-driven pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows off, window.open calls from script load into this same WebView
        // instead of asking for a new window.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);  //启用数据库
        webSettings.setDomStorageEnabled(true); //启用DOM存储
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an HTTPS page load some HTTP subresources instead of blocking all of them.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebViewClient webViewClient = new MWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MWebChromeClient());

        // Page script can call into JSBridge under the given name. Its back callback always ends
        // in returnDefaultResult, whatever result string it receives. Outside the agreement flow
        // callingPid is 0, so the answer is stored under 0.
        webView.addJavascriptInterface(new JSBridge(this, actionType, new JSBridge.OnBackListener() {
            @Override
            public void onClick(String result) {
                returnDefaultResult();
            }
        }), "BiliJsObject");

        webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= 11) {
            // Removes these interface names from the WebView so page script cannot reach them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Zoom and initial scale are applied before loadUrl so that they already hold for the
        // first page.
        configureZoom(webView, webSettings);
        webView.loadUrl(loadUrl);
    }

    //初始化页面大小
    private void configureZoom(WebView webView, WebSettings webSettings) {
        // Maps densityDpi to a default zoom. 120 gives CLOSE, 160 gives MEDIUM, and 213, 240 and
        // 320 give FAR. Any other density, for example 480, falls back to MEDIUM.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;//设备的密度
        if (density == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == 320) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 213) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= 14) {
            // Fixes text zoom at 100 so the system font-size setting does not rescale page text.
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels in the current orientation. 720 gives an initial scale of 190, 600 gives
        // 160, 480 gives 140, 320 gives 120, and 300 or less gives 100.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        if (screenWidth > 650) {
            webView.setInitialScale(190);
        } else if (screenWidth > 520) {
            webView.setInitialScale(160);
        } else if (screenWidth > 450) {
            webView.setInitialScale(140);
        } else if (screenWidth > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }

    // 表示当前页面已显示过错误信息,这样onPageFinished时不会再隐藏错误页面和显示正常页面
    private boolean errorShown;

    /**
     * Hides the WebView at once, then after 100 ms on the main thread shows the error layout and
     * sets errorShown. The view is hidden again in the delayed step because an onPageFinished that
     * arrives in between still sees errorShown false and makes the WebView visible.
     */
    private void showErrorPage() {
        // 隐藏WebView,稍后显示错误信息
        webView.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
            }
        }, 100);
    }

    /**
     * super is never called, so for webType 3 or -1 the back key is ignored. Type 0 returns
     * type_js "0" and types 1 and 2 return type_js "2", but only when the last finished URL
     * contained "result". Otherwise they return an empty Intent.
     */
    @Override
    public void onBackPressed() {// 监听到后退键
        if (0 == webType) {
            if (resultReceived) {
                Intent intent = new Intent();
                intent.putExtra("type_js", "0");
                this.setResult(WEBACFINISH_AGGREEN, intent);
                this.finish();
            } else {
                Intent intent = new Intent();
                this.setResult(WEBACFINISH_AGGREEN, intent);
                this.finish();
            }
        }

        if (1 == webType || 2 == webType)
        {
            if (resultReceived) {
                Intent intent = new Intent();
                intent.putExtra("type_js", "2");
                this.setResult(WEBACFINISH_AGGREEN, intent);
                this.finish();
            } else {
                Intent intent = new Intent();
                this.setResult(WEBACFINISH_AGGREEN, intent);
                this.finish();
            }
        }
    }

    /**
     * Tracks page timing and error state. Every error path sets errorShown, which onPageFinished
     * reads to decide between the page and the error layout.
     */
    class MWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at the start of every load so an error from a previous page does not hide
            // this one.
            errorShown = false; // 重置错误标记
            pageStartTime = System.currentTimeMillis();
        }

        // 对非SSL相关的错误处理
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // These three codes also schedule the delayed error display. The lines at the end of
            // the method show the error layout at once for any error code, including ones not
            // listed here.
            if (errorCode == ERROR_CONNECT // 页面加载失败
                    || errorCode == ERROR_HOST_LOOKUP // 域名解析失败
                    || errorCode == -8 // socket read/write超时
            ) {
                showErrorPage();
            }
            // Reporting is skipped for type 3. Any failure while reporting is swallowed so it
            // cannot stop the error page from being shown.
            if (webType != 3) {
                try {
                    reporter = new CollectApi(
                            activityContext,
                            com.obratix.android.model.SdkConfig.serverId,
                            com.obratix.android.model.SdkConfig.merchantId,
                            com.obratix.android.model.SdkConfig.gameId,
                            "",
                            "1",
                            com.obratix.android.model.SdkConfig.ver,
                            com.obratix.android.model.SdkConfig.channelId,
                            "3");
                    reporter.reportWebLoad("0", failingUrl, errorCode, description); //网页加载报送

                    //自定义事件
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("code", errorCode + "");
                    extras.put("web_type", "0");
                    extras.put("message", "onReceivedSslError");
                    extras.put("web_loadurl", view.getUrl());
                    extras.put("actionname", "webload");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                            "WebActivity",
                            "web_load_finish",
                            "",
                            "1",
                            extras);
                } catch (Throwable t) {

                }
            }
            // Set here so the onPageFinished that follows a failed load keeps the error layout
            // instead of showing the WebView.
            errorShown = true; // 表示已显示了错误信息
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!errorShown) { // 未显示错误信息才显示页面
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                // The check matches "result" anywhere in the finished URL, including host, path or
                // query. onBackPressed reads this flag.
                if (url.contains("result")) {
                    resultReceived = true;
                } else {
                    resultReceived = false;
                }
            } else {
                // 应该让error去显示
                errorLayout.setVisibility(View.VISIBLE);
            }

            // Reset after every finish, so the flag only ever describes the load that just ended.
            errorShown = false;

            try {
                pageEndTime = System.currentTimeMillis();
                // For example, a start of 1000 and an end of 3500 give 2500. That is over 2000, so
                // it is reported with code 2 and message "HttpTimeOut_2500", in addition to the
                // page being shown normally.
                long timeConsumed = (pageEndTime - pageStartTime);

                if (timeConsumed > 2000l)// 认为是timeout
                {
                    if (webType != 3) {
                        try {
                            reporter = new CollectApi(
                                    activityContext,
                                    com.obratix.android.model.SdkConfig.serverId,
                                    com.obratix.android.model.SdkConfig.merchantId,
                                    com.obratix.android.model.SdkConfig.gameId,
                                    "",
                                    "1",
                                    com.obratix.android.model.SdkConfig.ver,
                                    com.obratix.android.model.SdkConfig.channelId,
                                    "3");
                            reporter.reportWebLoad("0", view.getUrl(), 2, "HttpTimeOut_" + timeConsumed); //网页加载报送
                            //自定义事件
                            Map<String, String> extras = new HashMap<String, String>();
                            extras.put("code", "2");
                            extras.put("web_type", "0");
                            extras.put("message", "HttpTimeOut_" + timeConsumed);
                            extras.put("web_loadurl", view.getUrl());
                            extras.put("actionname", "webload");
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                                    "WebActivity",
                                    "web_load_finish",
                                    "",
                                    "1",
                                    extras);
                        } catch (Throwable t) {

                        }
                    }
                }
            } catch (Throwable t) {

            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The SSL failure is reported first, for every type except 3, before deciding whether
            // to cancel.
            if (webType != 3) {
                try {
                    reporter = new CollectApi(
                            activityContext,
                            com.obratix.android.model.SdkConfig.serverId,
                            com.obratix.android.model.SdkConfig.merchantId,
                            com.obratix.android.model.SdkConfig.gameId,
                            "",
                            "1",
                            com.obratix.android.model.SdkConfig.ver,
                            com.obratix.android.model.SdkConfig.channelId,
                            "3");
                    //网页加载报送
                    reporter.reportWebLoad("0", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");

                    //自定义事件
                    Map<String, String> extras = new HashMap<String, String>();
                    extras.put("code", error.getPrimaryError() + "");
                    extras.put("web_type", "0");
                    extras.put("message", "onReceivedSslError");
                    extras.put("web_loadurl", view.getUrl());
                    extras.put("actionname", "webload");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                            "WebActivity",
                            "web_load_finish",
                            "",
                            "1",
                            extras);
                } catch (Throwable t) {

                }
            }

            // Every branch ends with the error layout shown and errorShown set. Without the
            // isThreeNoAccount switch the load is always cancelled. With it, SSL_INVALID is
            // cancelled directly, and any other error goes to the base WebViewClient handling,
            // which cancels the load.
            if (!SdkConfig.getInstance().isThreeNoAccount()) {
                // 证书无效时不继续加载,显示错误页面
                handler.cancel();
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
            } else {
                try {
                    if (error.getPrimaryError() == SslError.SSL_INVALID) {
                        handler.cancel();
                        view.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorShown = true;
                    } else {
                        super.onReceivedSslError(view, handler, error);
                        //其他错误
                        view.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        errorShown = true;
                    }
                } catch (Throwable t) {
                    LogUtils.printThrowableStackTrace(t);
                    view.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorShown = true;
                }
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // onReceivedHttpError exists only from API 23. Only status 404 and 500 show the error
            // page, while any other HTTP error status is only reported.
            if (Build.VERSION.SDK_INT >= 23) { // 找不到网页。404的情况也算错误。这个方法require API 23的，所以只有API 23以上用这个来监听
                int statusCode = errorResponse.getStatusCode();
                if (404 == statusCode || 500 == statusCode) {
                    showErrorPage(); // 显示错误页面
                }
                if (webType != 3) {
                    try {
                        reporter = new CollectApi(
                                activityContext,
                                com.obratix.android.model.SdkConfig.serverId,
                                com.obratix.android.model.SdkConfig.merchantId,
                                com.obratix.android.model.SdkConfig.gameId,
                                "",
                                "1",
                                com.obratix.android.model.SdkConfig.ver,
                                com.obratix.android.model.SdkConfig.channelId,
                                "3");
                        //网页加载报送
                        reporter.reportWebLoad("0", view.getUrl(), errorResponse.getStatusCode(), "onReceivedHttpError");

                        //自定义事件
                        Map<String, String> extras = new HashMap<String, String>();
                        extras.put("code", errorResponse.getStatusCode() + "");
                        extras.put("web_type", "0");
                        extras.put("message", "onReceivedHttpError");
                        extras.put("web_loadurl", view.getUrl());
                        extras.put("actionname", "webload");
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                                "WebActivity",
                                "web_load_finish",
                                "",
                                "1",
                                extras);
                    } catch (Throwable t) {

                    }
                }
            }
            // The base call runs for every status, whether or not an error page was scheduled.
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * Drives the loading overlay from progress events and, below API 23, detects error pages by
     * their title.
     */
    class MWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress arrives as 0 to 100 and is scaled to the 0 to 10000 range that
            // Activity.setProgress takes.
            WebActivity.this.setProgress(newProgress * 1000);

            try {
                // The animation is picked up from the loading image's background on each event. It
                // stays null if the background is not an AnimationDrawable, and the null checks
                // below cover that case.
                if (loadingImage.getBackground() instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
                }
            } catch (Throwable t) {

            }

            try {
                // Only a value of exactly 100 hides the overlay and stops the animation. Every
                // other value shows the overlay again and restarts the animation.
                if (newProgress == 100) {
                    if (null != loadingAnimation) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (null != loadingAnimation)
                        loadingAnimation.start();
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 6.0以下判断页面标题中404或其他错误,有则显示错误页面
            if (Build.VERSION.SDK_INT < 23) {
                if (title.contains("404")
                        || title.contains("500")
                        || title.contains("Error")) {
                    showErrorPage();
                }
            }
        }
    }

    /**
     * Shared between progress events so the same animation can be started and then stopped.
     */
    AnimationDrawable loadingAnimation = null;

    @Override
    protected void onDestroy() {
        // Reached only when the activity is destroyed without going through finish. For type 3 a
        // loadUrl containing "type=1" stores "2" under agreement_message, and any other non-empty
        // loadUrl stores "3".
        if (notFinished) {
            if (3 == webType && !TextUtils.isEmpty(loadUrl)) {
                if (loadUrl.contains("type=1")) {
                    BuvidStorage.saveValue(this, "agreement_message", "2");
                } else {
                    BuvidStorage.saveValue(this, "agreement_message", "3");
                }
            }
        }
        super.onDestroy();

        if (webView != null) {
            try {
                // Detached from its parent before destroy, then nulled so a second onDestroy pass
                // skips this block.
                if (webView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) webView.getParent();
                    //移除WebView所在的Viewgroup中的WebView
                    viewGroup.removeView(webView);
                }
                webView.destroy();
                webView = null;
            } catch (Throwable t) {

            }
        }
        // Clearing again on close keeps cookies set by this page out of later WebView use.
        clearCookies(this);//关闭页面清除cookie
    }

    /**
     * From Lollipop on, cookies are removed without a callback and then flushed to storage. Older
     * releases use CookieSyncManager, which must exist before CookieManager is used, and call sync
     * explicitly. Failures are logged and ignored.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void clearCookies(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
                cookieSyncManager.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncManager.stopSync();
                cookieSyncManager.sync();
            }
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }
    }

    /**
     * The fixed answer {"result":"1"} is used by the close buttons and the JSBridge back callback.
     * The JSON put cannot realistically fail with these literal values.
     */
    private void returnDefaultResult() {
        JSONObject params = new JSONObject();
        try {
            params.put("result", "1");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        returnResult(params);
    }

    //处理返回的结果
    protected void returnResult(JSONObject result) {
        // A null result writes nothing, but the waiter is still woken and the activity still
        // finishes.
        if (result != null) {
            ActivityBridge.results.put(callingPid, result.toString());
        }

        // If no lock is registered for callingPid, synchronized on null throws a
        // NullPointerException. The catch logs it, and finish still runs.
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                // Wakes every thread waiting on this pid's lock so they can read the entry just
                // put into results.
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        // Called last, after the result is published, so onDestroy sees notFinished false and
        // stores no agreement message.
        finish();
    }

    //内置参数
    private String buildGameParams() {
        // Builds a query fragment with no leading ? or &, for example
        // "game_id=G&merchant_id=M&server_id=S&version=1&timestamp=T&sdk_log_type=1&net=5". Only
        // the ids and timestamp vary. The values are appended as they are, without URL encoding.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("game_id=").append(com.obratix.android.model.SdkConfig.gameId);
        stringBuilder.append("&merchant_id=").append(com.obratix.android.model.SdkConfig.merchantId);
        stringBuilder.append("&server_id=").append(com.obratix.android.model.SdkConfig.serverId);
        stringBuilder.append("&version=").append(1);
        stringBuilder.append("&timestamp=").append(SdkConfig.getServerTime());
        stringBuilder.append("&sdk_log_type=").append("1");
        stringBuilder.append("&net=").append("5");
        return stringBuilder.toString();
    }

    /**
     * Set only in the agreement flow. Everywhere else it stays 0, which returnResult then uses as
     * its key.
     */
    private int callingPid;

    @Override
    public void finish() {
        // Clears the flag after the framework finish call, so every close path that goes through
        // finish is treated as a normal close by onDestroy.
        super.finish();
        notFinished = false;
    }


}
