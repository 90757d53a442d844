/*
 * Runs a captcha challenge inside a WebView and hands the outcome back either as an activity
 * result or through shared maps keyed by the calling process id. onCreate reads the CaptchaResult,
 * failure flag, web type and source from the intent, builds a URL from a base picked by web type
 * plus a query string from setPamaters, and either loads it at once or, when the source is
 * "public", first fetches a captcha through AccountRequests.requestCaptcha. The page answers
 * through the JavaScript object registered as "BiliJsObject", whose callback goes to sendResult;
 * that builds a JSON object, and notifyResult stores it in ActivityBridge.results and wakes
 * threads waiting on the matching ActivityBridge.pidLocks entry. The loading and error overlays
 * are switched by the two client classes through the shared pageError flag, cookies are cleared on
 * create and on destroy, and the static isUpgradeCaptcha flag is set for web type 3 and reset on
 * destroy.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.AccountRequests;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.ToastUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 风控验证码是在一个webview中实现他的验证
 * 
 */
public class CaptchaWebActivity extends BaseActivity {

    /**
     * Public codes for callers; within this class setResult is called only once, and with 3002, so
     * none of these constants is passed to it here.
     */
    public static final int WEBACFINISH = 5555;// 返回码
    public static final int WEBACFINISH_TOURIST_LOGIN = 5556;
    public static final int WEBACFINISH_THRID_BIND = 5557;
    public static final int WEBACFINISH_PHONE_CAPTCHA = 5558;
    public static final int WEBACFINISH_TOURIST_BIND = 5559;
    public static final int WEBACFINISH_TOURIST_AUTH = 5560;
    public static final int WEBACFINISH_TOURIST_LOGIN_AUTH = 5561;
    public static final int WEBACFINISH_LOGIN_AUTH = 5562;
    public static final int WEBACFINISH_RENEWAL = 5563;
    public static final int WEBACFINISH_RENEW = 5564;
    public static final int WEBACFINISH_AUTO_LOGIN = 5565;
    public static final int WEBACFINISH_TOURIST_AUTO_LOGIN = 5566;

    /**
     * Intent extra keys written by goWebActivity and read back in onCreate.
     */
    public static final String WEB_MODEL = "web_model";
    public static final String WEB_IS_FAILED = "web_is_failed";
    public static final String WEB_TYPE = "web_type";

    /**
     * Read from the intent in onCreate and replaced by requestPublicCaptcha when a public captcha
     * request succeeds; passed to the JavaScript bridge when the view is set up.
     */
    private CaptchaResult captchaModel = null;
    /**
     * When true and a model is present, setPamaters appends "&failed=1" to the query string.
     */
    private boolean isFailed = false;
    /**
     * Selects the base URL: 1 risk verify, 2 pay risk verify, 3 geetest; any other value,
     * including the default 0, leaves the URL empty.
     */
    private int webType = 0;

    private RelativeLayout loadingLayout,errorLayout;
    private ImageView errorRefreshView;
    private ImageButton loadingBackButton,errorBackButton, loadingFinishButton,errorFinishButton;
    private ImageView loadingView;
    private WebView webView;
    /**
     * Set by the error callbacks, cleared when a page starts and after each finish, so
     * onPageFinished can tell a failed load from a good one.
     */
    private boolean pageError;
    private Button errorBackTextButton;

    // 埋点信息
    Context context;
    CollectApi reporter;

    /**
     * Code and message used for every failure result built by sendResult in this class.
     */
    private String errorCode = "1001";// 错误码
    private String errorMessage = "获取安全验证失败，请重试";// 错误信息

    // 是否是公共方式请求验证码
    public static String CAPTCHA_PUBLIC = "public";
    /**
     * Holds the "intent" extra; only the value "public" switches to the pid-keyed result path.
     */
    private String intentSource = ""; // 验证码请求的来源

    /**
     * Key into ActivityBridge.results and ActivityBridge.pidLocks; it is read from the extras only
     * on the public path and otherwise keeps its default of 0.
     */
    private int callingPid;

    /**
     * Taken from the loading view's background during progress callbacks; stays null if that
     * background is not an AnimationDrawable.
     */
    AnimationDrawable loadingAnimation = null;

    /**
     * Static, so it is shared by every instance: set when web type 3 is loaded and cleared by
     * onDestroy of any instance.
     */
    public static boolean isUpgradeCaptcha = false; // 是否升级验证码

