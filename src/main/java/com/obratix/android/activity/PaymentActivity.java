package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.Result;
import com.alipay.sdk.app.PayTask;
import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.ErrorCodes;
import com.obratix.android.LoginManager;
import com.obratix.android.AccountApi;
import com.obratix.android.AccountRequests;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.helper.DeviceHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.HeepayParams;
import com.obratix.android.model.PayOrderInfo;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.ServerResult;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.task.BaseTask;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.UriHostUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {
    /** Action of the broadcast that carries the WeChat pay result (extras wei_pay_result, wei_pay_result_message). */
    public static final String ACTION_WEI_PAY_RESULT = "com.obratix.android.action.WEI_PAY_RESULT";
    public static final int RQF_PAY = 1;
    public static final int RQF_LOGIN = 2;
    public static final int RQF_CODE = 128;
    /**
     * Static, so it is shared by every instance in the process. startCaptcha sets it to true once
     * the captcha page has been launched; onCreate and the request-5555 branch of onActivityResult
     * reset it to false.
     */
    public static boolean isPayCaptcha = false;
    /**
     * Static guard against a second concurrent payment. startPay refuses to run while it is
     * non-empty and sets it to outTradeNo when it does run. Within this class it is cleared only
     * when the captcha page is launched, so that the retry startPay after the captcha can pass the
     * guard. Because it is static, it outlives this activity instance.
     */
    public static String orderId = "";
    private WebView webView;
    private LinearLayout contentLayout, loadingLayout, errorLayout, mainView;
    private ImageButton backButton;
    private Button retryButton;
    private TextView titleView;
    /**
     * The launch bundle. It is read once in onCreate and later passed on unchanged to
     * DeviceHelper, or, with "message" and "intent" added, to PrePayActivity.
     */
    private Bundle extras;
    private Context context;
    /**
     * Key for this payment in ActivityBridge.results and ActivityBridge.pidLocks. getInt returns 0
     * when the launcher did not supply "CallingPid".
     */
    private int callingPid;
    /**
     * The order as the game described it. onCreate copies its fields into the strings below, and
     * uid is compared with the stored login and sent to createPayOrder.
     */
    private PayRequest request;
    private ProgressDialog progressDialog;
    /**
     * Copied from the request in onCreate and repeated in every pay report. rechargeOrderNo stays
     * null until handleParams stores the server order number, so reports sent before the order
     * exists carry null for it.
     */
    private String totalFee = "", username = "", role = "", gameMoney = "", rechargeOrderNo, outTradeNo, itemName = "", orderSign,
            notifyUrl;
    /**
     * Host of the cashier URL returned by the order call. It is handed to DeviceHelper for PayPal
     * success handling and for activity results.
     */
    private String host;
    /**
     * Set by finishPayment after the WebView is destroyed. handleParams and the bilipaymentresult
     * branch check it before calling loadUrl, because webView may already be null.
     */
    private boolean finished = false;
    /**
     * True while the network-error dialog is up. onLoadResource only re-shows the WebView and
     * hides the error layout while this is false. The dialog's retry button clears it.
     */
    private boolean errorShown = false;
    private CollectApi collectApi;
    /**
     * The field starts with an instance, but onCreate replaces it before registering, and
     * onDestroy unregisters whichever instance was registered.
     */
    private ReceiveBroadCast receiver = new ReceiveBroadCast();

    /**
     * Created by isWeChatInstalled when the server supplies a WeChat app id. startWechatPay reuses
     * it, or creates it if it is still null.
     */
    private IWXAPI wxApi;

    /**
     * While true, onDestroy treats the close as a user cancel and reports 6001 "activity_kill".
     * finishPayment clears it, and so do the branches that hand the flow to WeChat, Alipay,
     * PayPal, H5 WeChat or another activity.
     */
    private boolean pendingCancel = true;
    /**
     * Set when the native WeChat branch sends a pay request and cleared at the start of every
     * intercepted navigation. onRestart reloads the page when WeChat was launched but no result
     * broadcast arrived.
     */
    private boolean wechatLaunched = false;
    /**
     * Set by the broadcast receiver as soon as any WeChat result bundle arrives, which stops
     * onRestart from reloading the page.
     */
    private boolean wxResultReceived = false;
    /**
     * heepayFlow and wechatH5Flow mark that the page is in one of the two H5 payment modes. They
     * make onBackPressed always ask before quitting, and they allow the first weixin: link to open
     * the external app.
     */
    private boolean heepayFlow = false;
    private boolean wechatH5Flow = false;
    /**
     * Set when a weixin: link was actually opened for the matching flow. onResume and onPause act
     * only while one of these two is true, so returning from the external app triggers a server
     * status query.
     */
    private boolean heepayAppLaunched = false;
    private boolean wechatH5AppLaunched = false;
    /**
     * Set in onPause after an external app was launched. The delayed query scheduled in onResume
     * checks it and does nothing if the activity paused again before the delay ran out.
     */
    private boolean paused = false;
    private HeepayParams heepayParams;
    /**
     * 充值的订单号
     */
    private String orderToken;
    /**
     * Uid sent with status queries. It is recomputed before each query as request.uid, replaced by
     * the stored user's or tourist's uid_long when that is non-zero.
     */
    private String uidString;
    /**
     * Request id taken from the fourth element of the order response, if there is one. It is given
     * to CollectApi and passed to status queries and DeviceHelper; it stays empty when the
     * response has only three elements.
     */
    private String sdkExtra = "";
    /**
     * Extra status queries allowed for a pending WeChat result, counted down inside the delayed
     * runnable. With 2, a result that keeps coming back 7004 is queried three times: the first
     * try, then the retries at 2→1 and 1→0. After that the failure is final.
     */
    private int weiPayRetries = 2;
    /**
     * Same budget for onFailure's 7004 retries. It counts down separately from the WeChat budget,
     * so the two kinds of query do not share retries.
     */
    private int alipayRetries = 2;
    /**
     * 0 after an Alipay SDK result and 1 after a WeChat broadcast result. It chooses the branch in
     * queryPayResult's handleResult and is reused by onFailure's retry. The SSL error report also
     * sends it as web_type.
     */
    private int webType;
    private String productId;

    @Override
    public void setTheme(int resid) {
        // The opaque payment theme is used only on API 26 and 27 when the app targets above 26;
        // every other combination gets the translucent theme. For example, SDK 27 with target 28
        // gets the opaque theme, and SDK 28 with target 28 gets the translucent one.
        if (getApplicationInfo().targetSdkVersion > 26 && Build.VERSION_CODES.P > android.os.Build.VERSION.SDK_INT && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.setTheme(ResourceUtils.getStyleId(this, "obratix_customPaymentTheme"));
        } else {
            super.setTheme(ResourceUtils.getStyleId(this, "obratix_customPaymentTranslucentTheme"));
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        /**
         * 先检测SDK是不是正常初始化
         */
        if (null == ObraTix.getInstance()) {
            // Finishing before setContentView means no view, receiver or result is set up.
            // onDestroy still runs, and its pendingCancel check reports a cancel for whatever
            // callingPid holds, which is 0 here.
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutIds.payment);
        isPayCaptcha = false;
        context = this;
        extras = getIntent().getExtras();
        // Assumes the Intent has extras; getExtras returning null would throw before the try
        // block.
        callingPid = extras.getInt("CallingPid");

        // Any exception here is only logged, which can leave request, the copied strings or
        // collectApi unset. Later code dereferences request directly but checks collectApi for
        // null before most reports.
        try {
            SdkConfig.appId = extras.getString("appId");
            SdkConfig.channel = extras.getString("channel");
            SdkConfig.serverId = extras.getString("serverId");
            SdkConfig.merchantId = extras.getString("merchantId");
            SdkConfig.key = extras.getString("key");
            SdkConfig.appKey = extras.getString("appKey");
            ActivityBridge.results.remove(callingPid);
            request = extras.getParcelable("request");
            outTradeNo = request.out_trade_no;

            String serverId = extras.getString("serverId");
            String merchantId = extras.getString("merchantId");
            String appId = extras.getString("appId");
            String uid = String.valueOf(request.uid);
            String version = request.version;
            String channel = extras.getString("channel");
            // Platform code "3" is passed to CollectApi; the web-error reports further down build
            // their own CollectApi with the same value.
            String platform = "3";
            String extension = "";

            totalFee = String.valueOf(request.money);
            username = request.username;
            role = request.role;
            gameMoney = String.valueOf(request.game_money);
            itemName = request.item_name;
            orderSign = request.order_sign;
            notifyUrl = request.notify_url;
            productId = request.product_id;

            // Built once with the launch identity. It stays null if anything earlier in the try
            // block threw.
            collectApi = new CollectApi(context, serverId, merchantId, appId, uid, extension, version, channel, platform);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Removed again outside the try so that a stale result stored for this pid is cleared even
        // when an exception ended the block before the first removal.
        ActivityBridge.results.remove(callingPid);

        mainView = (LinearLayout) findViewById(ResourceIds.IdRes.mainView);
        webView = (WebView) findViewById(ResourceIds.IdRes.webView);
        backButton = (ImageButton) findViewById(ResourceIds.IdRes.backButton);
        // The back arrow asks for confirmation instead of finishing, so leaving always goes
        // through onFailure and stores a cancel result.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitConfirmDialog();
            }
        });

        titleView = (TextView) findViewById(ResourceIds.IdRes.title);
        titleView.setText("");

        loadingLayout = (LinearLayout) findViewById(ResourceIds.IdRes.loadingLayout);
        contentLayout = (LinearLayout) findViewById(ResourceIds.IdRes.contentLayout);
        errorLayout = (LinearLayout) findViewById(ResourceIds.IdRes.errorLayout);
        retryButton = (Button) findViewById(ResourceIds.IdRes.retryButton);

        // Retry from the inline error layout: it shows the WebView and spinner again and reloads
        // the current page.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });

        // Shows JavaScript alert and confirm calls as native dialogs. Returning true tells the
        // WebView that this code handles the call, and the page's script waits until the JsResult
        // is answered.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // No dialog is built when the activity is finishing, because showing a dialog on a
                // window that is going away can throw a BadTokenException.
                if (PaymentActivity.this.context != null && !((PaymentActivity) PaymentActivity.this.context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this.context).setTitle("")
                            .setMessage(message)
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });
                    // The dialog cannot be dismissed without pressing its button, so
                    // result.confirm() is the only way out and the page's alert() returns.
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
                return true;
            }

            // 覆盖java script的confirm方法
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                AlertDialog.Builder builder;
                // Same finishing check as for alerts. OK answers the page's confirm() with true,
                // and the neutral button answers false through result.cancel().
                if (PaymentActivity.this.context != null && !((PaymentActivity) PaymentActivity.this.context).isFinishing()) {
                    builder = new AlertDialog.Builder(PaymentActivity.this.context);
                    builder.setTitle("");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });
                    builder.setNeutralButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
                return true;
            }
        });

        // The WeChat result comes back as a broadcast, so the receiver has to be registered before
        // any pay request can be sent. onDestroy unregisters it.
        receiver = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WEI_PAY_RESULT);
        // Not exported where the system allows it (Android 13 on): only the game's own pay callback may send the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        // Cleared on every creation, so onResume does not start a status query until a weixin:
        // link has been opened in this instance.
        heepayAppLaunched = false;
        wechatH5AppLaunched = false;

        /**
         * 检查帐号的用户信息
         */
        String loginPayUid = "";
        // Reads the tourist store when a tourist session exists and the normal user store
        // otherwise. A missing record or a uid_long of 0 leaves loginPayUid empty, which skips the
        // mismatch check below.
        if (LoginManager.sessionManager.checkIsTouristLogined(context)) {
            TouristUserStore touristUserStore = new TouristUserStore(context);
            TouristUserParceable tourist = touristUserStore.getTourist();
            if (tourist != null && tourist.uid_long != 0) {
                loginPayUid = String.valueOf(tourist.uid_long);
            }
        } else {
            UserStore userStore = new UserStore(context);
            UserParcelable userInfo = userStore.getUser();
            if (userInfo != null && userInfo.uid_long != 0) {
                loginPayUid = String.valueOf(userInfo.uid_long);
            }
        }

        // Stops a payment made for a different account than the one logged in. For example, a
        // stored uid of 1001 with request.uid 1002 reports 7005 and ends the flow; no stored uid
        // lets the flow continue.
        if (!TextUtils.isEmpty(loginPayUid) && !TextUtils.equals(loginPayUid, String.valueOf(request.uid))) {
            ToastUtils.show(this, "");
            if (null != collectApi) {
                collectApi.reportPayExternal(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 7005, String.valueOf(request.uid), "uid_not_same");
                Map<String, String> map = new HashMap<>();
                map.put("result", "1");
                map.put("code", "7005");
                map.put("message", "uid_not_same");
                map.put("total_fee", totalFee);
                map.put("username", username);
                map.put("recharge_order_no", rechargeOrderNo);
                map.put("role", role);
                map.put("game_money", gameMoney);
                map.put("out_trade_no", outTradeNo);
                map.put("payMethod", "heepay");
                map.put("originMessage", "");
                map.put("originCode", "-9999");
                map.put("subject", itemName);
                map.put("externalUid", String.valueOf(request.uid));
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
            }
            // 7005 is not the retried code, so onFailure stores error_code 7005 at once and
            // finishes.
            onFailure(ErrorCodes.getMessage(7005), 7005, "", "-9999", "uid_not_same");
        } else {
            // Reached when the uids match or no stored uid exists.
            checkLoginAndPay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing unless an external app was opened from an H5 flow, so ordinary resumes
        // never query the server.
        if (!heepayAppLaunched && !wechatH5AppLaunched) {
            return;
        }
        // On API 28 and up the query waits for the configured H5 pay delay and is dropped if
        // onPause ran in the meantime. Older versions query at once. In both paths the flow flags
        // are cleared first, so back presses and later weixin: links behave as outside a flow.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            paused = false;
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        return;
                    }
                    PaymentActivity.this.heepayFlow = false;
                    PaymentActivity.this.wechatH5Flow = false;
                    queryWeiPayResult();
                }
            }, com.obratix.android.api.SdkConfig.getInstance().getH5PayDelay());
        } else {
            heepayFlow = false;
            wechatH5Flow = false;
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            queryWeiPayResult();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner shown by onResume and marks the pause, which cancels the pending
        // delayed query.
        if (heepayAppLaunched || wechatH5AppLaunched) {
            ProgressDialogUtils.dismissProgressDialog();
            paused = true;
        }
    }

    /**
     * Asks the server for the order status after an H5 (Heepay or WeChat H5) payment and maps the
     * answer onto onWeiPaySuccess or onWeiPayFailure.
     */
    private void queryWeiPayResult() {
        uidString = String.valueOf(request.uid);
        if (LoginManager.sessionManager.checkIsTouristLogined(context)) {
            TouristUserStore touristUserStore = new TouristUserStore(context);
            TouristUserParceable userInfo = touristUserStore.getTourist();
            if (userInfo != null && userInfo.uid_long != 0) {
                uidString = String.valueOf(userInfo.uid_long);
            }
        } else {
            UserStore userStore = new UserStore(context);
            UserParcelable userInfo = userStore.getUser();
            if (userInfo != null && userInfo.uid_long != 0) {
                uidString = String.valueOf(userInfo.uid_long);
            }
        }
        // doInBackground does the network call off the main thread, and onPostExecute runs
        // handleResult on the main thread, where the dialogs and finishing happen.
        BaseTask.executeTask(new AsyncTask<String, String, ServerResult>() {
            @Override
            protected ServerResult doInBackground(String... params) {
                ServerResult result = null;
                ObraTixExceptionCode obraTixExceptionCode = null;
                try {
                    // A normal answer becomes a ServerResult with code "-9999" and an empty
                    // message. IOException, HttpException and exception code -100099 are given
                    // status "-1", which handleResult treats as retryable 7004. Other exception
                    // codes get a null status and end as 7001.
                    result = new ServerResult(AccountApi.queryOrderStatus(PaymentActivity.this, uidString, orderToken, sdkExtra), "-9999", "");
                } catch (ObraTixExceptionCode e) {
                    obraTixExceptionCode = e;
                } catch (IOException e) {
                    result = new ServerResult("-1", "-9999", e.getMessage());
                } catch (HttpException e) {
                    result = new ServerResult("-1", "-9999", e.getMessage());
                }
                if (obraTixExceptionCode != null) {
                    if (obraTixExceptionCode.mCode == -100099) {
                        result = new ServerResult("-1", obraTixExceptionCode.mCode + "", obraTixExceptionCode.getErrorMessage());
                    } else {
                        result = new ServerResult(null, obraTixExceptionCode.mCode + "", obraTixExceptionCode.getErrorMessage());
                    }
                }

                return result;
            }

            protected void handleResult(ServerResult result) {
                ProgressDialogUtils.dismissProgressDialog();
                // Status "1" is paid. "0" becomes 7002 and "-1" becomes 7004, and onWeiPayFailure
                // retries both. "2", an empty status or a null result are final 7001. Anything
                // else becomes 7114.
                if (result == null) {
                    onWeiPayFailure("", 7001, "-9999", "result_is_null");
                } else if (TextUtils.isEmpty(result.status)) {
                    onWeiPayFailure("", 7001, "-9999", "");
                } else if (TextUtils.equals("0", result.status)) {
                    onWeiPayFailure("", 7002, result.code, result.message);
                } else if (TextUtils.equals("1", result.status)) {
                    onWeiPaySuccess();
                } else if (TextUtils.equals("2", result.status)) {
                    onWeiPayFailure("", 7001, result.code, result.message);
                } else if (TextUtils.equals("-1", result.status)) {
                    onWeiPayFailure(ErrorCodes.getMessage(7004), 7004, result.code, result.message);
                } else {
                    onWeiPayFailure("", 7114, "-9999", "unknow_error");
                }
            }

            @Override
            protected void onPostExecute(ServerResult result) {
                handleResult(result);
            }
        }, new String[]{""});
    }

    /**
     * Same server query as queryWeiPayResult, but for native SDK results. Type 0 (Alipay) routes
     * failures to onFailure as 5701, or 7004 for status "-1". Type 1 (WeChat) routes them to
     * onWeiPayFailure as 1001, or 7004 for "-1".
     */
    private void queryPayResult(final int type) {
        uidString = String.valueOf(request.uid);
        if (LoginManager.sessionManager.checkIsTouristLogined(context)) {
            TouristUserStore touristUserStore = new TouristUserStore(context);
            TouristUserParceable userInfo = touristUserStore.getTourist();
            if (userInfo != null && userInfo.uid_long != 0) {
                uidString = String.valueOf(userInfo.uid_long);
            }
        } else {
            UserStore userStore = new UserStore(context);
            UserParcelable userInfo = userStore.getUser();
            if (userInfo != null && userInfo.uid_long != 0) {
                uidString = String.valueOf(userInfo.uid_long);
            }
        }


        BaseTask.executeTask(new AsyncTask<String, String, ServerResult>() {
            @Override
            protected ServerResult doInBackground(String... params) {
                ObraTixExceptionCode obraTixExceptionCode = null;
                ServerResult result = null;
                try {
                    result = new ServerResult(AccountApi.queryOrderStatus(PaymentActivity.this, uidString, orderToken, sdkExtra), "-9999", "");
                } catch (ObraTixExceptionCode e) {
                    obraTixExceptionCode = e;
                } catch (IOException e) {
                    result = new ServerResult("-1", "-9999", e.getMessage());
                } catch (HttpException e) {
                    result = new ServerResult("-1", "-9999", e.getMessage());
                }
                if (obraTixExceptionCode != null) {
                    if (obraTixExceptionCode.mCode == -100099) {
                        result = new ServerResult("-1", obraTixExceptionCode.mCode + "", obraTixExceptionCode.getErrorMessage());
                    } else {
                        result = new ServerResult(null, obraTixExceptionCode.mCode + "", obraTixExceptionCode.getErrorMessage());
                    }
                }
                return result;
            }

            protected void handleResult(ServerResult result) {
                ProgressDialogUtils.dismissProgressDialog();
                // Alipay branch: only status "-1" produces 7004, the one code onFailure retries.
                // Every other non-success status ends the flow as 5701.
                if (0 == type) {
                    if (result == null) {
                        onFailure("", 5701, "quickpay_alipay", "-9999", "result_is_null");
                    } else if (TextUtils.isEmpty(result.status)) {
                        onFailure("", 5701, "quickpay_alipay", "-9999", "");
                    } else if (TextUtils.equals("0", result.status)) {
                        onFailure("", 5701, "quickpay_alipay", result.code, result.message);
                    } else if (TextUtils.equals("1", result.status)) {
                        onSuccess("quickpay_alipay");
                    } else if (TextUtils.equals("2", result.status)) {
                        onFailure("", 5701, "quickpay_alipay", result.code, result.message);
                    } else if (TextUtils.equals("-1", result.status)) {
                        onFailure(ErrorCodes.getMessage(7004), 7004, "quickpay_alipay", result.code, result.message);
                    } else {
                        onFailure("", 5701, "quickpay_alipay", "-9999", "unknow_error");
                    }
                } else {
                    // WeChat branch: a 7004 retry goes through onWeiPayFailure, which re-queries
                    // with queryWeiPayResult. There, status "0" maps to 7002 instead of 1001.
                    if (result == null) {
                        onWeiPayFailure("", 1001, "-9999", "result_is_null");
                    } else if (TextUtils.isEmpty(result.status)) {
                        onWeiPayFailure("", 1001, "-9999", "");
                    } else if (TextUtils.equals("0", result.status)) {
                        onWeiPayFailure("", 1001, result.code, result.message);
                    } else if (TextUtils.equals("1", result.status)) {
                        onWeiPaySuccess();
                    } else if (TextUtils.equals("2", result.status)) {
                        onWeiPayFailure("", 1001, result.code, result.message);
                    } else if (TextUtils.equals("-1", result.status)) {
                        onWeiPayFailure(ErrorCodes.getMessage(7004), 7004, result.code, result.message);
                    } else {
                        onWeiPayFailure("", 1001, "-9999", "unknow_error");
                    }
                }
            }

            @Override
            protected void onPostExecute(ServerResult result) {
                handleResult(result);
            }
        }, new String[]{""});
    }

    /**
     * Either kind of session is enough to pay. setupWebView must run before startPay, because
     * handleParams loads the cashier URL into the configured WebView with its JavaScript bridge.
     */
    private void checkLoginAndPay() {
        if (LoginManager.sessionManager.checkIsLogined(context) || LoginManager.sessionManager.checkIsTouristLogined(context)) {
            setupWebView();
            startPay(null);
        } else {
            // Without a login, the only way out is the OK button, which stores error 3002 and
            // finishes.
            mainView.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(ResourceIds.Drawable.dialogIcon);
            builder.setTitle("");
            builder.setMessage("充值前请先登录");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityBridge.results.put(callingPid, "{result:-1,error_code:3002,error_msg:"
                            + ErrorCodes.getMessage(3002)
                            + "}");
                    finishPayment();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // During an H5 flow the page history is not walked back, because going back would
            // leave the hosted payment page; the user is asked to quit instead. Any exception is
            // swallowed so a back press cannot crash the activity.
            if (heepayFlow || wechatH5Flow) {
                showQuitConfirmDialog();
            } else if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                showQuitConfirmDialog();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Creates the server order and loads the cashier. It runs once from checkLoginAndPay with a
     * null captcha, and again from onActivityResult with the solved captcha.
     */
    private void startPay(final CaptchModel captchModel) {
        // A second payment started while another still holds orderId is rejected as 6001
        // "activity_reopen" and never reaches the server.
        if (!TextUtils.isEmpty(orderId)) {
            onFailure("用户取消交易", 6001, "", "-9999", "activity_reopen");
            return;
        }
        orderId = outTradeNo;
        BaseTask.executeTask(new AsyncTask<String, String, String[]>() {

            // Written in doInBackground and read by the runnables it posts to the main thread.
            // errorCode is shown in the generic failure toast.
            int errorCode = 0;
            String resultJson = "";
            boolean touristLogin;

            @Override
            protected String[] doInBackground(String... params) {
                try {
                    // The normal account is checked first, so it wins when both a normal and a
                    // tourist session are reported.
                    boolean loginStatus = LoginManager.sessionManager
                            .checkIsLogined(context);
                    touristLogin = LoginManager.sessionManager.checkIsTouristLogined(context);

                    if (loginStatus) {
                        String loginPayUid = String.valueOf(request.uid);
                        /**
                         * 拿到最新的UID信息
                         */
                        UserStore userStore = new UserStore(context);
                        UserParcelable userInfo = userStore.getUser();
                        if (userInfo != null && userInfo.uid_long != 0) {
                            loginPayUid = String.valueOf(userInfo.uid_long);
                        }
                        // Sends both the uid the game asked for and the freshest stored uid. The
                        // returned array goes to handleParams.
                        return AccountApi.createPayOrder(PaymentActivity.this,
                                userInfo.access_token, String.valueOf(request.uid),
                                loginPayUid, username,
                                role, outTradeNo, totalFee, gameMoney,
                                itemName, request.item_desc,
                                request.extension_info, notifyUrl, orderSign,
                                captchModel, productId);
                    } else if (touristLogin) {
                        String loginPayUid = String.valueOf(request.uid);
                        TouristUserStore touristUserStore = new TouristUserStore(context);
                        TouristUserParceable touristUser = touristUserStore.getTourist();
                        /**
                         * 拿到最新的UID信息
                         */
                        if (touristUser != null && touristUser.uid_long != 0) {
                            loginPayUid = String.valueOf(touristUser.uid_long);
                        }
                        return AccountApi.createPayOrder(PaymentActivity.this,
                                touristUser.access_token, String.valueOf(request.uid),
                                loginPayUid, username,
                                role, outTradeNo, totalFee, gameMoney,
                                itemName, request.item_desc,
                                request.extension_info, notifyUrl, orderSign,
                                captchModel, productId);
                    } else {
                        // With no session at all, handleParams receives null and only dismisses
                        // the dialogs.
                        return null;
                    }
                } catch (final ObraTixExceptionCode obraTixExceptionCode) {
                    // Reporting is wrapped separately so that a null collectApi or a reporting
                    // error cannot stop the error routing below.
                    try {
                        collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, obraTixExceptionCode.mCode,
                                orderSign, obraTixExceptionCode.getErrorMessage(), "", "server_request_failed", "", productId);
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "1");
                        map.put("code", obraTixExceptionCode.mCode + "");
                        map.put("message", obraTixExceptionCode.getErrorMessage());
                        map.put("total_fee", totalFee);
                        map.put("username", username);
                        map.put("recharge_order_no", rechargeOrderNo);
                        map.put("role", role);
                        map.put("game_money", gameMoney);
                        map.put("out_trade_no", outTradeNo);
                        map.put("payMethod", "");
                        map.put("originMessage", "server_request_failed");
                        map.put("originCode", "");
                        map.put("subject", itemName);
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                    } catch (Throwable t) {

                    }

                    int code = obraTixExceptionCode.mCode;
                    LogUtils.printExceptionStackTrace(obraTixExceptionCode);
                    errorCode = obraTixExceptionCode.mCode;
                    resultJson = "{result:-1,error_code:"
                            + obraTixExceptionCode.mCode + ",error_msg:"
                            + obraTixExceptionCode.getMessage() + "}";
                    // Codes that need another screen are posted to the main thread because
                    // doInBackground runs off it. -15 goes to the not-logged-in handler, 200000
                    // and 200001 start the captcha without and with the extra step, -410 opens
                    // PrePayActivity, and 200003 goes to the real-name handler. These paths write
                    // no result here, and they clear pendingCancel so onDestroy does not add a
                    // cancel.
                    if (code == -15) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!touristLogin) {
                                    final CollectApi collectApi = new CollectApi(context);
                                    collectApi.reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
                                    Map<String, String> map = new HashMap<>();
                                    map.put("result", "1");
                                    map.put("local_check", "1");
                                    map.put("server_check", "0");
                                    map.put("method", "doPaySubmit");
                                    map.put("content", "resTourist");
                                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "PaymentActivity", "check", "", "1", map);
                                }
                                // Hands the launch extras to the not-logged-in handler, then
                                // finishes this activity.
                                DeviceHelper.handleNotLoggedIn(PaymentActivity.this, extras);
                                pendingCancel = false;
                                finish();
                            }
                        });
                        return null;
                    } else if (code == 200000) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCaptcha(false);
                            }
                        });
                        return null;
                    } else if (code == 200001) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                startCaptcha(true);
                            }
                        });
                        return null;
                    } else if (code == -410) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                extras.putString("message", obraTixExceptionCode.getMessage());
                                extras.putString("intent", "PaymentActivity");
                                // Forwards callingPid and the extras, with the server message and
                                // "PaymentActivity" added, to PrePayActivity.
                                ActivityBridge.startActivityWithPid(context, PrePayActivity.class, callingPid, extras);
                                pendingCancel = false;
                                finish();
                            }
                        });

                        return null;
                    } else if (code == 200003) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!touristLogin) {
                                    final CollectApi collectApi = new CollectApi(context);
                                    collectApi.reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
                                    Map<String, String> map = new HashMap<>();
                                    map.put("result", "1");
                                    map.put("local_check", "1");
                                    map.put("server_check", "0");
                                    map.put("method", "doPaySubmit");
                                    map.put("content", "resTourist");
                                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "PaymentActivity", "check", "", "1", map);
                                }
                                DeviceHelper.handleRealnameRequired(PaymentActivity.this, extras);
                                pendingCancel = false;
                                finish();
                            }
                        });
                        return null;
                    }
                    // Any other code ends the payment. -5 passes the server code and message to
                    // the caller, and every other code is reported as 2001. The toast shows the
                    // server message followed by the code in brackets.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (touristLogin) {
                                final CollectApi collectApi = new CollectApi(context);
                                collectApi.reportCheck("1", "0", "1", "doPaySubmit", "resTourist");
                                Map<String, String> map = new HashMap<>();
                                map.put("result", "1");
                                map.put("local_check", "0");
                                map.put("server_check", "0");
                                map.put("method", "doPaySubmit");
                                map.put("content", "resTourist");
                                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "PaymentActivity", "check", "", "1", map);
                            }
                            String json;
                            if (obraTixExceptionCode.mCode == -5) {
                                json = "{result:-1,error_code:" + obraTixExceptionCode.mCode + ",error_msg:" + obraTixExceptionCode.getErrorMessage()
                                        + "}";
                            } else {
                                json = "{result:-1,error_code:2001,error_msg:" + ErrorCodes.getMessage(2001) + "}";
                            }
                            ActivityBridge.results.put(callingPid, json);
                            finishPayment();
                            ToastUtils.show(context, "" + obraTixExceptionCode.getErrorMessage() + "(" + errorCode + ")");
                        }
                    });
                    return null;
                }
            }

            // Expects at least three elements: the cashier URL, the order token and the WeChat app
            // id, with an optional request id fourth. If only three come back, reading the fourth
            // throws, the throw is caught, and sdkExtra stays empty.
            protected void handleParams(String[] params) {
                if (params != null && params.length >= 3) {
                    mainView.setVisibility(View.VISIBLE);
                    String paramUrl = params[0];

                    String rechargeOrderNo = orderToken = params[1];
                    SdkConfig.wechatAppId = params[2];

                    try {
                        sdkExtra = params[3];
                        if (null != collectApi) {
                            collectApi.setRequestId(sdkExtra);
                        }
                    } catch (Throwable throwable) {

                    }

                    // The host is kept for DeviceHelper before the query string is extended.
                    host = UriHostUtils.getHost(paramUrl);
                    boolean supportWeixin = false;
                    // WeChat is offered only when the server sent an app id and the WeChat app is
                    // installed and supports the API. The check also creates wxApi, which
                    // startWechatPay reuses.
                    if (!TextUtils.isEmpty(SdkConfig.wechatAppId)) {
                        supportWeixin = isWeChatInstalled();
                    }

                    // Parameters are appended with "&", so the server URL must already have a
                    // query. For example, "...?o=1" becomes
                    // "...?o=1&supportSdk=alipay&version=<sdk>&isSupportWechat=true", and the
                    // access token of the active session follows.
                    paramUrl = paramUrl + "&supportSdk=alipay&version=" + ObraTix.getInstance().sdkVersion() + "&isSupportWechat=" + supportWeixin;

                    boolean isLogin = LoginManager.sessionManager.checkIsLogined(context);
                    boolean touristLogin = LoginManager.sessionManager.checkIsTouristLogined(context);
                    UserStore userStore = new UserStore(context);
                    UserParcelable user = userStore.getUser();
                    TouristUserStore touristUserStore = new TouristUserStore(context);
                    TouristUserParceable touristUser = touristUserStore.getTourist();
                    if (isLogin) {
                        paramUrl = paramUrl + "&accessKey=" + user.access_token;
                    } else if (touristLogin) {
                        paramUrl = paramUrl + "&accessKey=" + touristUser.access_token;
                    }

                    // Stores the order number on the activity so that later reports carry it
                    // instead of null.
                    PaymentActivity.this.rechargeOrderNo = rechargeOrderNo;
                    // Skips loading once finishPayment has destroyed the WebView.
                    if (!finished) {
                        webView.loadUrl(paramUrl);
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // Also dismisses the shared spinner that onActivityResult shows before retrying
                // with a captcha.
                ProgressDialogUtils.dismissProgressDialog();
            }

            @Override
            protected void onPostExecute(String[] params) {
                handleParams(params);
            }
        }, new String[]{""});
    }

    /**
     * Registers the server's WeChat app id with the SDK and requires both an installed app and a
     * supported API level.
     */
    private boolean isWeChatInstalled() {
        wxApi = WXAPIFactory.createWXAPI(this, SdkConfig.wechatAppId);
        wxApi.registerApp(SdkConfig.wechatAppId);

        if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
            return true;
        }
        return false;
    }

    /**
     * Exposes one object to the page as "android". Its methods are called on a WebView background
     * thread, not the main thread.
     */
    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        configWebSettings();
        webView.addJavascriptInterface(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void startPaySdk(String type, String transactionNo, String payInfo) {
                // Only "alipay" is acted on. onAlipay starts its own thread, so calling it from
                // the bridge thread is enough.
                if (type.equals("alipay")) {
                    onAlipay(payInfo);
                }
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void finishWithResult(final String result) {
                // Moves to the main thread, because the result handling below touches views and
                // finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            collectApi.reportPay(0, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 6666, orderSign, "", "quick_paypal", result + "", "-9999", productId);
                        } catch (Throwable t) {

                        }
                        // Expects JSON such as {"type":"1","state":"1","data":{...}}. That shape
                        // passes orderId and rechargeOrderNo from data to
                        // DeviceHelper.handlePaySuccess. Each way it can fail has its own code:
                        // empty input 6014, type not "1" 6012, state not "1" 6011, no data object
                        // 6010, and a parse error 6013.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject resultJson = new JSONObject(result);
                                String type = resultJson.optString("type");
                                String state = resultJson.optString("state");
                                JSONObject data = resultJson.optJSONObject("data");
                                if (TextUtils.equals("1", type)) {
                                    if (TextUtils.equals("1", state)) {
                                        if (null != data) {
                                            final String orderId = data.optString("orderId");
                                            final String rechargeOrderNo = data.optString("rechargeOrderNo");
                                            final String status = data.optString("status");
                                            DeviceHelper.handlePaySuccess(host, PaymentActivity.this, sdkExtra, orderId, rechargeOrderNo);
                                        } else {
                                            onFailure("", 6010, "quick_paypal", "", "data_is_null");
                                        }
                                    } else {
                                        onFailure("", 6011, "quick_paypal", "", "state_is_not_1");
                                    }
                                } else {
                                    onFailure("", 6012, "quick_paypal", "", "type_is_not_1");
                                }
                            } catch (Throwable throwable) {
                                onFailure("", 6013, "quick_paypal", "", throwable.getMessage() + "");
                            }
                        } else {
                            onFailure("", 6014, "quick_paypal", "", "json_is_not_1");
                        }

                    }
                });
            }
        }, "android");
        webView.setWebViewClient(new WebViewClient() {
            // Used only for appId 11 and 28. The first URL this client intercepts is remembered,
            // and a later navigation to the same URL is treated as a back press instead of being
            // loaded.
            public String firstLoadUrl = null;


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default implementation cancels the load, so a page with a certificate error
                // is never shown. The rest only reports the error.
                super.onReceivedSslError(view, handler, error);
                try {
                    final CollectApi collectApi = new CollectApi(context, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId, "", "1", SdkConfig.version, SdkConfig.channel, "3");
                    collectApi.reportWebLoad("6", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");
                    Map<String, String> objectMap = new HashMap<>();
                    objectMap.put("code", error.getPrimaryError() + "");
                    objectMap.put("web_type", webType + "");
                    objectMap.put("message", "onReceivedSslError");
                    objectMap.put("web_loadurl", view.getUrl());
                    objectMap.put("actionname", "webload");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", objectMap);
                } catch (Throwable t) {

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    final CollectApi collectApi = new CollectApi(context, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId, "", "1", SdkConfig.version, SdkConfig.channel, "3");
                    collectApi.reportWebLoad("6", failingUrl, errorCode, description);
                    Map<String, String> objectMap = new HashMap<String, String>();
                    objectMap.put("code", errorCode + "");
                    objectMap.put("web_type", "6");
                    objectMap.put("message", "onReceivedSslError");
                    objectMap.put("web_loadurl", view.getUrl());
                    objectMap.put("actionname", "webload");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "web_load_finish", "", "1", objectMap);
                } catch (Throwable t) {

                }
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                errorShown = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(SdkConfig.useDarkIcon ? ResourceIds.Drawable.networkErrorIconDark : ResourceIds.Drawable.networkErrorIconLight);
                builder.setTitle(ResourceIds.Strings.networkErrorTitle);
                builder.setMessage(ResourceIds.Strings.networkErrorMessage);
                // Retry reloads and clears errorShown, so onLoadResource may show the WebView
                // again.
                builder.setPositiveButton(ResourceIds.Strings.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        webView.reload();
                        errorShown = false;
                    }
                });
                // The dialog is not cancelable, so this listener runs only if code calls cancel()
                // on it. Close and cancel both end the payment as 1000 with the message meaning
                // "poor network, user closed".
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        onFailure("网络较差用户关闭", 1000, "", "-9999", "");
                    }
                });
                builder.setNegativeButton(ResourceIds.Strings.close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onFailure("网络较差用户关闭", 1000, "", "-9999", "");
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                try {
                    if (!errorShown) {
                        view.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                    }

                    // A result URL can arrive as a resource load instead of a navigation. Its path
                    // decides success or failure (5100), and super is skipped for it.
                    if (url.startsWith("http://bilipaymentresult")) {
                        Uri uri = Uri.parse(url);
                        if (uri.getPath().contains("success")) {
                            onSuccess("bilipayment");
                        }
                        if (uri.getPath().contains("failure")) {
                            onFailure(uri.getQueryParameter("error_msg"), 5100, "bilipayment", "-9999", "");
                        }
                        return;
                    }
                } catch (Throwable t) {

                }
                super.onLoadResource(view, url);
            }

            // Routes each navigation by its scheme or prefix. Returning true means this code has
            // handled it; super lets the WebView load it. Each navigation clears the WeChat launch
            // flags first.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wxResultReceived = false;
                wechatLaunched = false;

                if (SdkConfig.appId.equalsIgnoreCase("11") || SdkConfig.appId.equalsIgnoreCase("28")) {
                    if (firstLoadUrl == null) {
                        firstLoadUrl = url;
                    } else {
                        if (firstLoadUrl.equalsIgnoreCase(url)) {
                            onBackPressed();
                            return true;
                        }
                    }
                }

                webView.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                // The cashier's final result. It leaves any H5 flow, and the path decides success
                // or failure; failure here uses 5200, while onLoadResource uses 5100 for the same
                // URL. Any other path under this prefix is loaded by the view itself.
                if (url.startsWith("http://bilipaymentresult")) {

                    heepayFlow = false;
                    heepayAppLaunched = false;
                    wechatH5Flow = false;
                    wechatH5AppLaunched = false;

                    Uri uri = Uri.parse(url);
                    if (uri.getPath().contains("success")) {
                        return onSuccess("bilipayment");
                    } else if (uri.getPath().contains("failure")) {
                        return onFailure(uri.getQueryParameter("error_msg"), 5200, "bilipayment", "-9999", "");
                    } else {
                        if (!finished) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                } else if (url.startsWith("http://quickpay_wechat/")) {
                    heepayFlow = false;
                    heepayAppLaunched = false;
                    wechatH5Flow = false;
                    wechatH5AppLaunched = false;
                    // The outcome will come from the WeChat broadcast, so closing the activity
                    // should not count as a user cancel.
                    pendingCancel = false;

                    wechatLaunched = true;
                    String param = "";
                    param = url.replace("http://quickpay_wechat/", "");
                    String[] params = param.split("&");
                    if (params.length == 0) {
                        onFailure("", 5301, "quickpay_wechat", "-9999", "");
                        return true;
                    }


                    // Each piece is matched by substring and stripped of its key and every "=".
                    // PayOrderInfo's fields are reused as slots: orderNo holds appid, amount holds
                    // noncestr, productName holds partnerid, productDesc holds prepayid, extra
                    // holds sign and callbackUrl holds timestamp. startWechatPay reads them back
                    // with the same mapping.
                    PayOrderInfo payOrderInfo = new PayOrderInfo();
                    for (String p : params) {
                        if (p.contains("appid")) {
                            p = p.replace("appid", "").replace("=", "");
                            payOrderInfo.setOrderNo(p);
                        } else if (p.contains("noncestr")) {
                            p = p.replace("noncestr", "").replace("=", "");
                            payOrderInfo.setAmount(p);
                        } else if (p.contains("partnerid")) {
                            p = p.replace("partnerid", "").replace("=", "");
                            payOrderInfo.setProductName(p);
                        } else if (p.contains("prepayid")) {
                            p = p.replace("prepayid", "").replace("=", "");
                            payOrderInfo.setProductDesc(p);
                        } else if (p.contains("sign")) {
                            p = p.replace("sign", "").replace("=", "");
                            payOrderInfo.setExtra(p);
                        } else if (p.contains("timestamp")) {
                            p = p.replace("timestamp", "").replace("=", "");
                            payOrderInfo.setCallbackUrl(p);
                        }
                    }

                    // Any missing value fails the payment as 5401 before WeChat is called.
                    if (TextUtils.isEmpty(payOrderInfo.getOrderNo())
                            || TextUtils.isEmpty(payOrderInfo.getSign())
                            || TextUtils.isEmpty(payOrderInfo.getAmount())
                            || TextUtils.isEmpty(payOrderInfo.getProductName())
                            || TextUtils.isEmpty(payOrderInfo.getCallbackUrl())
                            || TextUtils.isEmpty(payOrderInfo.getProductDesc())
                            || TextUtils.isEmpty(payOrderInfo.getExtra())
                    ) {
                        onFailure("", 5401, "quickpay_wechat", "-9999", "");
                        return true;
                    }

                    return startWechatPay(payOrderInfo);
                } else if (url.startsWith("http://quickpay_paypal/")) {
                    heepayFlow = false;
                    heepayAppLaunched = false;
                    wechatH5Flow = false;
                    wechatH5AppLaunched = false;
                    pendingCancel = false;

                    String param = "";
                    param = url.replace("http://quickpay_paypal/", "");
                    String[] params = param.split("&");
                    if (params.length == 0) {
                        onFailure("", 6006, "quick_paypal", "-9999", "");
                        return true;
                    }


                    return handlePaypalParams(params);
                } else if (url.startsWith("http://quickpay_alipay/?")) {
                    heepayFlow = false;
                    heepayAppLaunched = false;
                    wechatH5Flow = false;
                    wechatH5AppLaunched = false;
                    pendingCancel = false;

                    // The part after "?" is Base64 of the UTF-8 Alipay order string.
                    String payInfo = url.replace("http://quickpay_alipay/?", "");

                    // Above API 18 a trailing "/" is stripped before decoding. For example,
                    // "abc=/" has length 5 and its last "/" at index 4, and since 4+1 equals 5 it
                    // becomes "abc=".
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        int lenMi = payInfo.length();
                        if (lenMi == (payInfo.lastIndexOf('/') + 1)) {
                            payInfo = payInfo.substring(0, lenMi - 1);
                        }
                    }

                    byte[] decode = Base64.decode(payInfo, Base64.DEFAULT);
                    String replaceInfo = "";
                    try {
                        replaceInfo = new String(decode, "UTF-8");
                    } catch (Exception e) {
                        replaceInfo = "";
                    }
                    // A payload that decodes to nothing fails as 5501 without starting Alipay.
                    if (TextUtils.isEmpty(replaceInfo)) {
                        onFailure("", 5501, "quickpay_alipay", "-9999", "");
                        return true;
                    }

                    return onAlipay(replaceInfo);
                } else if (url.startsWith("http://quickpay_heepay/")) {
                    heepayFlow = true;
                    heepayAppLaunched = false;
                    wechatH5Flow = false;
                    wechatH5AppLaunched = false;
                    String param = "";
                    param = url.replace("http://quickpay_heepay/", "");
                    String[] params = param.split("&");
                    if (params.length == 0) {
                        onFailure("", 7101, "quickpay_heepay", "-9999", "");
                        return true;
                    }

                    heepayParams = new HeepayParams();
                    for (String p : params) {
                        if (p.contains("version")) {
                            p = p.replace("version", "").replace("=", "");
                            heepayParams.setVersion(p);
                        } else if (p.contains("agent_id")) {
                            p = p.replace("agent_id", "").replace("=", "");
                            heepayParams.setAgentId(p);
                        } else if (p.contains("agent_bill_id")) {
                            p = p.replace("agent_bill_id", "").replace("=", "");
                            heepayParams.setAgentBillId(p);
                        } else if (p.contains("agent_bill_time")) {
                            p = p.replace("agent_bill_time", "").replace("=", "");
                            heepayParams.setAgentBillTime(p);
                        }
                    }

                    // Each of version, agent_id, agent_bill_id and agent_bill_time must be
                    // present, or the flow fails as 7201.
                    if (TextUtils.isEmpty(heepayParams.getVersion())
                            || TextUtils.isEmpty(heepayParams.getAgentBillId())
                            || TextUtils.isEmpty(heepayParams.getAgentBillTime())
                            || TextUtils.isEmpty(heepayParams.getAgentId())) {
                        onFailure("", 7201, "quickpay_heepay", "-9999", "");
                        return true;
                    }

                    view.loadUrl("https://pay.heepay.com/Payment/Index.aspx?" + param);
                    return true;
                } else if (url.startsWith("http://quickpay_wechath5/") || url.startsWith("http://quickpay_wechatH5/")) {
                    heepayFlow = false;
                    heepayAppLaunched = false;
                    wechatH5Flow = true;
                    wechatH5AppLaunched = false;
                    pendingCancel = false;
                    String param = "";
                    if (url.startsWith("http://quickpay_wechatH5/")) {
                        param = url.replace("http://quickpay_wechatH5/", "");
                    } else {
                        param = url.replace("http://quickpay_wechath5/", "");
                    }

                    if (!param.contains("")) {
                        onFailure("", 7301, "quickpay_wechath5", "-9999", "");
                        return true;
                    }
                    try {
                        String oriUrl = param;
                        // Removes the appid=, device_info= and mch_id= pairs, each up to and
                        // including the next "&", and URL-decodes what is left. For example,
                        // "appid=a&mch_id=c&redirect%3D1" becomes "redirect=1". A pair at the very
                        // end, with no "&" after it, is not removed.
                        Pattern p = Pattern.compile("appid=(.*?)&|device_info=(.*?)&|mch_id=(.*?)&");
                        Matcher m = p.matcher(oriUrl);
                        oriUrl = m.replaceAll("");
                        oriUrl = oriUrl.replace("", "");
                        String realParam = URLDecoder.decode(oriUrl, "UTF-8");
                        String osVersion = android.os.Build.VERSION.RELEASE;

                        // On Android 4.4 the page is sent on by a script run under the example
                        // base URL. Newer versions load it directly with that URL as the Referer
                        // header.
                        if (!TextUtils.isEmpty(osVersion) && osVersion.startsWith("4.4")) {
                            String html = "<script>window.location.href=\"" + realParam + "\";</script>";
                            view.loadDataWithBaseURL("http://wechat-h5.example", html, "text/html", "utf-8", null);
                        } else {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Referer", "http://wechat-h5.example");
                            view.loadUrl(realParam, headers);
                        }
                    } catch (Exception e) {
                        LogUtils.printExceptionStackTrace(e);
                        onFailure("", 7401, "quickpay_wechath5", "-9999", "");
                    }
                    return true;
                } else if (url.startsWith("weixin:")) {
                    try {
                        if (heepayFlow && !heepayAppLaunched) {
                            heepayAppLaunched = true;
                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(i);
                        } else if (wechatH5Flow && !wechatH5AppLaunched) {
                            wechatH5AppLaunched = true;
                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            startActivity(i);
                        }
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(PaymentActivity.this, "");
                        onWeiPayFailure("", 7003, "-9999", "");
                    }
                } else {
                    // Any other URL gets the default handling, which lets the WebView load it.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        });
    }

    private boolean handlePaypalParams(String[] params) {
        return DeviceHelper.handlePaypalUrl(params, this);
    }


    /**
     * Returning from WeChat with no result broadcast reloads the cashier so it can show the
     * order's current state.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (wechatLaunched && !wxResultReceived) {
            webView.reload();
            wechatLaunched = false;
        }
    }

    /**
     * Stores a success result and closes after a short delay. The out_trade_no field falls back to
     * productId when outTradeNo is empty. For example, outTradeNo "" with productId "p1" and order
     * "r9" gives "{result:1,out_trade_no:p1,bs_trade_no:r9}".
     */
    public void onWeiPaySuccess() {
        String methodName = "";
        if (heepayFlow) {
            methodName = "";
        } else if (wechatH5Flow) {
            methodName = "";
        }

        if (!TextUtils.isEmpty(outTradeNo)) {
            ActivityBridge.results.put(callingPid, "{result:1,out_trade_no:"
                    + outTradeNo + ",bs_trade_no:" + rechargeOrderNo + "}");
        } else {
            ActivityBridge.results.put(callingPid, "{result:1,out_trade_no:"
                    + productId + ",bs_trade_no:" + rechargeOrderNo + "}");
        }


        if (null != collectApi) {
            collectApi.reportPay(0, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 9000, orderSign, "", methodName, "", "-9999", productId);
            Map<String, String> map = new HashMap<String, String>();
            map.put("result", "0");
            map.put("code", "9000");
            map.put("message", "uid_not_same");
            map.put("total_fee", totalFee);
            map.put("username", username);
            map.put("recharge_order_no", rechargeOrderNo);
            map.put("role", role);
            map.put("game_money", gameMoney);
            map.put("out_trade_no", outTradeNo);
            map.put("payMethod", methodName);
            map.put("originMessage", "");
            map.put("originCode", "-9999");
            map.put("subject", itemName);
            map.put("product_id", productId);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
        }

        finishAfterDelay();
    }

    public void onWeiPayFailure(String message, int code, String originCode, String originMessage) {

        // 7002 and 7004 mean the order may still be settling, so the status is queried again after
        // the configured delay until weiPayRetries runs out.
        if ((code == 7002 || code == 7004) && weiPayRetries > 0) {
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    weiPayRetries--;
                    queryWeiPayResult();
                }
            }, com.obratix.android.api.SdkConfig.getInstance().getQueryOrderDelay());
        } else {
            // For the final result only 7004 keeps its own code; every other code reaches the
            // caller as 1000. The message is JSON-quoted, so an empty message becomes "".
            if (code == 7004) {
                ActivityBridge.results.put(callingPid, "{result:-1,error_code:7004,error_msg:"
                        + JSONObject.quote(message) + "}");
            } else {
                ActivityBridge.results.put(callingPid, "{result:-1,error_code:1000,error_msg:"
                        + JSONObject.quote(message) + "}");
            }

            if (null != collectApi) {
                collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, code, orderSign, message, "", originMessage, originCode, productId);
                Map<String, String> map = new HashMap<String, String>();
                map.put("result", "1");
                map.put("code", code + "9000");
                map.put("message", message);
                map.put("total_fee", totalFee);
                map.put("username", username);
                map.put("recharge_order_no", rechargeOrderNo);
                map.put("role", role);
                map.put("game_money", gameMoney);
                map.put("out_trade_no", outTradeNo);
                map.put("payMethod", "");
                map.put("originMessage", originMessage);
                map.put("originCode", originCode);
                map.put("subject", itemName);
                map.put("product_id", productId);
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
            }
            finishAfterDelay();
        }
    }

    /**
     * Keeps the spinner on screen for 1500 ms before finishPayment. A fresh main-looper Handler is
     * used, so it does not share the field handler's messages.
     */
    private void finishAfterDelay() {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        // Finish the payment flow after showing the loading dialog
        new Handler(this.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ProgressDialogUtils.dismissProgressDialog();
                finishPayment();
            }
        }, 1500);
    }

    /**
     * Success for the WebView and Alipay paths. Unlike the WeChat path it finishes at once, and it
     * returns true so shouldOverrideUrlLoading can return its value directly.
     */
    public boolean onSuccess(String payMethod) {
        if (!TextUtils.isEmpty(outTradeNo)) {
            ActivityBridge.results.put(callingPid, "{result:1,out_trade_no:"
                    + outTradeNo + ",bs_trade_no:" + rechargeOrderNo + "}");
        } else {
            ActivityBridge.results.put(callingPid, "{result:1,out_trade_no:"
                    + productId + ",bs_trade_no:" + rechargeOrderNo + "}");
        }
        if (null != collectApi) {
            collectApi.reportPay(0, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 9000, orderSign, "", payMethod, "", "-9999", productId);
            Map<String, String> map = new HashMap<String, String>();
            map.put("result", "0");
            map.put("code", "9000");
            map.put("message", "");
            map.put("total_fee", totalFee);
            map.put("username", username);
            map.put("recharge_order_no", rechargeOrderNo);
            map.put("role", role);
            map.put("game_money", gameMoney);
            map.put("out_trade_no", outTradeNo);
            map.put("payMethod", payMethod);
            map.put("originMessage", "");
            map.put("originCode", "-9999");
            map.put("order_sign", orderSign);
            map.put("subject", itemName);
            map.put("product_id", productId);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
        }
        finishPayment();
        return true;
    }

    public boolean onFailure(String message, int code, String payMethod, String originCode, String originMessage) {
        // 7004 is re-queried with the last webType until alipayRetries is used up; every other
        // code ends the payment.
        if (code == 7004 && alipayRetries > 0) {
            ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    alipayRetries--;
                    queryPayResult(webType);
                }
            }, com.obratix.android.api.SdkConfig.getInstance().getQueryOrderDelay());
        } else {
            // Only 7005 keeps its code in the stored result; every other code, including a 7004
            // whose retries are used up, is stored as 1000. For example, a user cancel stores
            // {result:-1,error_code:1000,error_msg:"用户取消交易"}.
            if (code == 7005) {
                ActivityBridge.results.put(callingPid, "{result:-1,error_code:7005,error_msg:"
                        + JSONObject.quote(message) + "}");
            } else {
                ActivityBridge.results.put(callingPid, "{result:-1,error_code:1000,error_msg:"
                        + JSONObject.quote(message) + "}");
            }
            if (null != collectApi) {
                collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, code, orderSign, message, payMethod, originMessage, originCode, productId);
                Map<String, String> map = new HashMap<String, String>();
                map.put("result", "1");
                map.put("code", code + "");
                map.put("message", message);
                map.put("total_fee", totalFee);
                map.put("username", username);
                map.put("recharge_order_no", rechargeOrderNo);
                map.put("role", role);
                map.put("game_money", gameMoney);
                map.put("out_trade_no", outTradeNo);
                map.put("payMethod", payMethod);
                map.put("originMessage", originMessage);
                map.put("originCode", originCode);
                map.put("order_sign", orderSign);
                map.put("subject", itemName);
                map.put("product_id", productId);
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
            }
            finishPayment();
        }
        return true;
    }

    /**
     * Success carrying a third-party trade number. The stored result string still uses
     * rechargeOrderNo, while the report sends thirdTradeNo as recharge_order_no under the event
     * name paypalPay.
     */
    public boolean onSuccessWithThirdTradeNo(String paymentId, String thirdTradeNo) {
        if (!TextUtils.isEmpty(outTradeNo)) {
            ActivityBridge.results.put(callingPid, "{result:1,out_trade_no:"
                    + outTradeNo + ",bs_trade_no:" + rechargeOrderNo + "}");
        } else {
            ActivityBridge.results.put(callingPid, "{result:1,out_trade_no:"
                    + productId + ",bs_trade_no:" + rechargeOrderNo + "}");
        }
        if (null != collectApi) {
            collectApi.reportPayWithId(0, totalFee, username, role, gameMoney, thirdTradeNo, outTradeNo, itemName, 9000, paymentId, "", "", "-9999", productId);
            Map<String, String> map = new HashMap<String, String>();
            map.put("result", "0");
            map.put("role", role);
            map.put("code", "9000");
            map.put("message", "");
            map.put("total_fee", totalFee);
            map.put("username", username);
            map.put("recharge_order_no", thirdTradeNo);
            map.put("role", role);
            map.put("game_money", gameMoney);
            map.put("out_trade_no", outTradeNo);
            map.put("payment_id", paymentId);
            map.put("originMessage", "");
            map.put("originCode", "-9999");
            map.put("subject", itemName);
            map.put("product_id", productId);
            map.put("order_sign", orderSign);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "paypalPay", "", "1", map);
        }
        finishPayment();
        return true;
    }

    /**
     * Always stored as error_code 1000 whatever code is passed, with no retry.
     */
    public boolean onFailureWithThirdTradeNo(String message, int code, String paymentId, String originMessage, String originCode) {
        ActivityBridge.results.put(callingPid, "{result:-1,error_code:1000,error_msg:"
                + JSONObject.quote(message) + "}");
        if (null != collectApi) {
            collectApi.reportPayWithId(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, code, paymentId, message, originMessage, originCode, productId);
            Map<String, String> map = new HashMap<String, String>();
            map.put("result", "0");
            map.put("role", role);
            map.put("mesage", message);
            map.put("code", code + "");
            map.put("total_fee", totalFee);
            map.put("username", username);
            map.put("recharge_order_no", rechargeOrderNo);
            map.put("role", role);
            map.put("game_money", gameMoney);
            map.put("out_trade_no", outTradeNo);
            map.put("payment_id", paymentId);
            map.put("originMessage", originMessage);
            map.put("originCode", originCode);
            map.put("subject", itemName);
            map.put("product_id", productId);
            map.put("order_sign", orderSign);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "paypalPay", "", "1", map);
        }
        finishPayment();
        return true;
    }

    private boolean startWechatPay(PayOrderInfo payOrderInfo) {
        try {
            // The app id comes from the order data, since orderNo holds appid in this mapping.
            // wxApi is created only if isWeChatInstalled did not already create it.
            SdkConfig.wechatAppId = payOrderInfo.getOrderNo();
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(this, payOrderInfo.getOrderNo());
                wxApi.registerApp(payOrderInfo.getOrderNo());
            }
            // A missing or outdated WeChat only shows a toast and returns true, so no result is
            // stored and the page stays open.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(PaymentActivity.this, "未安装微信无法进行微信支付", Toast.LENGTH_SHORT).show();
                return true;
            } else if (!wxApi.isWXAppSupportAPI()) {
                Toast.makeText(PaymentActivity.this, "您的微信版本不支持微信支付", Toast.LENGTH_SHORT).show();
                return true;
            }

            PayReq req = new PayReq();
            req.appId = payOrderInfo.getOrderNo();
            req.partnerId = payOrderInfo.getProductName();
            req.prepayId = payOrderInfo.getProductDesc();
            req.nonceStr = payOrderInfo.getAmount();
            req.timeStamp = payOrderInfo.getCallbackUrl();
            // Fixed package value for WeChat app payments; the other fields come from the parsed
            // URL.
            req.packageValue = "Sign=WXPay";
            req.sign = payOrderInfo.getExtra();
            // sendReq only reports whether the request was handed over. The payment result arrives
            // later through the ACTION_WEI_PAY_RESULT broadcast.
            boolean result = wxApi.sendReq(req);
            try {
                collectApi.reportPay(0, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 8000, orderSign, "wechat_pay_state", "native_wechat", "result=" + result, "-9999", productId);
            } catch (Throwable t) {

            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return true;
    }

    /**
     * Kept so onDestroy can interrupt it.
     */
    Thread payThread = null;
    public boolean onAlipay(final String payInfo) {
        // payV2 blocks until the Alipay flow returns, so it runs on its own thread. Its result map
        // is posted to the main-thread handler as message 1, and a null map is replaced by an
        // empty one so Result sees no status.
        payThread = new Thread() {
            public void run() {
                try {
                    Map<String, String> result = new PayTask((Activity) context).payV2(payInfo, true);
                    if (result == null) {
                        result = new HashMap<String, String>();
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Throwable t) {
                    onFailure("", 10009, "quickpay_alipay", "-9999", t.getMessage());
                }
            }
        };
        payThread.start();
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Result re = new Result((Map<String, String>) msg.obj);
                    String ress = re.getResultStatus();
                    // Only status 9000 counts as paid at once. Any other status, for example a
                    // pending one, is reported as 5701 and then checked on the server as type 0,
                    // because the order may still have been paid.
                    if (TextUtils.equals(ress, "9000")) {
                        onSuccess("quickpay_alipay");
                    } else {

                        if (null != collectApi) {
                            collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 5701, orderSign, "", "quickpay_alipay", "", ress, productId);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("result", "1");
                            map.put("code", "5701");
                            map.put("message", "");
                            map.put("total_fee", totalFee);
                            map.put("username", username);
                            map.put("recharge_order_no", rechargeOrderNo);
                            map.put("role", role);
                            map.put("game_money", gameMoney);
                            map.put("out_trade_no", outTradeNo);
                            map.put("payMethod", "quickpay_alipay");
                            map.put("originMessage", "");
                            map.put("originCode", ress + "");
                            map.put("subject", itemName);
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                        }
                        webType = 0;
                        queryPayResult(webType);
                    }
                    break;
            }
        }
    };

    /**
     * JavaScript is enabled because the cashier and the "android" bridge need it. Zoom follows
     * screen density: low dpi gives CLOSE, medium gives MEDIUM, high gives FAR and anything else
     * gives MEDIUM. The font is 20 on low and medium dpi and 16 otherwise, so a 240 dpi screen
     * gets FAR and 16.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);

        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        @SuppressLint("WrongConstant") WebSettings.ZoomDensity zoomDensity1 = zoomDensity;
        settings.setDefaultZoom(zoomDensity1);

        int fontSize = 16;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                fontSize = 20;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                fontSize = 20;
                break;
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                fontSize = 16;
                break;
        }
        settings.setDefaultFontSize(fontSize);

        // 不支持多窗口
        settings.setSupportMultipleWindows(false);
        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);

        // 开启数据库存储API
        settings.setDatabaseEnabled(true);
        // 启用DOM存储API
        settings.setDomStorageEnabled(true);
        // 设置应用缓存文件最大值
        settings.setAppCacheMaxSize(2 * 1024 * 1024);
        // 设置应用程序缓存API缓存文件的路径
        String dir = context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(dir);

        // Pages cannot read local files, and from API 16 file URLs cannot reach other origins
        // either.
        settings.setAllowFileAccess(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 禁用应用程序缓存API
        settings.setAppCacheEnabled(false);

        // 加载缓存的方式，有四种：
        // LOAD_CACHE_ONLY：不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT：（默认）根据cache-control决定是否从网络上取数据
        // LOAD_CACHE_NORMAL：API level 17中已经废弃, 从API level 11开始作用同LOAD_DEFAULT模式
        // LOAD_NO_CACHE：不使用缓存，只从网络获取数据.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.OFF);

        settings.setDefaultTextEncodingName("UTF-8");

        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);

        webView.setDrawingCacheEnabled(true);
        // Together with LOAD_NO_CACHE, each payment page is fetched fresh from the network.
        webView.clearCache(true);// clean cache
        webView.requestFocus();

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        // 优化webview的js漏洞
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes objects that older system WebViews add on their own, so the page sees only
            // the "android" bridge.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }


    }

    /**
     * OK ends the payment as a user cancel (6001), which reaches the caller as error_code 1000.
     * Cancel only closes the dialog.
     */
    public void showQuitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(ResourceIds.Drawable.dialogIcon);
        builder.setTitle("");
        builder.setMessage("");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFailure("用户取消交易", 6001, "", "-9999", "");
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    public void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingView() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Must run after the result has been stored, because notifyAll wakes any thread waiting on
     * this pid's lock. If no lock is registered, the synchronized block throws, the catch skips
     * the WebView teardown and the finished flag, and the activity still finishes.
     */
    protected void finishPayment() {
        Object lockedThis = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lockedThis) {
                lockedThis.notifyAll();
            }

            if (webView != null) {
                // The WebView is detached from its parent before destroy() and then nulled; the
                // finished flag stops later loadUrl calls from using it.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }

            finished = true;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Cleared so that onDestroy does not overwrite the stored result with a cancel.
        pendingCancel = false;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5555 is the request code startCaptcha uses for CaptchaWebActivity. Any other code
        // belongs to DeviceHelper.
        if (requestCode == 5555) {
            isPayCaptcha = false;
            // 3002 is the only result code that can carry a solved captcha; every other code is a
            // cancel (6031). onFailure calls finish(), but the reports after it still run, because
            // finish() does not return early from this method.
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;

                    String errorMsgJs = "", errorMsgJson = "";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        errorMsgJs = data.getStringExtra("type_js");
                        errorMsgJson = data.getStringExtra("type_json");
                    } catch (Throwable t) {
                        onFailure("用户取消支付", 6041, "", "-9999", errorMsgJson);
                        if (null != collectApi) {
                            collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 6041, orderSign, errorMsgJson, "", t.getMessage(), "", productId);
                            Map<String, String> map = new HashMap<>();
                            map.put("result", "1");
                            map.put("code", "6041");
                            map.put("message", errorMsgJson);
                            map.put("total_fee", totalFee);
                            map.put("username", username);
                            map.put("recharge_order_no", rechargeOrderNo);
                            map.put("role", role);
                            map.put("game_money", gameMoney);
                            map.put("out_trade_no", outTradeNo);
                            map.put("payMethod", "");
                            map.put("originMessage", t.getMessage());
                            map.put("originCode", "");
                            map.put("subject", itemName);
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);

                        }
                    }

                    // A solved captcha repeats startPay with the captcha attached. startCaptcha
                    // cleared orderId, so the reopen guard lets it through.
                    if (null != captchModel) {
                        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                        startPay(captchModel);
                        if (null != collectApi) {
                            collectApi.reportPay(0, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 9999, orderSign, "captchModel_not_null", "", "", "", productId);
                            Map<String, String> map = new HashMap<>();
                            map.put("result", "0");
                            map.put("code", "9999");
                            map.put("message", "captchModel_not_null");
                            map.put("total_fee", totalFee);
                            map.put("username", username);
                            map.put("recharge_order_no", rechargeOrderNo);
                            map.put("role", role);
                            map.put("game_money", gameMoney);
                            map.put("out_trade_no", outTradeNo);
                            map.put("payMethod", "");
                            map.put("originCode", "");
                            map.put("subject", itemName);
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                        }
                    } else {
                        // Data without a captcha model is treated as a cancel (6011); having no
                        // data at all gives 6021.
                        onFailure("用户取消支付", 6011, "", "-9999", errorMsgJson);
                        if (null != collectApi) {
                            collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 6011, orderSign, errorMsgJson, "", "", "", productId);
                            Map<String, String> map = new HashMap<>();
                            map.put("result", "1");
                            map.put("code", "6011");
                            map.put("message", errorMsgJson);
                            map.put("total_fee", totalFee);
                            map.put("username", username);
                            map.put("recharge_order_no", rechargeOrderNo);
                            map.put("role", role);
                            map.put("game_money", gameMoney);
                            map.put("out_trade_no", outTradeNo);
                            map.put("payMethod", "");
                            map.put("originCode", "");
                            map.put("subject", itemName);
                            map.put("product_id", productId);
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                        }
                    }
                } else {
                    onFailure("用户取消支付", 6021, "", "-9999", "");
                    if (null != collectApi) {
                        collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 6021, orderSign, "", "", "", "", productId);
                        Map<String, String> map = new HashMap<>();
                        map.put("result", "1");
                        map.put("code", "6021");
                        map.put("message", "");
                        map.put("total_fee", totalFee);
                        map.put("username", username);
                        map.put("recharge_order_no", rechargeOrderNo);
                        map.put("role", role);
                        map.put("game_money", gameMoney);
                        map.put("out_trade_no", outTradeNo);
                        map.put("payMethod", "");
                        map.put("originCode", "");
                        map.put("subject", itemName);
                        map.put("product_id", productId);
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                    }
                }
            } else { //取消支付
                onFailure("用户取消支付", 6031, "", "-9999", "");
                if (null != collectApi) {
                    collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 6031, orderSign, "", "", "", "", productId);
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "1");
                    map.put("code", "6031");
                    map.put("message", "");
                    map.put("total_fee", totalFee);
                    map.put("username", username);
                    map.put("recharge_order_no", rechargeOrderNo);
                    map.put("role", role);
                    map.put("game_money", gameMoney);
                    map.put("out_trade_no", outTradeNo);
                    map.put("payMethod", "");
                    map.put("originCode", "");
                    map.put("subject", itemName);
                    map.put("product_id", productId);
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                }
            }
        } else {
            // PayPal and other SDK screens return here, and their results are handed to
            // DeviceHelper together with the page host and request id.
            DeviceHelper.handleActivityResult(host, this, requestCode, resultCode, data, sdkExtra);
        }
    }

    @Override
    protected void onDestroy() {
        // Also tears down a WebView that finishPayment never reached.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.destroy();
        }

        try {
            // Wrapped because unregistering a receiver that was never registered throws, for
            // example when onCreate returned early because the SDK was not initialized.
            if (null != receiver) {
                unregisterReceiver(receiver);
            }
        } catch (Throwable t) {

        }

        try {
            DeviceHelper.releasePayment(this);
        } catch (Throwable t) {

        }

        try {
            if (null != payThread) {
                // Interrupts the Alipay worker thread if one is still running.
                payThread.interrupt();
                payThread = null;
            }
        } catch (Throwable t) {

        }


        // Reached when the activity closes without a stored outcome, for example when the system
        // kills it. The close is recorded as a user cancel so the waiting caller is still
        // released.
        if (pendingCancel) {
            onFailure("用户取消交易", 6001, "", "-9999", "activity_kill");
        }
        super.onDestroy();
    }

    /**
     * Fetches a captcha challenge (type 2). When it arrives, CaptchaWebActivity is opened for
     * result 5555 with the needAct flag; an empty answer or a failure ends the payment through
     * finishWithCancel.
     */
    protected void startCaptcha(boolean needAct2) {
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        final boolean needAct = needAct2;
        AccountRequests.requestCaptcha(2, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle data) {
                if (null != data) {
                    // Clearing orderId here lets the startPay that follows the captcha pass the
                    // reopen guard.
                    isPayCaptcha = true;
                    orderId = "";
                    CaptchaResult captchaResult = data.getParcelable("captchResult");

                    CaptchaWebActivity.goWebActivity(PaymentActivity.this, captchaResult, needAct, 2, 5555);
                    if (null != collectApi) {
                        collectApi.reportPay(0, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 9999, orderSign, "doGetStartCaptcha_success", "", "", "", productId);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("result", "1");
                        map.put("code", "9999");
                        map.put("message", "doGetStartCaptcha_bundle_is_null");
                        map.put("total_fee", totalFee);
                        map.put("username", username);
                        map.put("recharge_order_no", "");
                        map.put("role", role);
                        map.put("game_money", gameMoney);
                        map.put("out_trade_no", outTradeNo);
                        map.put("recharge_order_no", rechargeOrderNo);
                        map.put("payMethod", "");
                        map.put("originMessage", "");
                        map.put("originCode", "");
                        map.put("subject", itemName);
                        map.put("order_sign", orderSign);
                        map.put("product_id", productId);
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                    }
                } else {
                    if (null != collectApi) {
                        collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 9998, orderSign, "doGetStartCaptcha_bundle_is_null", "", "", "", productId);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("result", "1");
                        map.put("code", "9998");
                        map.put("message", "doGetStartCaptcha_bundle_is_null");
                        map.put("total_fee", totalFee);
                        map.put("username", username);
                        map.put("recharge_order_no", "");
                        map.put("role", role);
                        map.put("game_money", gameMoney);
                        map.put("out_trade_no", outTradeNo);
                        map.put("recharge_order_no", rechargeOrderNo);
                        map.put("payMethod", "");
                        map.put("originMessage", "");
                        map.put("originCode", "");
                        map.put("subject", itemName);
                        map.put("order_sign", orderSign);
                        map.put("product_id", productId);
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                    }
                    finishWithCancel();
                }
                ProgressDialogUtils.dismissProgressDialog();
            }

            @Override
            public void onFailed(Bundle data) {
                ProgressDialogUtils.dismissProgressDialog();
                try {
                    // Reads the error code and message the request listener passed back; any
                    // failure while reading or reporting is logged, and the payment still ends.
                    int error_code = data.getInt("e_code");
                    String error_msg = data.getString("message");
                    if (null != collectApi) {
                        collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, error_code, orderSign, "doGetStartCaptcha_failed", "", error_msg, error_code + "", productId);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("result", "1");
                        map.put("code", error_code + "");
                        map.put("message", error_msg);
                        map.put("total_fee", totalFee);
                        map.put("username", username);
                        map.put("recharge_order_no", "");
                        map.put("role", role);
                        map.put("game_money", gameMoney);
                        map.put("out_trade_no", outTradeNo);
                        map.put("recharge_order_no", rechargeOrderNo);
                        map.put("payMethod", "");
                        map.put("originMessage", "");
                        map.put("originCode", "");
                        map.put("subject", itemName);
                        map.put("order_sign", orderSign);
                        map.put("product_id", productId);
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                    }
                } catch (Throwable t) {
                    LogUtils.printThrowableStackTrace(t, true);
                }
                finishWithCancel();
            }
        });
    }

    /**
     * Stores the generic error 2001 with its message and finishes.
     */
    private void finishWithCancel() {
        String json = "{result:-1,error_code:2001,error_msg:" + ErrorCodes.getMessage(2001) + "}";
        ActivityBridge.results.put(callingPid, json);
        finishPayment();
    }

    /**
     * 微信接口返回
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * Handles the WeChat result sent with ACTION_WEI_PAY_RESULT; broadcasts without extras are
         * ignored. The result stays -10 if "wei_pay_result" is missing or is not an Integer, since
         * the failed cast or unboxing is caught, and -10 falls into the default branch.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Set before the result is read, so onRestart does not reload the page once any
                // answer has arrived.
                wxResultReceived = true;
                int result = -10;
                String json = "";
                try {
                    result = (Integer) bundle.get("wei_pay_result");
                    json = (String) bundle.get("wei_pay_result_message");
                } catch (Throwable t) {

                }
                // 0 is success. -2, the WeChat SDK's user-cancel code, and any unlisted value are
                // final 1001 failures. -1 and -3 are reported and then checked on the server as
                // type 1, because the payment may still have gone through.
                switch (result) {
                    case 0:
                        onWeiPaySuccess();
                        break;
                    case -3:
                        if (null != collectApi) {
                            collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 1001, orderSign, "", "", json, result + "", productId);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("result", "1");
                            map.put("code", "1001");
                            map.put("message", "");
                            map.put("total_fee", totalFee);
                            map.put("username", username);
                            map.put("recharge_order_no", rechargeOrderNo);
                            map.put("role", role);
                            map.put("game_money", gameMoney);
                            map.put("out_trade_no", outTradeNo);
                            map.put("payMethod", "");
                            map.put("originMessage", json);
                            map.put("originCode", result + "");
                            map.put("subject", itemName);
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                        }
                        webType = 1;
                        queryPayResult(webType);
                        break;
                    case -2:
                        onWeiPayFailure("", 1001, result + "", json);
                        break;
                    case -1:
                        if (null != collectApi) {
                            collectApi.reportPay(1, totalFee, username, role, gameMoney, rechargeOrderNo, outTradeNo, itemName, 1001, orderSign, "", "", json, result + "", productId);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("result", "1");
                            map.put("code", "1001");
                            map.put("message", "");
                            map.put("total_fee", totalFee);
                            map.put("username", username);
                            map.put("out_trade_no", outTradeNo);
                            map.put("subject", itemName);
                            map.put("recharge_order_no", rechargeOrderNo);
                            map.put("subject", itemName);
                            map.put("product_id", productId);
                            map.put("role", role);
                            map.put("game_money", gameMoney);
                            map.put("originMessage", json);
                            map.put("code", "9999");
                            map.put("originCode", result + "");
                            map.put("order_sign", orderSign);
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", map);
                        }

                        webType = 1;
                        queryPayResult(webType);
                        break;
                    default:
                        onWeiPayFailure("", 1001, result + "", json);
                        break;
                }
            }
        }

    }

}
