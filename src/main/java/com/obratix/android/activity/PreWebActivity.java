/*
 * Shows a URL in a WebView inside an activity started for result, and returns to the caller when
 * the user backs out, taps any back or close button, or page script calls the PreJSBridge object
 * exposed as BiliJsObject. goWebActivity passes the request code and URL as extras; onCreate reads
 * them, clears cookies, and initViews wires the buttons, registers the bridge, applies settings
 * and starts the load. The inner WebViewClient and WebChromeClient share the loadError flag and
 * the loading and error layouts with the activity. Progress drives the loading overlay, while load
 * and certificate errors are reported through CollectApi and BaseSDKConnectManager and switch the
 * screen to the error layout. Cookies are cleared both at creation and at destruction.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.obratix.android.api.CollectApi;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class PreWebActivity extends BaseActivity implements PreJSBridge.IJsBradgeCallBack {
    Context context;
    CollectApi webReporter;
    /**
     * Request code callers can pass to goWebActivity; finishWithResult echoes whatever code was
     * passed back as the result code.
     */
    public static final int PRE_REQUESTCODE = 10001;
    private WebView webView;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private ImageButton loadingBackButton;
    private ImageButton errorBackButton;
    private ImageButton errorFinishButton;
    private ImageButton loadingFinishButton;
    private ImageView errorRefreshView;
    private Button errorBackTextButton;
    private ImageView loadingImage;
    /**
     * Copied from the launch intent and returned as the result code, so the caller sees the number
     * it launched with, e.g. 10001 in and 10001 out.
     */
    private int requestCode;
    /**
     * Filled by the chrome client from the loading image background; stays null if that background
     * is not an AnimationDrawable, in which case starting and stopping are skipped.
     */
    AnimationDrawable loadingAnimation = null;
    /**
     * True from a reported load or certificate error until the next onPageFinished or
     * onPageStarted; onPageFinished uses it to choose between the WebView and the error layout.
     */
    private boolean loadError;


    /**
     * Starts this activity for a result with the code and URL carried as extras that onCreate
     * reads back; the same requestCode becomes the result code on exit.
     */
    public static void goWebActivity(Activity activity, int requestCode, String url) {
        Intent intent = new Intent(activity, PreWebActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance the page closes at once with no result set, so the caller
        // receives RESULT_CANCELED.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        // Together with onTouchEvent, keeps taps outside the window from closing the activity.
        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        // Starts every page load with an empty cookie store.
        clearCookies(this);
        setContentView(ResourceUtils.getLayoutId(this, "obratix_activity_pre_web"));
        context = this;
        // Relies on the extras that goWebActivity puts; the URL goes straight to initViews for
        // loading.
        requestCode = getIntent().getExtras().getInt("requestCode");
        initViews(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Consumes a press that lands outside the window so it never reaches the default handling;
        // every other event goes to the superclass.
        if (action == MotionEvent.ACTION_DOWN && isOutsideTouch(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so any point beyond the decor view bounds
     * widened by the window touch slop counts as outside; with a slop of 16 and a width of 1080,
     * an x of -20 or 1100 is outside while -10 is not.
     */
    private boolean isOutsideTouch(Activity activity, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        final View decorView = activity.getWindow().getDecorView();
        return x < -slop || y < -slop
                || x > (decorView.getWidth() + slop)
                || y > (decorView.getHeight() + slop);
    }


    /**
     * Views are looked up by name through ResourceUtils, so each name must exist in the inflated
     * layout for the listener calls below to work.
     */
    private void initViews(String url) {
        loadingImage = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_web_loading"));
        errorLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_error_captch"));
        errorBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_back_captch"));
        errorFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_error_finish_captch"));
        errorRefreshView = (ImageView) findViewById(ResourceUtils.getResourceId(this, "obratix_iv_error_refresh_captch"));
        errorBackTextButton = (Button) findViewById(ResourceUtils.getResourceId(this, "bagamesdk_b_error_back_captch"));
        loadingLayout = (android.widget.RelativeLayout) findViewById(ResourceUtils.getResourceId(this, "obratix_layoutLoading_web"));
        loadingBackButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_back"));
        webView = (WebView) findViewById(ResourceUtils.getResourceId(this, "obratix_web_webview_real_name"));
        loadingFinishButton = (ImageButton) findViewById(ResourceUtils.getResourceId(this, "obratix_ib_loading_finish"));
        // All five back and close buttons end the same way, through finishWithResult.
        loadingBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        errorBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        errorBackTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        errorFinishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        loadingFinishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Retry shows the loading overlay again and hides the error; the WebView itself stays
        // hidden until onPageFinished makes it visible after a load with no error.
        errorRefreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        // The bridge is added before loadUrl so the object is present for the first page.
        webView.addJavascriptInterface(
                new PreJSBridge(this), "BiliJsObject");

        configureWebSettings();
        webView.loadUrl(url);

    }


    /**
     * Enables JavaScript plus DOM and database storage for the page, keeps pinch zoom without the
     * on-screen zoom buttons, and fits wide pages to the screen.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        final WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setDisplayZoomControls(false);
        }

        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Script may open windows, but with multiple windows unsupported such requests load in
        // this one WebView.
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an HTTPS page load some HTTP subresources under the platform's compatibility
            // rules.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Both clients are inner classes that update this activity's layouts and loadError.
        webView.setWebViewClient(new MWebViewClient());
        webView.setWebChromeClient(new MWebChromeClient());

        webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= 11) {
            // Removes these named JavaScript interfaces if present, leaving BiliJsObject as the
            // bridge added here.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        configureZoom(webView, settings);
    }

    /**
     * Picks a default zoom from the screen density and an initial scale from the display width in
     * pixels.
     */
    private void configureZoom(WebView webView, WebSettings settings) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // 120 dpi maps to CLOSE, 160 to MEDIUM, 213, 240 and 320 to FAR, and any other density,
        // such as 480, falls back to MEDIUM.
        if (density == 240) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 160) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 120) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == 320) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 213) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= 14) {
            // Pins text at 100 percent so the system font size does not rescale the page.
            settings.setTextZoom(100);
        } else {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int windowWidth = windowManager.getDefaultDisplay().getWidth();

        // Thresholds are checked from widest down; a 600-pixel-wide display fails the 650 test and
        // passes the 520 one, giving a scale of 160 percent.
        if (windowWidth > 650) {
            webView.setInitialScale(190);
        } else if (windowWidth > 520) {
            webView.setInitialScale(160);
        } else if (windowWidth > 450) {
            webView.setInitialScale(140);
        } else if (windowWidth > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key returns the same result as the buttons instead of a plain finish.
        finishWithResult();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // The WebView is detached from its parent before destroy; any failure here is
                // ignored so teardown still reaches the cookie clear.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            } catch (Throwable ex) {
            }
        }

        // Leaves no cookies from this page behind for later WebViews in the app.
        clearCookies(this);
    }

    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        try {
            // From API 21 CookieManager removes cookies directly and flush writes the change to
            // storage; earlier versions go through CookieSyncManager, which must be created before
            // use and synced to persist the removal. Failures are only logged.
            if (Build.VERSION.SDK_INT >= 21) {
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
        } catch (Throwable ex) {
            LogUtils.printThrowableStackTrace(ex);
        }
    }


    /**
     * Called by the PreJSBridge registered in initViews; ends the page the same way as the
     * buttons.
     */
    @Override
    public void onJsBradgeCallBack() {
        finishWithResult();
    }

    private void finishWithResult() {
        // The result code is the launch request code, not RESULT_OK, so callers must compare
        // against that value.
        PreWebActivity.this.setResult(requestCode);
        finish();
    }


    class MWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgress(newProgress * 1000);
            try {
                // Reads the loading image background on each progress event and keeps it if it is
                // an AnimationDrawable.
                if (loadingImage.getBackground() instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
                }
            } catch (Throwable ex) {

            }
            try {
                // Only full progress hides the overlay and stops the animation; any lower value,
                // such as when a reload begins again, shows the overlay and restarts the
                // animation.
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

        }
    }


    class MWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load starts without an error, so only errors from this load decide what
            // onPageFinished shows.
            loadError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                // Reporting is best effort: a fresh CollectApi is built from SdkConfig for each
                // error, and any failure while reporting is swallowed so the error layout is still
                // shown.
                webReporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                        SdkConfig.serverId, SdkConfig.channelId, "3");

                webReporter.reportWebLoad("pre", failingUrl, errorCode, description);

                Map<String, String> custom_params = new HashMap<String, String>();
                custom_params.put("code", errorCode + "");
                custom_params.put("web_type", "pre");
                custom_params.put("message", "onReceivedSslError");
                custom_params.put("web_loadurl", view.getUrl());
                custom_params.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", custom_params);
            } catch (Throwable ex) {
            }
            loadError = true;
            view.setVisibility(View.GONE);

            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After an error the WebView is already hidden, so only the error layout is kept;
            // after a clean load the page is shown. The flag is then reset for the next load.
            if (!loadError) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);

            }
            loadError = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Reports the primary SSL error code with the current URL through the same two
            // channels as onReceivedError.
            try {
                webReporter = new CollectApi(context, SdkConfig.merchantId, SdkConfig.appId, SdkConfig.captchaRequired, "", "1",
                        SdkConfig.serverId, SdkConfig.channelId, "3");

                webReporter.reportWebLoad("pre", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");

                Map<String, String> custom_params = new HashMap<String, String>();
                custom_params.put("code", error.getPrimaryError() + "");
                custom_params.put("web_type", "pre");
                custom_params.put("message", "onReceivedSslError");
                custom_params.put("web_loadurl", view.getUrl());
                custom_params.put("actionname", "webload");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", custom_params);
            } catch (Throwable ex) {
            }
            // Certificate errors are never accepted; the default handling cancels the load.
            try {
                super.onReceivedSslError(view, handler, error);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadError = true;
            } catch (Throwable ex) {
                // If the default handling throws, the same error state is still set so the user
                // sees the error layout.
                LogUtils.printThrowableStackTrace(ex);
                view.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loadError = true;
            }
        }
    }
}