    public static final String CAPTCHA_TYPE_GEETEST = "geetest"; // 极验验证码 captca_type 字段是
                                                                 // geetest
    public static final String CAPTCHA_TYPE_IMG = "img";

    /**
     * Starts the activity for a result with all three extras; reqCode comes back to the caller's
     * onActivityResult.
     */
    public static void goWebActivity(Activity activity, CaptchaResult captchaModel, boolean isFailed, int webType, int reqCode) {
        Intent intent = new Intent(activity, CaptchaWebActivity.class);
        intent.putExtra(WEB_MODEL, captchaModel);
        intent.putExtra(WEB_IS_FAILED, isFailed);
        intent.putExtra(WEB_TYPE, webType);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Fixes the failure flag to false and the web type to 3, so the geetest base URL is loaded and
     * isUpgradeCaptcha is set.
     */
    public static void goWebActivity(Activity activity, CaptchaResult captchaModel, int reqCode) {
        Intent intent = new Intent(activity, CaptchaWebActivity.class);
        intent.putExtra(WEB_MODEL, captchaModel);
        intent.putExtra(WEB_IS_FAILED, false);
        intent.putExtra(WEB_TYPE, 3);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 检查sdk实例是否初始化
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        // 防止用户在界面外点击取消
        if (Build.VERSION.SDK_INT >= 11) {
            this.setFinishOnTouchOutside(false);
        }
        // 清除旧的cookie
        clearCookies(this);

        setContentView(ResourceUtils.getLayoutId(this, "obratix_activity_captch_web"));

        context = this;
        // May be null when the extra is absent; setPamaters then returns just "?".
        captchaModel = getIntent().getParcelableExtra(WEB_MODEL);
        isFailed = getIntent().getBooleanExtra(WEB_IS_FAILED, false);
        webType = getIntent().getIntExtra(WEB_TYPE, 0);
        intentSource = getIntent().getStringExtra("intent");

        String loadUrl = "";
        // Example: webType 2 with captcha type "2" gives the pay URL followed by
        // "?captcha_type=2&url=<UTF-8 encoded url>&token=<token>".
        if (1 == webType) {
            loadUrl = com.obratix.android.api.SdkConfig.getInstance().getRiskVerifyUrl() + setPamaters(captchaModel);
        } else if (2 == webType) {
            loadUrl = com.obratix.android.api.SdkConfig.getInstance().getRiskVerifyPayUrl() + setPamaters(captchaModel);
        } else if (3 == webType) {
            loadUrl = com.obratix.android.api.SdkConfig.getInstance().getGeetestUrl() + setPamaters(captchaModel);
            isUpgradeCaptcha = true;
        }

        // 公共的方式请求验证码不用界面loading
        if (TextUtils.equals(CAPTCHA_PUBLIC, intentSource)) {
            callingPid = getIntent().getExtras().getInt("CallingPid");
            ActivityBridge.results.remove(callingPid);

            requestPublicCaptcha();
        } else {
            loadCaptcha(loadUrl);
        }
    }

    /**
     * Starts with "?" and appends the fields for captcha type "1", "2" or "geetest"; for type "1"
     * the result is "?captcha_type=1&challenge=…&gt=…&userid=…&gs=…". Only the url value is
     * URL-encoded. Any other type yields "?" (or "?&failed=1"), and if something throws, whatever
     * was appended so far is returned.
     */
    private String setPamaters(CaptchaResult captchaModel2) {
        StringBuffer params = new StringBuffer();
        try {
            params.append("?");
            if (null != captchaModel2) {
                if (TextUtils.equals("1", captchaModel2.getCaptchaType())) {
                    params.append("captcha_type=").append(captchaModel2.getCaptchaType()).append("&").append("challenge=")
                            .append(captchaModel2.getChallenge()).append("&").append("gt=").append(captchaModel2.getGt())
                            .append("&").append("userid=").append(captchaModel2.getUserId()).append("&").append("gs=")
                            .append(captchaModel2.getGs());
                } else if (TextUtils.equals("2", captchaModel2.getCaptchaType())) {
                    params.append("captcha_type=").append(captchaModel2.getCaptchaType()).append("&").append("url=")
                            .append(URLEncoder.encode(captchaModel2.getUrl(), "UTF-8")).append("&").append("token=")
                            .append(captchaModel2.getToken());
                } else if (TextUtils.equals("geetest", captchaModel2.getCaptchaType())) {
                    params.append("captcha_type=").append(captchaModel2.getCaptchaType()).append("&").append("challenge=")
                            .append(captchaModel2.getChallenge()).append("&").append("gt=").append(captchaModel2.getGt());
                }

                // Added only inside the null check, so a missing model never carries the failed
                // flag.
                if (isFailed) {
                    params.append("&").append("failed=").append("1");
                }
            }
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
        }
        return params.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes a press that lands outside the window so it cannot dismiss the activity; all
        // other events take the normal path.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so negatives or values past the decor size
     * mean outside, with the scaled slop as a margin. Example: slop 8 and width 600 give x = 605
     * inside and x = 609 outside.
     */
    private boolean isOutsideTouch(Activity activity, MotionEvent event) {
        int touchOutsideX = (int) event.getX();
        int touchOutsideY = (int) event.getY();
        int touchSlop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        final View decorView = activity.getWindow().getDecorView();
        // Return true if the action was clearly outside, false if not.
        return (touchOutsideX < -touchSlop) || (touchOutsideY < -touchSlop)
                || (touchOutsideX > decorView.getWidth() + touchSlop)
                || (touchOutsideY > decorView.getHeight() + touchSlop);
    }

    /**
     * Binds the views, points all five back/close buttons at finishWithResult, sets up the WebView
     * and its bridge, then loads the URL. Called from onCreate, or from requestPublicCaptcha once
     * a captcha arrives.
     */
    private void loadCaptcha(String loadUrl) {

        loadingView = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_web_loading"));
        errorLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_error_captch"));
        errorBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_back_captch"));
        errorFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_finish_captch"));
        errorRefreshView = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_error_refresh_captch"));
        errorBackTextButton = (Button) findViewById(ResourceUtils.getResourceId(this, "bagamesdk_b_error_back_captch"));
        loadingLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_layoutLoading_web"));
        loadingBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_back"));
        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "obratix_web_webview_captch"));
        loadingFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_finish"));

        loadingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        errorBackTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        errorFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        loadingFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Shows the loading overlay and hides the error one before reloading; onPageStarted then
        // clears pageError so a good reload is shown.
        errorRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });


        // JavaScript must be enabled for the page to reach the bridge registered below; DOM
        // storage and database support are turned on for the page script.
        android.webkit.WebSettings webSettings = webView.getSettings();
        // 添加缩放按钮显示
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The mixed-content mode setter exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new MWebViewClient());
        webView.setWebChromeClient(new MWebChromeClient());
        // Each bridge callback is reported first, with failures logged, so the report can never
        // stop the result; a null model becomes a failure result with the default code and
        // message, otherwise the model and raw JSON are sent. sendResult ends with notifyResult,
        // which finishes the activity.
        webView.addJavascriptInterface(new CaptchaJSBridge(this, webType, captchaModel, intentSource, new CaptchaJSBridge.OnBackListener() {
            @Override
            public void onClick(final CaptchModel captchaModel, String capatchJson) {
                try {
                    reporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                            SdkConfig.channelId, SdkConfig.sdkVersion, "3");
                    reporter.reportLogin(0, "", 3001,
                            capatchJson + "==captchaJson");
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }
                if (null == captchaModel) {
                    sendResult(errorCode, errorMessage, null, "");
                } else {
                    sendResult("", "", captchaModel, capatchJson);
                }
            }
        }), "BiliJsObject");

        webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 11) {
            // Removes these interface names, which some older WebViews add on their own, so pages
            // see only the bridge registered above.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // Runs before loadUrl so the zoom and initial scale apply to the first load.
        configWebView(webView, webSettings);
        webView.loadUrl(loadUrl);
    }

    /**
     * Picks the default zoom from the screen density and the initial scale percent from the
     * display width in pixels. Example: width 720 gives 190, 480 gives 140, and exactly 300 falls
     * to 100 because each test is strictly greater than.
     */
    private void configWebView(WebView webView, WebSettings webSettings) {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(android.webkit.WebSettings.ZoomDensity.MEDIUM);
        }
        // Text zoom is pinned at 100 so the system font size does not change the captcha layout;
        // older APIs use the NORMAL text size instead.
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= 14) {
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(android.webkit.WebSettings.TextSize.NORMAL);
        }
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int mScreenWidth = display.getWidth();
        if (mScreenWidth > 650) {
            webView.setInitialScale(190);
        } else if (mScreenWidth > 520) {
            webView.setInitialScale(160);
        } else if (mScreenWidth > 450) {
            webView.setInitialScale(140);
        } else if (mScreenWidth > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }

    /**
     * Back behaves like the close buttons, so the caller always gets a cancel result.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Drives the error overlay through pageError: error callbacks set it, and onPageFinished reads
     * and clears it.
     */
    class MWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at each start so a reload after an error can show the page again.
            pageError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reporting is wrapped so any failure there is swallowed and the error overlay below
            // is still shown.
            try {
                reporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                        SdkConfig.channelId, SdkConfig.sdkVersion, "3");
                reporter.reportWebLoad(webType+"", failingUrl, errorCode, description);
                Map<String, String> loadWebError = new HashMap<String, String>();
                loadWebError.put("code", errorCode + "");
                loadWebError.put("web_type", webType + "");
                loadWebError.put("message", "onReceivedSslError");
                loadWebError.put("web_loadurl", view.getUrl());
                loadWebError.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1",
                        loadWebError);
            } catch (Throwable e) {

            }
            // Hides the page and shows the error overlay at once; onPageFinished sees pageError
            // and keeps it that way.
            pageError = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished also fires after a failed load, so the flag decides; on success it
            // makes the page visible again after a refresh has hidden it.
            if (!pageError) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            // Reset so the next load starts clean even if onPageStarted is not called first.
            pageError = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reports the primary SSL error code and URL, swallowing any failure so the handling
            // below still runs.
            try {
                reporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                        SdkConfig.channelId, SdkConfig.sdkVersion, "3");
                reporter.reportWebLoad(webType+"", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");
                Map<String, String> loadSSLError = new HashMap<String, String>();
                loadSSLError.put("code", error.getPrimaryError() + "");
                loadSSLError.put("web_type", webType + "");
                loadSSLError.put("message", "onReceivedSslError");
                loadSSLError.put("web_loadurl", view.getUrl());
                loadSSLError.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1",
                        loadSSLError);
            } catch (Throwable e) {

            }
            // 证书错误时取消加载并显示错误页
            try {
                // The base WebViewClient cancels the load through the handler; both paths then
                // show the same error overlay and set pageError.
                super.onReceivedSslError(view, handler, error);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                pageError = true;
            } catch (Throwable e) {
                LogUtils.printThrowableStackTrace(e);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                pageError = true;
            }

        }
    }



    /**
     * Shows the loading overlay and runs its animation while progress is below 100, and hides it
     * at 100.
     */
    class MWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // 设置对话框标题栏显示网页加载进度
            CaptchaWebActivity.this.setProgress(newProgress * 1000);
            try {
                // Checked on every callback, so the animation is picked up even if the background
                // is set after the view is created.
                if (loadingView.getBackground() instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) loadingView.getBackground();
                }
            } catch (Throwable e) {

            }
            try {
                // Example: progress 40 shows the overlay and starts the animation; progress 100
                // stops it and hides the overlay.
                if (newProgress == 100) {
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
        };

    }

    @Override
    protected void onDestroy() {
        // Resets the static flag so a later non-geetest captcha does not see it still set.
        super.onDestroy();
        isUpgradeCaptcha = false;
        if (webView != null) {
            try {
                // The WebView is detached from its parent before destroy; errors in this teardown
                // are swallowed.
                if (webView.getParent() != null) {
                    ViewGroup parent = ((ViewGroup) webView.getParent());
                    parent.removeView(webView);
                }
                webView.destroy();
                webView = null;
            } catch (Throwable e) {

            }
        }
        // Clears cookies again so nothing from this captcha session stays in the shared cookie
        // store.
        clearCookies(this);
    }

    /**
     * 清除webview的cookie
     * 
     * @param context
     */
    private void clearCookies(Context context) {
        // From LOLLIPOP on, removal is asynchronous with no callback and flush writes the store;
        // older versions go through CookieSyncManager. Any error is only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
            LogUtils.printThrowableStackTrace(e);
        }
    }

    /**
     * 关闭界面并返回取消的结果
     */
    private void finishWithResult() {

        // The public path posts a failure JSON through sendResult; otherwise the caller gets
        // result code 3002 with "type_js" set to "-1".
        if (TextUtils.equals(CAPTCHA_PUBLIC, intentSource)) {
            sendResult(errorCode, errorMessage, null, "");
        } else {
            Intent i = new Intent();
            i.putExtra("type_js", "-1");
            setResult(3002, i);
        }
        finish();

    }

    /**
     * 通过公共请求验证码
     */
    protected void requestPublicCaptcha() {

        // On success the returned CaptchaResult replaces the field, and the page is loaded only
        // when web type is 1; null data is treated as a failure.
        AccountRequests.requestCaptcha(1, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle data) {
                if (null != data) {
                    Parcelable result = data.getParcelable("captchResult");
                    CaptchaResult captchaModel = (CaptchaResult) result;
                    CaptchaWebActivity.this.captchaModel = captchaModel;
                    if (1 == webType) {
                        loadCaptcha(com.obratix.android.api.SdkConfig.getInstance().getRiskVerifyUrl() + setPamaters(captchaModel));
                    }
                    try {
                        reporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                                SdkConfig.channelId, SdkConfig.sdkVersion, "3");
                        reporter.reportLogin(0, "", 0, "public_captcha_success");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                } else {
                    // The failure result is posted before the toast and report so a waiting caller
                    // is released first.
                    sendResult(errorCode, errorMessage, null, "");
                    ToastUtils.show(context, "获取安全验证失败，请重试");
                    try {
                        reporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                                SdkConfig.channelId, SdkConfig.sdkVersion, "3");
                        reporter.reportLogin(1, "", -8888,
                                "public_captcha_failed");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                }
            }

            @Override
            public void onFailed(Bundle data) {
                // Posts the failure result first; reading the error code and message is inside the
                // try, so a null bundle only gets logged.
                sendResult(errorCode, errorMessage, null, "");
                ToastUtils.show(context, "获取安全验证失败，请重试");

                try {
                    int code = data.getInt("e_code");
                    String message = data.getString("message");
                    reporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                            SdkConfig.channelId, SdkConfig.sdkVersion, "3");
                    reporter.reportLogin(1, "", code,
                            message + "----public_captcha_failed");
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }

            }
        });
    }

    /**
     * 结果回馈
     */
    private void sendResult(String errorCode, String errorMsg, CaptchModel captchaModel, String captcha_json) {
        // Success carries "result" "1" with the model fields and raw JS JSON; failure carries
        // "result" "0", "error_msg" and "error_code", for example
        // {"result":"0","error_msg":…,"error_code":"1001"}. If a put throws, the partly filled
        // object is still passed on.
        JSONObject jsapiResult = new JSONObject();
        try {
            if (null != captchaModel) {
                jsapiResult.put("result", "1"); // 流程是否成功
                jsapiResult.put("captcha_type", captchaModel.getCaptcha_type()); // 验证码的类型
                jsapiResult.put("image_token", captchaModel.getImage_token()); // 可选项
                jsapiResult.put("captcha_code", captchaModel.getCaptcha_code()); // 验证码编号
                jsapiResult.put("challenge", captchaModel.getChallenge()); // 可选项
                jsapiResult.put("validate", captchaModel.getValidate()); // 可选项
                jsapiResult.put("seccode", captchaModel.getSeccode()); // 可选项
                jsapiResult.put("gt_user_id", captchaModel.getGt_user_id()); // 可选项
                jsapiResult.put("captcha_json", captcha_json); // 验证过程的JS返回数据
            } else {
                jsapiResult.put("result", "0"); // 流程是否成功
                jsapiResult.put("error_msg", errorMsg); // 验证失败的错误信息
                jsapiResult.put("error_code", errorCode); // 错误码
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        notifyResult(jsapiResult);

    }

    /**
     * 保存结果并唤醒等待该结果的调用方
     * 
     * @param jsapiResult
     */
    protected void notifyResult(JSONObject jsapiResult) {
        // The result is stored under callingPid before the wake-up, so a thread woken on the lock
        // finds it already present.
        if (jsapiResult != null) {
            ActivityBridge.results.put(callingPid, jsapiResult.toString());
        }
        // notifyAll must run while holding the same object the waiter waits on, hence the
        // synchronized block on the lock taken from pidLocks; exceptions are logged and the
        // activity finishes regardless.
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finish();
    }
}
