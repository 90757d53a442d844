/*
 * Runs a web sign-in flow in a WebView and hands the resulting authorization code back to the
 * caller. goWebActivity starts this activity for a result with a client id and redirect URI, and
 * onCreate builds the authorize URL from them and loads it. A chrome client shows or hides a
 * loading overlay as progress changes, and switches to an error layout when the page title looks
 * like an error. The inner web client reports load and certificate failures through CollectApi and
 * a custom event. It records failures in the shared hasLoadError flag between page start and page
 * finish. When navigation reaches a URL whose fragment carries a code, the code returns as the
 * extra "apple_code" under result code APPLE_LOGIN_CODE; a cancel error or a malformed fragment
 * finishes the activity with a toast.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.LoginManager;
import com.obratix.android.api.CollectApi;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class BSGameAppleLoginActivity extends BaseActivity {
	private WebView webView;
	private ImageButton closeButton;
	private TextView titleText;
	private Context context;
	/**
	 * Set by every error path and cleared in onPageStarted; onPageFinished reads it to choose
	 * between the page and the error layout, then clears it.
	 */
	private boolean hasLoadError;
	private LinearLayout errorLayout; // 错误界面
	private LinearLayout loadingLayout;
	private ImageView refreshButton; // 刷新
	private ImageView loadingImage;// 加载图标 
	/**
	 * Taken from loadingImage's background by the progress callback; it stays null if that
	 * background is not an AnimationDrawable, and then no animation runs.
	 */
	AnimationDrawable loadingAnimation = null;
	CollectApi errorReporter;
	private String loginUrl = "";
	private String loginType;
	/**
	 * Serves as the request code in goWebActivity and as the result code of a successful sign-in,
	 * so the caller must check it in both places.
	 */
	public static int APPLE_LOGIN_CODE = 100000;
	/**
	 * Refilled from the fragment of each intercepted URL; if a key repeats, its last value wins.
	 */
	HashMap<String, String> pageParams = new HashMap<String, String>();
	String clientId;
	String redirectUri;

	public static void goWebActivity(Activity activity, String clientId,
									 String redirectUri) {
		Intent intent = new Intent(activity, BSGameAppleLoginActivity.class);
		intent.putExtra("clientId", clientId);
		intent.putExtra("redirectUri", redirectUri);
		activity.startActivityForResult(intent, APPLE_LOGIN_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before any view is inflated when the SDK singleton is missing, so none of the
		// view fields are set.
		if (null == ObraTix.getInstance()) {
			this.finish();
			return;
		}
		setContentView(ResourceIds.LayoutIds.webActivity);
		this.context = this;
		webView = (WebView) findViewById(ResourceIds.IdRes.webView);

		titleText = (TextView) findViewById(ResourceIds.IdRes.titleText);
		closeButton = (ImageButton) findViewById(ResourceIds.IdRes.closeButton);
		// goWebActivity sets no "type" extra, so this is null when launched through it, and the
		// reports below then send the text "null" through the + "" concatenation.
		loginType = getIntent().getStringExtra("type");
		errorLayout = (LinearLayout) findViewById(
				ResourceUtils.getResourceId(context, "obratix_linearLayoutError_ag"));
		loadingLayout = (LinearLayout) findViewById(
				ResourceUtils.getResourceId(context, "obratix_linearLayoutLoad_ag"));
		refreshButton = (ImageView) findViewById(
				ResourceUtils.getResourceId(context, "obratix_iv_error_refresh_captch_ag"));
		loadingImage = (ImageView) findViewById(
				ResourceUtils.getResourceId(context, "obratix_iv_web_loading_ag"));
		closeButton.setOnClickListener(new View.OnClickListener() {// 网页关闭按钮

			public void onClick(View v) {
				finish();
			}
		});
		configureWebSettings();

		refreshButton.setOnClickListener(new View.OnClickListener() {// 错误界面的刷新按钮点击监听

			public void onClick(View v) {
				// The web view itself stays hidden after a reload until onPageFinished runs
				// without a recorded error.
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				webView.reload();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// 设置网页加载的进度条
				BSGameAppleLoginActivity.this.setProgress(progress * 1000);
				try {
					if (loadingImage.getBackground() instanceof AnimationDrawable) {
						loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
					}
				} catch (Throwable e) {

				}
				try {
					// At 100 the overlay is hidden and the page title is shown, except that an
					// error-like title is blanked. Any other value restarts the animation and
					// shows the overlay.
					if (progress == 100) {
						if (null != loadingAnimation)
							loadingAnimation.stop();
						loadingLayout.setVisibility(View.GONE);
						titleText.setText(webView.getTitle());
						if (webView.getTitle().contains("404") || webView.getTitle().contains("500") || webView.getTitle().contains("Error")) {
							titleText.setText("");
						}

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
				try {
					// A title such as "404 Not Found" hides the page even when the web client
					// reported no error. Setting the flag makes onPageFinished keep the error
					// layout.
					if (title.contains("404") || title.contains("500") || title.contains("Error")) {
						view.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
						hasLoadError = true;
						titleText.setText("");
					}
				} catch (Throwable e) {
				}
			}
		});

		try {
			clientId = this.getIntent().getStringExtra("clientId");
			redirectUri = this.getIntent().getStringExtra("redirectUri");
			// The values are concatenated as given. response_mode=fragment places the returned
			// code after '#', where shouldOverrideUrlLoading looks for it.
			this.loginUrl = "https://appleid.apple.com/auth/authorize?client_id=" + clientId + "&redirect_uri=" + redirectUri + "&response_type=code&response_mode=fragment";

		} catch (Throwable e) {
			this.finish();
			ToastUtils.show(context, "苹果登录失败");
		}

		webView.setWebViewClient(new MWebViewClient());

		webView.loadUrl(loginUrl);
		try {
			// This check runs after loading has started; when offline it shows the error layout at
			// once instead of waiting for the load to fail.
			if (!LoginManager.sessionManager.isConnectingToInternet(context)) {
				titleText.setText("");
				hasLoadError = true;
				webView.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {

		}
	}

	class MWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			hasLoadError = false;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			try {
				// Each failure builds a new reporter. Reporting errors are swallowed, so the error
				// layout below is still shown.
				errorReporter = new CollectApi(
						context,
						SdkConfig.merchantId, SdkConfig.appId, SdkConfig.serverId,
						"", "1", SdkConfig.channelId, SdkConfig.sdkVersion, "3");
				errorReporter.reportWebLoad(loginType + "", failingUrl,
						errorCode, description);
				Map<String, String> params = new HashMap<>();
				params.put("code", errorCode + "");
				params.put("web_type", loginType + "");
				params.put("message", description);
				params.put("web_loadurl", failingUrl);
				params.put("actionname", "webload");
				BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", params);
			} catch (Throwable e) {
			}
			titleText.setText("");
			hasLoadError = true;
			view.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// With no recorded error the page is shown; otherwise the error layout stays. Either
			// way the flag is reset for the next load.
			if (!hasLoadError) {
				view.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			} else {
				errorLayout.setVisibility(View.VISIBLE);
			}
			hasLoadError = false;
		}

		@Override
		public void onReceivedSslError(WebView view,
									   SslErrorHandler handler, SslError error) {
			try {
				errorReporter = new CollectApi(
						context,
						SdkConfig.merchantId, SdkConfig.appId, SdkConfig.serverId,
						"", "1", SdkConfig.channelId, SdkConfig.sdkVersion, "3");
				errorReporter.reportWebLoad(loginType + "", view.getUrl(),
						error.getPrimaryError(), "onReceivedSslError");
				Map<String, String> params = new HashMap<>();
				params.put("code", error.getPrimaryError() + "");
				params.put("web_type", loginType + "");
				params.put("message", "onReceivedSslError");
				params.put("web_loadurl", view.getUrl());
				params.put("actionname", "webload");
				BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", params);
			} catch (Throwable e) {
			}

			// 证书错误时取消加载并显示错误界面
			try {
				// Both branches end in the same state, so the error layout appears even if the
				// superclass call throws.
				super.onReceivedSslError(view, handler, error);
				view.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				hasLoadError = true;
			} catch (Throwable e) {
				LogUtils.printThrowableStackTrace(e);
				view.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				hasLoadError = true;
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Example: a URL ending "#code=abc&state=x" gives {code=abc, state=x}, which leads
				// to the success branch with "abc".
				pageParams.clear();
				String[] temp = url.split("#");
				if (temp.length > 1) {
					String[] paramsTemp = temp[1].split("&");
					for (int i = 0; i < paramsTemp.length; i++) {
						String param = paramsTemp[i];
						// A pair without '=' throws an index exception, and the catch below turns
						// it into a failed sign-in.
						pageParams.put(param.split("=")[0], param.split("=")[1]);
					}
					if (pageParams.containsKey("error") && TextUtils.equals("user_cancelled_authorize", pageParams.get("error"))) {
						finish();
						ToastUtils.show(context, "取消苹果登录");
					} else {
						if (pageParams.containsKey("code")) {
							if (!TextUtils.isEmpty(pageParams.get("code"))) {
								Intent intent = new Intent(context, Login_RegActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("apple_code", pageParams.get("code"));
								intent.putExtras(bundle);
								// The code travels as a result extra; the Login_RegActivity target
								// class in the intent is not what routes it.
								setResult(APPLE_LOGIN_CODE, intent);
								finish();
							} else {
								finish();
								ToastUtils.show(context, "苹果登录失败");
							}
						}
					}
				}
			} catch (Throwable e) {
				finish();
				ToastUtils.show(context, "苹果登录失败");
			}
			// Also reached after finish(). Returning true tells the web view not to handle the URL
			// itself, so this explicit load is what continues navigation.
			view.loadUrl(url);
			return true;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {

		WebSettings webseting = webView.getSettings();

		// WebSettings设置javaScript是否打开
		if (loginUrl
				.startsWith("file://")) {
			webseting.setJavaScriptEnabled(false);
		} else {
			webseting.setJavaScriptEnabled(true);
		}
		// WebSettings设置是否显示图片
		webseting.setLoadsImagesAutomatically(true);

		DisplayMetrics dMetrics = getResources().getDisplayMetrics();

		// WebSettings设置缩放的比率
		switch (dMetrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				webseting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				webseting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				webseting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
				break;
			default:
				webseting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
				break;
		}

		int densityDpi = dMetrics.densityDpi;
		int fontSize = 16;
		// Densities not listed here, such as xxhigh, keep the default of 16.
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				fontSize = 20;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				fontSize = 20;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				fontSize = 16;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				fontSize = 16;
				break;
		}
		webseting.setDefaultFontSize(fontSize);

		// WebSettings设置开启DomStorage缓存（HTML5，WEB标准的一部分）
		webseting.setDomStorageEnabled(true);

		// WebSettings设置是否关闭webview里面的插件
		webseting.setPluginState(WebSettings.PluginState.OFF);

		// WebSettings设置解码为utf8
		webseting.setDefaultTextEncodingName("utf-8");

		// WebView设置可长按
		webView.setLongClickable(true);

		// WebView设置滚动条淡出
		webView.setScrollbarFadingEnabled(true);

		// WebView设置是否能够绘制缓存
		webView.setDrawingCacheEnabled(true);

		// WebView获取焦点
		webView.requestFocus();

		// WebView设置滚动条设置
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// WebView设置水平滚动条去除
		webView.setHorizontalScrollBarEnabled(false);
		// The check is true on API 11 and above, where these named JavaScript interfaces are
		// removed from the view.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 去除消耗Memory的内容
		if (webView != null) {
			try {
				// The view is detached from its parent before destroy() and the reference is
				// cleared; any error in teardown is ignored.
				if (webView.getParent() != null) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			} catch (Throwable e) {
			}
		}
	}
}
