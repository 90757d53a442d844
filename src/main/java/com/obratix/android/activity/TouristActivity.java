/*
 * Drives a guest-account dialog built from one layout of stacked panels: guest summary, upgrade
 * form, image captcha, guest pay prompt, real-name form and success view, minor-protection notice
 * and guest-limit notice. Methods show and hide these panels according to the "intent" extra and
 * the integer flowState. onCreate copies launch extras into static SdkConfig fields and payment
 * fields, then routes to the guest summary, the guest pay prompt, the real-name web page or the
 * limit notice. An upgrade passes through the send-code button, the presenter callbacks doPHoneGet
 * and doCaptcha, bindTourist, doTouristBind, checkRealNameThenProceed and finally
 * proceedAfterLogin, which binds through ActivityBridge, continues payment or posts a JSON result.
 * Results go into ActivityBridge.results under callingPid and the matching lock in pidLocks is
 * notified; resultPending tells onDestroy whether a cancel result is still owed.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.ErrorCodes;
import com.obratix.android.AccountRequests;
import com.obratix.android.AuthStorage;
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.helper.PayHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserStore;
import com.obratix.android.presenter.CaptchaMModel;
import com.obratix.android.presenter.PhoneGetMModel;
import com.obratix.android.presenter.CaptchaPresenter;
import com.obratix.android.presenter.CaptchaView;
import com.obratix.android.presenter.PhoneGetPresenter;
import com.obratix.android.presenter.PhoneGetView;
import com.obratix.android.presenter.TouristBindPresenter;
import com.obratix.android.presenter.TouristBindView;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.AreaSelectPopup;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.widget.CheckBoxAgreeLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for three presenters, which call back into doCaptcha, doPHoneGet and
 * doTouristBind. Where a callback needs panel work, it posts a Message to uiHandler instead of
 * touching views directly.
 */
public class TouristActivity extends BaseActivity implements CaptchaView, PhoneGetView, TouristBindView {

    /**
     * flowState values. STATE_INIT is set by showLoginPanel. STATE_VERIFIED is set when the
     * upgrade form opens from the guest summary. STATE_BOUND is set by the guest pay prompt.
     * STATE_LIMIT_LOGIN and STATE_LIMIT_SWITCH are set when the upgrade form opens from the limit
     * notice.
     */
    private final int STATE_INIT = 0;
    private final int STATE_VERIFIED = 1;
    private final int STATE_BOUND = 2;
    private final int STATE_LIMIT_PAY = 3;
    private final int STATE_ANTI = 4;
    /**
     * MSG_SHOW_ERROR, MSG_SHOW_CAPTCHA and MSG_SEND_SMS are Message.what codes for uiHandler, not
     * flowState values, even though they sit among the state constants.
     */
    private final int MSG_SHOW_ERROR = 12;
    private final int STATE_LIMIT_LOGIN = 13;
    private final int STATE_LIMIT_SWITCH = 14;
    private final int MSG_SHOW_CAPTCHA = 1001;
    private final int MSG_SEND_SMS = 1002;
    /**
     * The captcha states record which form led to the captcha so that showUpgradePanel and
     * onBackPressed can return to it. 101 means it came from the upgrade form opened by the guest
     * summary, 103 from the form reached through the guest pay prompt (state 102), and 104 from
     * the limit flows.
     */
    private final int STATE_CAPTCHA_PAY = 101;
    private final int STATE_CAPTCHA_LOGIN = 102;
    private final int STATE_CAPTCHA_LIMIT = 103;
    private final int STATE_CAPTCHA_BIND = 104;
    /**
     * Only ever reset to 0 here, by showLoginPanel; proceedAfterLogin and onBackPressed branch on
     * the values 3 and 4.
     */
    private int realNameStatus;
    /**
     * Starts at 0 (STATE_INIT) by field default. The authpay and limit-notice paths set it to -1,
     * which matches none of the constants, so those paths fall through to the intent-based
     * branches.
     */
    private int flowState;
    /**
     * The activity itself, held in a field so anonymous listeners and callback classes can pass it
     * to toasts, stores and dialogs.
     */
    Context context = this;
    /**
     * Launch extras; onNewIntent may replace them in the limit case. Many branches call
     * getString("intent").equals, so the activity relies on the launching intent carrying that
     * key.
     */
    private Bundle extras;
    /**
     * Key under which this screen's result and wake-up lock live in ActivityBridge; taken from the
     * CallingPid extra.
     */
    private int callingPid;
    /**
     * Reporting client. Several callbacks rebuild it from the static SdkConfig fields with an
     * empty uid, so later reports replace the instance built in onCreate.
     */
    private CollectApi apiClient;
    private TouristUserParceable touristUser;
    private RelativeLayout dropdownLayout;
    private TextView accountNameView;
    private EditText usernameEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBoxAgreeLayout agreementLayout;
    private Button confirmButton;
    private Button sendCodeButton;
    private ImageButton clearUsernameButton;
    private ImageButton clearPhoneButton;
    private ImageView captchaImage;
    private EditText captchaEdit;
    private Button captchaConfirmButton;
    private TextView touristNameView;
    private Button touristConfirmButton;
    /**
     * Created with the send-code button the first time showUpgradePanel runs, started when
     * doPHoneGet reports a sent code, and cancelled in onDestroy.
     */
    private InputUtils.SmsCodeCountDown countdownTimer;
    boolean backPressedFlag = false;
    /**
     * Filled from the PayRequest extra in onCreate and used only to build the payment-cancel
     * reports. Without a request, the defaults are reported as they are: "0" for totalFee and
     * gameMoney, empty strings for the other text fields, and null for outTradeNo, orderSign,
     * notifyUrl and productId.
     */
    private PayRequest payRequest;
    private String outTradeNo;
    private String totalFee = "0";
    private String payUsername = "";
    private String payRole = "";
    private String gameMoney = "0";
    private String paySubject = "";
    private String sdkVersion = "";
    private String orderSign;
    private String notifyUrl;
    private String productId;
    /**
     * Source of the stored guest; handleTouristLimit, onBackPressed and the success builders
     * reread it rather than trusting touristUser.
     */
    private TouristUserStore userStore;
    /**
     * Area-code chooser anchored on accountNameView; later code reads the selected entry through
     * CountryCodes.currentIndex.
     */
    private AreaSelectPopup accountDropdown;
    /**
     * Bound to the main looper so presenter callbacks can hand panel changes to the UI thread;
     * onDestroy drops queued messages so none run after the activity is gone.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_SHOW_ERROR:
                    // m.obj carries the tip text and arg1 equals 1 only for codes 500037 and
                    // 500038, which selects the parent tip line.
                    showAntiIndulgence((String) m.obj, m.arg1);
                    break;
                case MSG_SHOW_CAPTCHA:
                    showCaptchaPanel((CaptchModel) m.obj);
                    break;
                case MSG_SEND_SMS:
                    // Sent after a code has been sent successfully, so the upgrade form is shown
                    // again on the main thread with the phone and password fields cleared.
                    showUpgradePanel();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays true until some path delivers a result or deliberately skips one. If it is still true
     * when onDestroy runs, and the stored-limit branch there does not apply, a 6001 cancel result
     * is posted so the waiting caller is released.
     */
    private boolean resultPending = true;
    /**
     * Set once onCreate routes into the tourist, touristpay or authpay flow; onNewIntent then
     * ignores later limit intents.
     */
    private boolean flowStarted = false;
    /**
     * Mirrors static flags in PaymentActivity and CaptchaWebActivity. While either is set, an
     * incoming touristLimit intent closes this screen instead of taking it over.
     */
    private boolean captchaInProgress = false;
    private View dialogPanel;
    private View upgradePanel;
    private View loginPanel;
    private View smsPanel;
    private View loadingMask;
    private View captchaPanel;
    private View touristPanel;
    private TextView nicknameView;
    private TextView logoutView;
    private TextView backView;
    private ImageButton cancelButton;
    private ImageButton closeButton;
    private TextView titleView;
    private Button upgradeButton;
    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * smsPresenter holds the CaptchaPresenter, used for startCaptcha, and captchaPresenter holds
     * the PhoneGetPresenter, used for requestPhoneCode; go by the types, not the names.
     */
    CaptchaPresenter smsPresenter;
    PhoneGetPresenter captchaPresenter;
    TouristBindPresenter bindPresenter;

    private View contentPanel;
    private View antiIndulgencePanel;
    private View touristLimitPanel;

    private Button antiSubmitButton;

    private TextView antiFirstText;
    private TextView antiSecondText;

    private TextView limitNameView;
    private TextView limitContentView;
    private TextView limitCloseView;

    private Button limitBindButton;

    private String inputUsername;
    private String inputPassword;

    private boolean touristAllowed = false;

    /**
     * Set when the bind button on the limit notice is pressed; onCreate and onNewIntent skip
     * re-showing the notice once it is set.
     */
    private boolean limitBindClicked = false;
    /**
     * The uid sent with the real-name request, taken from the stored user in authpay and from
     * touristUser otherwise.
     */
    String userIdText;

    private ImageView logoView;
    private ImageView logoNewView;
    /**
     * Only used as FLOW_INITIAL + 101 in doTouristBind, which is 102, the same value as
     * STATE_CAPTCHA_LOGIN.
     */
    private final int FLOW_INITIAL = 1;
    /**
     * Token handed back by doPHoneGet after a code is sent; bindTourist sends it along with the
     * form data, so the code must be requested before confirming.
     */
    String smsToken = "";
    /**
     * Verification step saved by proceedVerify so that a result for request code 3002 can replay
     * it; the value -1 falls into the default case of handleVerifyResult and does nothing.
     */
    private int pendingVerifyCode = -1;
    /**
     * String form of PayRequest.uid when a request was passed, empty otherwise; the agreement
     * version is saved under it.
     */
    String uidString = "";
    /**
     * The "from" extra of a limit launch; doTouristBind chooses between proceedVerify(2) and the
     * real-name check by comparing it with "login".
     */
    String fromAction = "";

    /**
     * Called from onDestroy so presenters drop their reference to this view; each one is checked
     * because onCreate may finish before creating them.
     */
    private void cancelPresenters() {
        if (null != smsPresenter) smsPresenter.release();
        if (null != captchaPresenter) captchaPresenter.release();
        if (null != bindPresenter) bindPresenter.release();
    }

    /**
     * Binds every view, wires the real-name form and the title buttons, copies launch extras into
     * SdkConfig and the payment fields, then routes on the "intent" extra. touristLimit shows the
     * limit notice, tourist shows the guest summary, touristpay shows the guest pay prompt, and
     * authpay opens the real-name web page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK singleton the screen closes before binding anything. onDestroy still
        // runs afterwards and, with resultPending still true, posts the cancel result.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutIds.tourist);
        loadingMask = findViewById(ResourceIds.IdRes.loadingMask);
        userStore = new TouristUserStore(this.context);
        dialogPanel = findViewById(ResourceIds.IdRes.dialogPanel);
        upgradePanel = findViewById(ResourceIds.IdRes.upgradePanel);
        loginPanel = findViewById(ResourceIds.IdRes.loginPanel);
        smsPanel = findViewById(ResourceIds.IdRes.smsPanel);
        captchaPanel = findViewById(ResourceIds.IdRes.captchaPanel);
        touristPanel = findViewById(ResourceIds.IdRes.touristPanel);
        contentPanel = findViewById(ResourceIds.IdRes.contentPanel);
        antiIndulgencePanel = findViewById(ResourceUtils.getResourceId(context, "obratix_antiIndulgenceLayout"));
        touristLimitPanel = findViewById(ResourceUtils.getResourceId(context, "obratix_touristLimitLayout"));
        antiSubmitButton = (Button) findViewById(ResourceUtils.getResourceId(this.context, "bagamesdk_anti_submit"));
        antiFirstText = (TextView) findViewById(ResourceUtils.getResourceId(this.context, "obratix_anti_firsttext"));
        antiSecondText = (TextView) findViewById(ResourceUtils.getResourceId(this.context, "obratix_anti_secondtext"));
        limitNameView = (TextView) findViewById(ResourceUtils.getResourceId(this.context, "obratix_tourist_limit_name"));
        limitContentView = (TextView) findViewById(ResourceUtils.getResourceId(this.context, "obratix_tourist_limit_content"));
        limitBindButton = (Button) findViewById(ResourceUtils.getResourceId(this.context, "bagamesdk_tourist_limit_bind"));
        limitCloseView = (TextView) findViewById(ResourceUtils.getResourceId(this.context, "bagamesdk_tourist_limit_close"));
        logoView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "obratix_title_logo"));
        logoNewView = (ImageView) findViewById(ResourceUtils.getResourceId(context, "obratix_title_logo_new"));
        // The old logo is the default; showTouristPanel is the one place that swaps in the new
        // logo, and the other panel methods swap back.
        logoView.setVisibility(View.VISIBLE);
        logoNewView.setVisibility(View.GONE);
        cancelButton = (ImageButton) findViewById(ResourceIds.IdRes.cancelButton);
        closeButton = (ImageButton) findViewById(ResourceIds.IdRes.closeButton);
        titleView = (TextView) findViewById(ResourceIds.IdRes.titleView);
        cancelButton.setVisibility(View.GONE);
        dialogPanel.setVisibility(View.GONE);
        touristAllowed = SdkConfig.getInstance().isTouristRegister();
        Intent data = getIntent();
        extras = data.getExtras();
        realNamePanel = findViewById(ResourceIds.IdRes.realNamePanel);
        successPanel = findViewById(ResourceIds.IdRes.successPanel);
        realNameEdit = (EditText) findViewById(ResourceIds.IdRes.realNameEdit);
        idCardEdit = (EditText) findViewById(ResourceIds.IdRes.idCardEdit);
        realNameSubmitButton = (Button) findViewById(ResourceIds.IdRes.realNameSubmitButton);
        clearNameButton = (ImageButton) findViewById(ResourceIds.IdRes.clearNameButton);
        clearIdButton = (ImageButton) findViewById(ResourceIds.IdRes.clearIdButton);
        realNameSkipButton = (Button) findViewById(ResourceIds.IdRes.realNameSkipButton);
        topTipView = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_id_top_tip"));
        // Concatenating "" turns the config value into a String before display, so a null value
        // shows as the text null.
        topTipView.setText(SdkConfig.getInstance().getAuthContent() + "");
        // Each input gets three helpers that keep its clear button in step with text, touch and
        // focus; the click listeners below only empty the field.
        realNameEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(clearNameButton));
        realNameEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(realNameEdit, clearNameButton));
        realNameEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(clearNameButton));

        idCardEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(clearIdButton));
        idCardEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(idCardEdit, clearIdButton));
        idCardEdit
                .setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(clearIdButton));
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                realNameEdit.setText("");
            }
        });
        clearIdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                idCardEdit.setText("");
            }
        });
        // The first submission passes no captcha model. If the server then demands a captcha,
        // startFastVerify opens the challenge, and a result with request code 5560 calls
        // submitRealNameVerify again with the model.
        realNameSubmitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (InputUtils.validateRealName(context, realNameEdit, idCardEdit)) {
                    submitRealNameVerify(null);
                }
            }
        });
        // Skipping defers to proceedAfterLogin, which picks its action from flowState,
        // realNameStatus and the intent, in that order.
        realNameSkipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                proceedAfterLogin();
            }
        });
        // In authpay the close button reports a 6001 payment cancel and posts the cancel result.
        // Everywhere else it behaves like the back key, so the back rules decide whether anything
        // closes.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (extras.getString("intent").equals("authpay")) {
                    apiClient.reportPay(1, totalFee, payUsername, payRole, gameMoney,
                            "", outTradeNo, paySubject, 6001, orderSign, "支付实名认证取消", "", "",
                            "", productId);
                    sendCancelResult();
                } else {
                    onBackPressed();
                }
            }
        });
        // Unlike the close button, cancel goes straight to sendCancelResult outside authpay. That
        // call posts only in state 102, in STATE_BOUND or in authpay, so elsewhere the press has
        // no effect.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (extras.getString("intent").equals("authpay")) {
                    apiClient.reportPay(1, totalFee, payUsername, payRole, gameMoney,
                            "", outTradeNo, paySubject, 6001, orderSign, "支付实名认证取消", "", "",
                            "", productId);

                    // The custom event repeats the pay report as a flat map of strings; originCode
                    // -9999 and an empty recharge order number mark a cancel that never reached a
                    // payment.
                    Map<String, String> stats = new HashMap<String, String>();
                    stats.put("result", "1");
                    stats.put("code", "6001");
                    stats.put("message", "支付实名认证取消");
                    stats.put("total_fee", totalFee);
                    stats.put("username", payUsername);
                    stats.put("recharge_order_no", "");
                    stats.put("role", payRole);
                    stats.put("game_money", gameMoney);
                    stats.put("out_trade_no", outTradeNo);
                    stats.put("payMethod", "");
                    stats.put("originMessage", "");
                    stats.put("originCode", "-9999");
                    stats.put("subject", paySubject);
                    stats.put("product_id", productId);
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                            "", "pay", "", "1",
                            stats);
                    sendCancelResult();
                } else {
                    sendCancelResult();
                }
            }
        });

        dropdownLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.dropdownLayout);
        accountNameView = (TextView) findViewById(ResourceIds.IdRes.accountNameView);

        // The label starts at the first country entry; the popup changes what later code reads
        // through CountryCodes.currentIndex.
        accountNameView.setText(CountryCodes.countryList.get(0).getName());

        accountDropdown = new AreaSelectPopup(context, accountNameView, dialogPanel, loadingMask, dialogPanel);

        dropdownLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                accountDropdown.show();
            }
        });

        smsPresenter = new CaptchaPresenter(this);
        captchaPresenter = new PhoneGetPresenter(this);
        bindPresenter = new TouristBindPresenter(this);

        if (extras != null) {
            try {
                // Each non-empty extra overrides the matching static SdkConfig field, while empty
                // or absent extras keep the earlier value; the CollectApi instances rebuilt in
                // callbacks read these statics.
                com.obratix.android.model.SdkConfig.appId = !TextUtils.isEmpty(extras.getString("appId")) ? extras.getString("appId") : com.obratix.android.model.SdkConfig.appId;
                com.obratix.android.model.SdkConfig.channel = !TextUtils.isEmpty(extras.getString("channel")) ? extras.getString("channel") : com.obratix.android.model.SdkConfig.channel;
                com.obratix.android.model.SdkConfig.serverId = !TextUtils.isEmpty(extras.getString("serverId")) ? extras.getString("serverId") : com.obratix.android.model.SdkConfig.serverId;
                com.obratix.android.model.SdkConfig.merchantId = !TextUtils.isEmpty(extras.getString("merchantId")) ? extras.getString("merchantId") : com.obratix.android.model.SdkConfig.merchantId;
                com.obratix.android.model.SdkConfig.key = !TextUtils.isEmpty(extras.getString("key")) ? extras.getString("key") : com.obratix.android.model.SdkConfig.key;
                com.obratix.android.model.SdkConfig.appKey = !TextUtils.isEmpty(extras.getString("appKey")) ? extras.getString("appKey") : com.obratix.android.model.SdkConfig.appKey;
                // Bundle.getInt returns 0 for an absent key, so a launch without CallingPid stores
                // results under 0.
                callingPid = Integer.valueOf(extras.getInt("CallingPid"));
                String serverID = extras.getString("serverId");
                String merchantID = extras.getString("merchantId");
                String game = extras.getString("appId");
                String channel = extras.getString("channel");
                // The literals "3" and "1" are passed in the platform and device-type positions;
                // the CollectApi instances rebuilt in callbacks pass the same pair.
                String platform = "3";
                String deviceType = "1";

                // The pay request is optional; without it uidString stays empty and the payment
                // fields keep their defaults.
                payRequest = (PayRequest) extras.getParcelable("request");
                if (null != payRequest) {
                    sdkVersion = payRequest.version;
                    outTradeNo = payRequest.out_trade_no;
                    uidString = String.valueOf(payRequest.uid);
                    totalFee = String.valueOf(payRequest.money);
                    payUsername = payRequest.username;
                    payRole = payRequest.role;
                    gameMoney = String.valueOf(payRequest.game_money);
                    paySubject = payRequest.item_name;
                    orderSign = payRequest.order_sign;
                    notifyUrl = payRequest.notify_url;
                    productId = payRequest.product_id;
                }
                // Everything in this block sits inside one catch-all, so a failure is logged and
                // the routing below still runs.
                apiClient = new CollectApi(this.context, serverID, merchantID, game, uidString, deviceType, sdkVersion, channel, platform);
            } catch (Exception ex) {
                LogUtils.printExceptionStackTrace(ex);
            }
            try {
                // Read inside a catch-all, so a failure there leaves the flag false.
                captchaInProgress = PaymentActivity.isPayCaptcha || CaptchaWebActivity.isUpgradeCaptcha;
            } catch (Throwable ignore) {

            }
            // finish does not end onCreate, so the routing below still runs for this intent after
            // the close is requested.
            if (captchaInProgress && data.getStringExtra("intent").equals("touristLimit")) {
                resultPending = false;
                finish();
            }

            // The limit route passes the display text (dc_view), the action code, the origin and
            // optional guest credentials to handleTouristLimit, which decides whether to show the
            // notice at all.
            if (extras.getString("intent").equals("touristLimit") && !limitBindClicked) {
                String action = extras.getString("dc_action");
                String view = extras.getString("dc_view");
                String from = extras.getString("from");
                fromAction = from;
                String accession_token = extras.getString("access_token");
                String uid = extras.getString("uid");
                String uname = extras.getString("uname");
                handleTouristLimit(view, action, from, accession_token, uid, uname);
            } else {
                if (extras.getString("intent").equals("tourist")) {
                    logoutView = (TextView) findViewById(ResourceIds.IdRes.logoutView);
                    nicknameView = (TextView) findViewById(ResourceIds.IdRes.nicknameView);
                    backView = (TextView) findViewById(ResourceIds.IdRes.backView);
                    upgradeButton = (Button) findViewById(ResourceIds.IdRes.upgradeButton);

                    // The summary needs a stored guest to show a name; with none the name view
                    // keeps its layout text.
                    touristUser = userStore.getTourist();
                    if (touristUser != null) {

                        String name = "";
                        if (!TextUtils.isEmpty(touristUser.nickname)) {

                            name = touristUser.nickname;
                        } else {
                            name = name + touristUser.uid_long;
                        }
                        nicknameView.setText(name);
                    }
                    // Logging out hands the same pid to a fresh login screen through
                    // ActivityBridge. No result is posted here, because that screen answers the
                    // caller.
                    logoutView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            resultPending = false;
                            LoginManager.sessionManager.loginout(context);
                            new ActivityBridge((Activity) context).login(callingPid);
                            finish();
                        }
                    });
                    backView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                    upgradeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            showUpgradePanel();
                        }
                    });
                    flowStarted = true;
                    showLoginPanel();
                } else {
                    if (extras.getString("intent").equals("touristpay")) {
                        flowStarted = true;
                        showTouristPanel();
                    } else if (extras.getString("intent").equals("authpay")) {
                        flowStarted = true;
                        flowState = -1;

                        UserStore userStore = new UserStore(context);
                        UserParcelable userParcelable = userStore.getUser();
                        if (null != userParcelable) {
                            RealNameWebActivity.goWebActivity(this, getIntent().getExtras(), 11002,
                                    "type_login_tourist", userParcelable.uid_long + "",
                                    userParcelable.access_token);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the minor-protection notice over the content panel and hides both close and cancel.
     * The notice's one button exits the game, and onBackPressed ignores the back key while the
     * notice is visible. Text is rendered as HTML.
     */
    private void showAntiIndulgence(String msg, int code) {
        antiIndulgencePanel.setVisibility(View.VISIBLE);
        dialogPanel.setVisibility(View.VISIBLE);

        // Throughout, inAnimation holds the exit animation and goes on the panel leaving, while
        // outAnimation holds the enter animation and goes on the panel arriving.
        inAnimation = AnimationUtils.loadAnimation(this,
                ResourceIds.Anim.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this,
                ResourceIds.Anim.forwardEnter);

        antiIndulgencePanel.setAnimation(this.outAnimation);
        contentPanel.setAnimation(this.inAnimation);

        this.inAnimation.start();
        this.outAnimation.start();

        cancelButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.GONE);
        contentPanel.setVisibility(View.GONE);
        titleView.setText("提示");
        logoView.setVisibility(View.VISIBLE);
        logoNewView.setVisibility(View.GONE);
        antiFirstText.setText(Html.fromHtml(msg));
        // Code 1 is what showErrorMessage sets for 500037 and 500038; those show the parent tip,
        // and every other code shows the common tip.
        if (code == 1) {
            antiSecondText.setText(Html.fromHtml(SdkConfig.getInstance().getMinorParentTip()));
        } else {
            antiSecondText.setText(Html.fromHtml(SdkConfig.getInstance().getMinorCommonTip()));
        }
        antiSubmitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resultPending = false;
                exitGame();
            }
        });
    }

    /**
     * Final step after a bind or a real-name check; the first matching branch wins. STATE_VERIFIED
     * hands the new credentials to ActivityBridge. State 102 logs in and continues payment.
     * STATE_ANTI, or realNameStatus 3 at STATE_INIT, posts the guest as a success. authpay
     * continues payment. touristLimit binds or logs in, depending on "from".
     */
    private void proceedAfterLogin() {
        if (flowState == STATE_VERIFIED) {
            resultPending = false;

            // Binding is delegated to ActivityBridge with the typed username and password for the
            // same pid, so this screen finishes without posting a result.
            new ActivityBridge((Activity) context).bindTourist(callingPid, inputUsername, inputPassword);
            finish();
        } else if (flowState == STATE_CAPTCHA_LOGIN) {
            AccountRequests.login(inputUsername, inputPassword,
                    "", "", null, new SimpleTaskCallBackListener(this.context) {

                        @Override
                        public void onSuccess(Bundle resultBundle) {
                            // Without an auth object the callback returns quietly, leaving the
                            // screen open with no result posted.
                            ObraTixAuth auth = (ObraTixAuth) resultBundle.getParcelable("auth");

                            if (auth == null)
                                return;
                            // Credentials are stored twice, once as auth data and once as a user
                            // record built from the typed username and password, before payment
                            // resumes with the original extras.
                            AuthStorage.saveAuth(auth, inputUsername, inputPassword);
                            UserParcelable userParceble = new UserParcelable();
                            userParceble.username = inputUsername;
                            userParceble.password = inputPassword;
                            AuthStorage.saveUserAuth(userParceble, auth);
                            resultPending = false;
                            PayHelper.continuePay(TouristActivity.this, extras);
                            finish();
                        }

                        @Override
                        public void onFailed(Bundle resultBundle) {
                            int code = resultBundle.getInt("e_code", -1);
                            String message = resultBundle.getString("message");

                            // On failure, flowState is still 102 here, so sendCancelResult does
                            // post the 6001 cancel.
                            ToastUtils.show(context, "登录已失效，请退出游戏重新登录");
                            apiClient = new CollectApi(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                                    com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
                            apiClient.reportLogin(1, inputUsername, code, message);
                            Map<String, String> stats = new HashMap<String, String>();
                            stats.put("code", code + "");
                            stats.put("result", "1");
                            stats.put("account", payUsername);
                            stats.put("message", message);
                            stats.put("actionname", "login");
                            stats.put("postion", "doAuth2Next");
                            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                                    "TouristActivity", "login", "", "1",
                                    stats);
                            sendCancelResult();
                        }
                    });
        } else if (flowState == STATE_ANTI) {
            // Builds the same payload as sendSuccessResult from the stored guest: the name falls
            // back to the uid, and refresh_token carries the access token.
            touristUser = userStore.getTourist();
            JSONObject result = new JSONObject();
            String code = "1";
            String uid = String.valueOf(touristUser.uid_long);
            String accessToken = touristUser.access_token;
            String expiredTime = String.valueOf(touristUser.expire_in);
            String refreshToken = touristUser.access_token;
            String nameToShow = touristUser.nickname;
            if (TextUtils.isEmpty(nameToShow)) {
                nameToShow = touristUser.uid_long + "";
            }

            try {
                result.put("result", code);
                result.put("uid", uid);
                result.put("username", nameToShow);
                result.put("nickname", nameToShow);
                result.put("access_token", accessToken);
                result.put("expire_times", expiredTime);
                result.put("refresh_token", refreshToken);
            } catch (JSONException ex) {
                LogUtils.printExceptionStackTrace(ex);
            }
            finishWithResult(result);
        } else if (realNameStatus == 3 && flowState == STATE_INIT) {
            touristUser = userStore.getTourist();
            JSONObject result = new JSONObject();
            String code = "1";
            String uid = String.valueOf(touristUser.uid_long);
            String accessToken = touristUser.access_token;
            String expiredTime = String.valueOf(touristUser.expire_in);
            String refreshToken = touristUser.access_token;
            String nameToShow = touristUser.nickname;
            if (TextUtils.isEmpty(nameToShow)) {
                nameToShow = touristUser.uid_long + "";
            }

            try {
                result.put("result", code);
                result.put("uid", uid);
                result.put("username", nameToShow);
                result.put("nickname", nameToShow);
                result.put("access_token", accessToken);
                result.put("expire_times", expiredTime);
                result.put("refresh_token", refreshToken);
            } catch (JSONException ex) {
                LogUtils.printExceptionStackTrace(ex);
            }
            finishWithResult(result);
        } else if (extras.getString("intent").equals("authpay")) {
            resultPending = false;

            PayHelper.continuePay(this, extras);
            finish();
        } else if (extras.getString("intent").equals("touristLimit")) {
            // A limit shown during login binds through ActivityBridge like the guest-summary path.
            // Otherwise the new account is logged in directly, and both outcomes close without
            // posting a result.
            if (TextUtils.equals("login", extras.getString("from"))) {
                resultPending = false;
                new ActivityBridge((Activity) context).bindTourist(callingPid, inputUsername, inputPassword);
                finish();

            } else {
                AccountRequests.login(inputUsername, inputPassword,
                        "", "", null, new SimpleTaskCallBackListener(this.context) {

                            @Override
                            public void onSuccess(Bundle resultBundle) {
                                ObraTixAuth auth = (ObraTixAuth) resultBundle.getParcelable("auth");

                                if (auth == null)
                                    return;
                                AuthStorage.saveAuth(auth, inputUsername, inputPassword);
                                UserParcelable userParceble = new UserParcelable();
                                userParceble.username = inputUsername;
                                userParceble.password = inputPassword;
                                AuthStorage.saveUserAuth(userParceble, auth);
                                resultPending = false;
                                ToastUtils.show(context, "升级成功");

                                finish();
                            }

                            @Override
                            public void onFailed(Bundle resultBundle) {
                                int code = resultBundle.getInt("e_code", -1);
                                String message = resultBundle.getString("message");

                                ToastUtils.show(context, "登录已失效，请退出游戏重新登录");
                                apiClient = new CollectApi(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                                        com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
                                apiClient.reportLogin(1, inputUsername, code, message);
                                Map<String, String> stats = new HashMap<String, String>();
                                // Unlike the pay-flow failure above, this event reports code and
                                // result as "0" and uses the typed username as the account.
                                stats.put("code", "0");
                                stats.put("result", "0");
                                stats.put("account", inputUsername);
                                stats.put("message", message);
                                stats.put("actionname", "login");
                                stats.put("postion", "touristLimit");
                                BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                                        "TouristActivity", "login", "", "1",
                                        stats);
                                resultPending = false;
                                finish();
                            }
                        });
            }
        }
    }

    /**
     * Picks a built-in tip for the four minor-protection codes, prefers a configured tip from
     * minorGuardianTips when one is found, and posts the notice through uiHandler. For example,
     * 500034 with message "2 hours" uses the configured tip or minorOverLimitTip and replaces %1%
     * with "2 hours".
     */
    private void showErrorMessage(int code, String message) {
        String defaultTip = "";
        switch (code) {
            case 500034:
                defaultTip = SdkConfig.minorOverLimitTip;
                break;
            case 500035:
                defaultTip = SdkConfig.minorDailyOverTip;
                break;
            case 500037:
                defaultTip = SdkConfig.minorTimeRangeTip;
                break;
            case 500038:
                defaultTip = SdkConfig.minorDailyLimitTip;
                break;
            default:
                break;
        }
        String tipText = defaultTip;
        try {
            // Any failure of the lookup falls back to the built-in tip, and so does an empty
            // result.
            tipText = SdkConfig.minorGuardianTips.get(code);
        } catch (Throwable ignore) {
            tipText = defaultTip;
        }
        if (TextUtils.isEmpty(tipText)) {
            tipText = defaultTip;
        }
        Message m = new Message();
        m.what = MSG_SHOW_ERROR;
        try {
            // For 500037 and 500038 the message is not substituted; arg1 1 makes
            // showAntiIndulgence pick the parent tip.
            if (code == 500037 || code == 500038) {
                m.obj = tipText;
                m.arg1 = 1;
            } else {
                m.obj = tipText.replace("%1%", message != null ? message : "");
            }
        } catch (Throwable ignore) {
        }
        // Posting instead of calling showAntiIndulgence directly runs the panel change on the main
        // looper, whichever thread called in.
        uiHandler.sendMessage(m);
        // Both values are concatenated with "", so a null message is reported as the text null.
        reportJuvenileResult(code + "", message + "");
    }

    /**
     * Sends the typed name and ID number, with every space removed, for the uid of the stored user
     * (authpay) or of the guest. val carries a solved captcha on the retry that comes through
     * request code 5560.
     */
    private void submitRealNameVerify(CaptchModel val) {

        if (this.extras.getString("intent").equals("authpay")) {
            UserStore userStore = new UserStore(context);
            UserParcelable userParcelable = userStore.getUser();
            if (null != userParcelable) {
                userIdText = String.valueOf(userParcelable.uid_long);
            }
        } else {
            if (null != touristUser) {
                userIdText = String.valueOf(touristUser.uid_long);
            }
        }
        String realName = realNameEdit.getText().toString().replaceAll(" ", "");
        String idcard = idCardEdit.getText().toString().replaceAll(" ", "");
        AccountRequests.verifyRealName(userIdText,
                realName, idcard, val, new SimpleTaskCallBackListener(this.context) {

                    @Override
                    public void onSuccess(Bundle resultBundle) {

                        realNameEdit.setText("");
                        idCardEdit.setText("");

                        // For a payment check the stored user is marked verified in both stores
                        // before proceedAfterLogin, whose authpay branch resumes payment.
                        if (extras.getString("intent").equals("authpay")) {//支付验证实名
                            UserStore us = new UserStore(context);
                            UserParcelable up = us.getUser();
                            up.realname_verified = 1;
                            new UserStore(context).saveUser(up);
                            AuthStorage.updateUser(up);
                            proceedAfterLogin();
                        } else {
                            // For a guest, success only swaps to the success view; nothing is
                            // posted to the caller here.
                            showRealNameSuccess();
                        }
                    }

                    @Override
                    public void onFailed(Bundle resultBundle) {
                        String message = resultBundle.getString("message");
                        int error = resultBundle.getInt("e_code", -1);
                        String limitInfo = "";
                        // The alert text is read inside a catch-all so its absence cannot stop the
                        // error handling; it becomes the %1% text in showErrorMessage.
                        try {
                            limitInfo = resultBundle.getString("limit_alert_message");
                        } catch (Throwable ignore) {
                        }
                        if (error == 500034) {
                            showErrorMessage(error, limitInfo);
                        } else if (error == 500035) {
                            showErrorMessage(error, limitInfo);
                        } else if (error == 500037) {
                            showErrorMessage(error, limitInfo);
                        } else if (error == 500038) {
                            showErrorMessage(error, limitInfo);
                        } else if (error == 200000) {

                            startFastVerify(false, 5560);
                        } else if (error == 200001) {

                            startFastVerify(true, 5560);
                        } else {

                            ToastUtils.show(context, message);
                        }
                    }

                });
    }

    /**
     * Shows a progress dialog, asks AccountRequests for captcha parameters, and on success opens
     * CaptchaWebActivity so its result returns to onActivityResult under requestCode. The dialog
     * is dismissed on every outcome, and each outcome is also reported.
     */
    protected void startFastVerify(final boolean isCaptchaVerify, final int requestCode) {
        ProgressDialogUtils
                .showProgressDialog(this.context, null, "数据发送中，请稍候...", true, false);
        AccountRequests.requestCaptcha(1, new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle resultBundle) {
                if (null != resultBundle) {
                    // The mask is hidden before the web challenge opens; the handlers for request
                    // codes 3002 and 5560 show it again.
                    loadingMask.setVisibility(View.INVISIBLE);
                    CaptchaResult captch = (CaptchaResult) resultBundle.getParcelable("captchResult");
                    CaptchaWebActivity.goWebActivity(TouristActivity.this, captch, isCaptchaVerify,
                            1, requestCode);
                    try {
                        apiClient = new CollectApi(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                                com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
                        apiClient.reportLogin(0, payUsername, 0, "");
                        Map<String, String> stats = new HashMap<String, String>();
                        stats.put("code", "0");
                        stats.put("result", "0");
                        stats.put("account", payUsername);
                        stats.put("message", "");
                        stats.put("actionname", "login");
                        stats.put("position", "fast_verify");
                        BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                                "TouristActivity", "login", "", "1",
                                stats);
                    } catch (Throwable t) {
                        LogUtils.printThrowableStackTrace(t, true);
                    }
                } else {
                    ToastUtils.show(context, "获取安全验证失败，请重试");
                    try {
                        apiClient = new CollectApi(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                                com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
                        apiClient.reportLogin(1, payUsername, -8888, "bundle is null");
                    } catch (Throwable t) {
                        LogUtils.printThrowableStackTrace(t, true);
                    }
                }
                ProgressDialogUtils.dismissProgressDialog();
            }

            @Override
            public void onFailed(Bundle resultBundle) {
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.show(context, "获取安全验证失败，请重试");
                try {
                    // The report sits in a catch-all, so a missing bundle skips the report but not
                    // the toast or the dismissal; getInt yields 0 when e_code is absent.
                    int code = resultBundle.getInt("e_code");
                    String message = resultBundle.getString("message");
                    apiClient = new CollectApi(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                            com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
                    apiClient.reportLogin(1, payUsername, code, message
                            + "----start_captcha");
                } catch (Throwable t) {
                    LogUtils.printThrowableStackTrace(t, true);
                }
            }
        });
    }

    /**
     * Real-name form and its success view; showRealNameSuccess swaps one for the other.
     */
    private View realNamePanel;
    private View successPanel;

    /**
     * Animates from the real-name form to the success view and hides the form; it changes neither
     * flowState nor the caller's result.
     */
    final void showRealNameSuccess() {
        successPanel.setVisibility(View.VISIBLE);

        inAnimation = AnimationUtils.loadAnimation(this,
                ResourceIds.Anim.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this,
                ResourceIds.Anim.forwardEnter);

        realNamePanel.setAnimation(this.inAnimation);
        successPanel.setAnimation(this.outAnimation);

        this.inAnimation.start();
        this.outAnimation.start();

        realNamePanel.setVisibility(View.GONE);
    }

    /**
     * Shows the guest pay prompt with the guest's nickname, or its uid when the nickname is empty,
     * and a button leading to the upgrade form. Views and the listener are bound on the first call
     * only, and a stored guest is expected.
     */
    private void showTouristPanel() {
        if (touristNameView == null) {
            this.touristNameView = (TextView) findViewById(ResourceIds.IdRes.touristNameView);
            this.touristConfirmButton = (Button) findViewById(ResourceIds.IdRes.touristConfirmButton);
            touristUser = userStore.getTourist();
            String name = "";
            if (!TextUtils.isEmpty(touristUser.nickname)) {

                name = touristUser.nickname;
            } else {
                name = touristUser.uid_long + "";
            }
            touristNameView.setText(name);
            this.touristConfirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showUpgradePanel();
                }
            });
        }

        this.touristPanel.setVisibility(View.VISIBLE);
        flowState = STATE_BOUND;
        titleView.setText("");
        logoView.setVisibility(View.GONE);
        logoNewView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        dialogPanel.setVisibility(View.VISIBLE);
        // The dialog is narrowed to 160 dp wide with full height, since -1 is MATCH_PARENT;
        // showUpgradePanel widens it to 260 dp.
        dialogPanel.setLayoutParams(new LinearLayout.LayoutParams(LoginManager.sessionManager.dip2px(this.context, 160.0F), -1));

        captchaPanel.setVisibility(View.GONE);
        smsPanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        upgradePanel.setVisibility(View.GONE);
    }

    /**
     * Real-name form views, bound in onCreate; submitRealNameVerify reads and clears the two
     * edits.
     */
    Button realNameSubmitButton;

    EditText realNameEdit;

    EditText idCardEdit;

    private Button realNameSkipButton;

    private ImageButton clearNameButton;

    private ImageButton clearIdButton;

    private TextView topTipView;

    /**
     * Shows the upgrade form, first binding its views and listeners once, then choosing the
     * transition from flowState. Example: the guest summary (0) goes to the form (1); from the
     * captcha (101), back returns to the form (1); from the guest pay prompt (2), the form is
     * state 102. The tail sets the title, widens the dialog and clears phone and password.
     */
    private void showUpgradePanel() {
        loadingMask.setVisibility(View.VISIBLE);
        this.smsPanel.setVisibility(View.VISIBLE);
        // The null check limits wiring to one time, so repeated visits do not stack listeners or
        // create a second countdown.
        if (this.usernameEdit == null) {
            this.usernameEdit = (EditText) findViewById(ResourceIds.IdRes.usernameEdit);
            this.phoneEdit = (EditText) findViewById(ResourceIds.IdRes.phoneEdit);
            this.passwordEdit = (EditText) findViewById(ResourceIds.IdRes.passwordEdit);

            this.clearUsernameButton = (ImageButton) findViewById(ResourceIds.IdRes.clearUsernameButton);
            this.clearPhoneButton = (ImageButton) findViewById(ResourceIds.IdRes.clearPhoneButton);

            this.agreementLayout = (CheckBoxAgreeLayout) findViewById(ResourceIds.IdRes.agreementLayout);
            this.confirmButton = (Button) findViewById(ResourceIds.IdRes.confirmButton);
            this.sendCodeButton = (Button) findViewById(ResourceIds.IdRes.sendCodeButton);

            this.usernameEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(
                    usernameEdit, clearUsernameButton));
            this.usernameEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(
                    clearUsernameButton));
            this.usernameEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(
                    clearUsernameButton));
            this.phoneEdit
                    .setOnTouchListener(new InputUtils.TouchVisibilityListener(
                            phoneEdit, clearPhoneButton));
            this.phoneEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(
                    clearPhoneButton));
            this.phoneEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(
                    clearPhoneButton));
            // Leaving the password field hides both clear buttons, because their own focus
            // listeners only react to their own field.
            this.passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        clearUsernameButton.setVisibility(View.GONE);
                        clearPhoneButton.setVisibility(View.GONE);
                    }
                }
            });
            clearUsernameButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    usernameEdit.setText("");
                }
            });
            clearPhoneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    phoneEdit.setText("");
                }
            });

            // On a valid form the typed username, the phone field, the current area code, the
            // guest token and the earlier SMS token go to bindPresenter; doTouristBind receives
            // the outcome. inputUsername and inputPassword are kept for the later bind or login.
            this.confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (InputUtils.validateRegistration(context,
                            usernameEdit, phoneEdit, passwordEdit, agreementLayout.isChecked())) {
                        inputUsername = usernameEdit.getText().toString().trim();
                        String account = String.valueOf(CountryCodes.countryList
                                .get(CountryCodes.currentIndex).getCode());
                        String phone = phoneEdit.getText().toString().trim();
                        String token = touristUser.access_token;
                        inputPassword = passwordEdit.getText().toString().trim();
                        bindPresenter
                                .bindTourist(TouristActivity.this, inputUsername, phone, account,
                                        token, inputPassword, smsToken);
                    }
                }
            });

            this.countdownTimer = new InputUtils.SmsCodeCountDown(this.sendCodeButton);
            this.sendCodeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The code is requested for the number typed in usernameEdit, with no captcha
                    // yet. The button stays unclickable until doPHoneGet's FOUR case enables it
                    // again.
                    if (InputUtils.validatePhone(context, usernameEdit)) {
                        String phone = usernameEdit.getText().toString().trim();
                        String account = String.valueOf(CountryCodes.countryList
                                .get(CountryCodes.currentIndex).getCode());
                        captchaPresenter.requestPhoneCode(TouristActivity.this, phone, "", account,
                                null);
                        sendCodeButton.setClickable(false);
                    }
                }
            });
        }

        // The first visit from the guest summary animates forward and shows only close; returns
        // from the captcha animate backward and restore the state the captcha replaced.
        if (this.flowState == STATE_INIT) {
            this.inAnimation = AnimationUtils.loadAnimation(this,
                    ResourceIds.Anim.forwardExit);
            this.outAnimation = AnimationUtils.loadAnimation(this,
                    ResourceIds.Anim.forwardEnter);

            loginPanel.setAnimation(this.inAnimation);
            smsPanel.setAnimation(this.outAnimation);

            this.inAnimation.start();
            this.outAnimation.start();

            cancelButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            flowState = STATE_VERIFIED;
        } else {
            if (flowState == STATE_CAPTCHA_PAY) {
                this.inAnimation = AnimationUtils.loadAnimation(this,
                        ResourceIds.Anim.backEnter);
                this.outAnimation = AnimationUtils.loadAnimation(this,
                        ResourceIds.Anim.backExit);
                smsPanel.setAnimation(this.inAnimation);
                captchaPanel.setAnimation(this.outAnimation);
                this.inAnimation.start();
                this.outAnimation.start();
                cancelButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                flowState = STATE_VERIFIED;
            } else {
                if (flowState == STATE_CAPTCHA_LIMIT) {
                    this.inAnimation = AnimationUtils.loadAnimation(this,
                            ResourceIds.Anim.backEnter);
                    this.outAnimation = AnimationUtils.loadAnimation(this,
                            ResourceIds.Anim.backExit);
                    smsPanel.setAnimation(this.inAnimation);
                    captchaPanel.setAnimation(this.outAnimation);
                    this.inAnimation.start();
                    this.outAnimation.start();
                    cancelButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    flowState = STATE_CAPTCHA_LOGIN;
                } else {
                    // From the guest pay prompt the form becomes state 102 and shows cancel, so
                    // cancel and back post a 6001 cancel from here on.
                    if (flowState == STATE_BOUND) {
                        this.inAnimation = AnimationUtils.loadAnimation(this,
                                ResourceIds.Anim.backEnter);
                        this.outAnimation = AnimationUtils.loadAnimation(this,
                                ResourceIds.Anim.backExit);
                        smsPanel.setAnimation(this.inAnimation);
                        touristPanel.setAnimation(this.outAnimation);
                        flowState = STATE_CAPTCHA_LOGIN;
                        cancelButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);
                    } else if (extras != null
                            && TextUtils.equals("login", extras.getString("from"))) {
                        touristLimitPanel.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        flowState = STATE_LIMIT_SWITCH;
                        closeButton.setVisibility(View.GONE);
                    } else if (extras != null
                            && extras.getString("intent").equals("touristLimit")
                            && !TextUtils.equals("login", extras.getString("from"))) {
                        touristLimitPanel.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        flowState = STATE_LIMIT_LOGIN;
                        closeButton.setVisibility(View.GONE);
                    } else if (flowState == STATE_LIMIT_SWITCH
                            || flowState == STATE_LIMIT_LOGIN) {
                        touristLimitPanel.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        if (TextUtils.equals("login", extras.getString("from"))) {
                            closeButton.setVisibility(View.GONE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        this.titleView.setText("升级");
        logoView.setVisibility(View.VISIBLE);
        logoNewView.setVisibility(View.GONE);
        this.upgradePanel.setVisibility(View.VISIBLE);
        this.dialogPanel.setVisibility(View.VISIBLE);
        // 260 dp wide at full height; showTouristPanel uses 160 dp for the pay prompt.
        this.dialogPanel.setLayoutParams(new LinearLayout.LayoutParams(LoginManager.sessionManager.dip2px(this.context, 260.0F), -1));

        this.loginPanel.setVisibility(View.GONE);
        this.captchaPanel.setVisibility(View.GONE);
        this.touristPanel.setVisibility(View.GONE);

        // Phone and password are cleared on every showing, while the username and the area-code
        // choice are kept.
        this.phoneEdit.setText("");
        this.passwordEdit.setText("");
    }

    /**
     * Returns to the guest summary, which hides the dialog panel itself; the backward animation
     * runs only when coming back from the upgrade form. realNameStatus and flowState are reset
     * here.
     */
    private void showLoginPanel() {
        this.loginPanel.setVisibility(View.VISIBLE);
        if (this.flowState == STATE_VERIFIED) {
            this.inAnimation = AnimationUtils.loadAnimation(this,
                    ResourceIds.Anim.backEnter);
            this.outAnimation = AnimationUtils.loadAnimation(this,
                    ResourceIds.Anim.backExit);
            loginPanel.setAnimation(this.inAnimation);
            smsPanel.setAnimation(this.outAnimation);
            this.inAnimation.start();
            this.outAnimation.start();
        }

        this.upgradePanel.setVisibility(View.GONE);
        this.dialogPanel.setVisibility(View.GONE);
        this.smsPanel.setVisibility(View.GONE);
        this.captchaPanel.setVisibility(View.GONE);
        this.touristPanel.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        realNameStatus = 0;
        flowState = STATE_INIT;
    }

    /**
     * Binds the captcha views and replaces their listeners on each call, since every call carries
     * a new CaptchModel. It then blanks and loads an image and moves flowState to the captcha
     * state that matches the form it came from.
     */
    private void showCaptchaPanel(final CaptchModel captcha) {
        this.captchaImage = (ImageView) findViewById(ResourceIds.IdRes.captchaImage);
        this.captchaEdit = (EditText) findViewById(ResourceIds.IdRes.captchaEdit);
        this.captchaConfirmButton = (Button) findViewById(ResourceIds.IdRes.captchaConfirmButton);

        this.captchaImage.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View view) {
                String token = "";
                // A null token becomes an empty string before doGetCaptcha, the inherited helper
                // that loads the image into captchaImage.
                if (null != captcha.getCtoken()) {
                    token = captcha.getCtoken();
                }
                doGetCaptcha(captchaImage, token);
            }
        });
        this.captchaConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String code = captchaEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(context, "请输入验证码");
                } else {
                    // The typed answer is upper-cased with the default locale, then sent with the
                    // phone from usernameEdit, the area code and the captcha model to request the
                    // SMS code again.
                    code = code.toUpperCase(Locale.getDefault());
                    String phone = usernameEdit.getText().toString().trim();
                    String account = String.valueOf(CountryCodes.countryList
                            .get(CountryCodes.currentIndex).getCode());
                    captchaPresenter.requestPhoneCode(TouristActivity.this, phone, code, account,
                            captcha);
                }
            }
        });

        this.captchaEdit.setText("");
        this.captchaPanel.setVisibility(View.VISIBLE);
        this.dialogPanel.setVisibility(View.VISIBLE);
        // -1 is the ARGB value 0xFFFFFFFF, opaque white, which blanks the old image before
        // performClick loads a fresh one through the listener above.
        captchaImage.setImageDrawable(new ColorDrawable(-1));
        this.titleView.setText("验证");
        logoView.setVisibility(View.VISIBLE);
        logoNewView.setVisibility(View.GONE);
        this.captchaConfirmButton.setText("确定");
        this.captchaImage.performClick();

        this.inAnimation = AnimationUtils.loadAnimation(this,
                ResourceIds.Anim.forwardExit);
        this.outAnimation = AnimationUtils.loadAnimation(this,
                ResourceIds.Anim.forwardEnter);

        this.captchaPanel.setAnimation(this.outAnimation);
        this.smsPanel.setAnimation(this.inAnimation);

        if (flowState == STATE_VERIFIED) {
            flowState = STATE_CAPTCHA_PAY;
        } else if (flowState == 102) {
            flowState = STATE_CAPTCHA_LIMIT;
        } else if (flowState == STATE_LIMIT_LOGIN || flowState == STATE_LIMIT_SWITCH) {
            flowState = STATE_CAPTCHA_BIND;
        }
        this.inAnimation.start();
        this.outAnimation.start();

        this.upgradePanel.setVisibility(View.GONE);
        this.smsPanel.setVisibility(View.GONE);
        this.touristPanel.setVisibility(View.GONE);

        cancelButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * When the config value is 1, the real-name web page opens under request code 11002. The
     * stored user's token is passed in authpay, and an empty token for a guest. Without a user or
     * guest nothing opens. When the value is not 1, proceedAfterLogin runs at once.
     */
    private void checkRealNameThenProceed() {
        if (SdkConfig.getInstance().getGuestRealnameVerified() == 1) {
            if (this.extras.getString("intent").equals("authpay")) {
                UserStore userStore = new UserStore(context);
                UserParcelable userParcelable = userStore.getUser();
                if (null != userParcelable) {
                    RealNameWebActivity.goWebActivity(this, getIntent().getExtras(), 11002,
                            "type_login_tourist", userParcelable.uid_long + "",
                            userParcelable.access_token);
                }
            } else {
                if (null != touristUser) {
                    RealNameWebActivity.goWebActivity(this, getIntent().getExtras(), 11002,
                            "type_login_tourist", touristUser.uid_long + "", "");
                }
            }
        } else {
            proceedAfterLogin();
        }
    }

    /**
     * Back is ignored while either notice is visible or in the limit states. In authpay it reports
     * a 6001 payment cancel. realNameStatus 3, or 4 at STATE_ANTI, only shows a toast. Otherwise
     * it steps back one panel: form to summary, captcha to form, and cancel from state 102 or the
     * pay prompt.
     */
    @Override
    public void onBackPressed() {
        backPressedFlag = false;
        if (antiIndulgencePanel.getVisibility() == View.VISIBLE) {
            return;
        }

        if (touristLimitPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        if (flowState == STATE_LIMIT_LOGIN || flowState == STATE_LIMIT_SWITCH) {
            return;
        }

        if (extras.getString("intent").equals("authpay")) {
            apiClient.reportPay(1, totalFee, payUsername, payRole, gameMoney, "", outTradeNo,
                    paySubject, 6001, orderSign, "支付实名认证取消", "",
                    "", "", productId);

            Map<String, String> stats = new HashMap<String, String>();
            stats.put("result", "1");
            stats.put("code", "6001");
            stats.put("message", "支付实名认证取消");
            stats.put("total_fee", totalFee);
            stats.put("username", payUsername);
            stats.put("recharge_order_no", "");
            stats.put("role", payRole);
            stats.put("game_money", gameMoney);
            stats.put("out_trade_no", outTradeNo);
            stats.put("payMethod", "");
            stats.put("originMessage", "");
            stats.put("originCode", "-9999");
            stats.put("subject", paySubject);
            stats.put("product_id", productId);

            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                    "", "pay", "", "1",
                    stats);
            sendCancelResult();
        } else if (this.realNameStatus == 3) {
            ToastUtils.show(this.context, "请先完成实名认证!");
        } else if (this.flowState == STATE_ANTI && this.realNameStatus == 4) {
            ToastUtils.show(this.context, "请先完成实名认证!");
        } else {
            if (flowState == STATE_VERIFIED) {
                showLoginPanel();
            } else {
                if (flowState == STATE_CAPTCHA_PAY || flowState == STATE_CAPTCHA_LIMIT || flowState == STATE_CAPTCHA_BIND) {
                    showUpgradePanel();
                } else {
                    if (flowState == STATE_CAPTCHA_LOGIN || flowState == STATE_BOUND) {
                        sendCancelResult();
                    } else {
                        // On the guest summary, a uid without a licence record first gets one
                        // saved with false. When the config asks for a signed agreement and the
                        // uid has not agreed, LicenseAgreementActivity opens; otherwise the guest
                        // is returned as a success.
                        touristUser = userStore.getTourist();
                        LicenseRecord licenseRecord = new LicenseRecord(context);
                        if (!licenseRecord.hasRecord(touristUser.uid_long + "")) {
                            licenseRecord.saveRecord(touristUser.uid_long + "", false);
                        }
                        if (SdkConfig.getInstance().isAgreementSigned() && !licenseRecord.isAgreed(touristUser.uid_long + "")) {
                            Intent intent = new Intent(context, LicenseAgreementActivity.class);
                            intent.putExtra("IN_TYPE", "IN_TYPE_TOUR_AUTO_LOGIN");
                            intent.putExtra("UID", touristUser.uid_long + "");
                            startActivityForResult(intent, REQUEST_LICENSE);
                        } else {
                            sendSuccessResult();
                        }
                    }
                }
            }
        }
    }

    /**
     * Request code for the licence screen; its results 1003 and 1004 are handled at the top of
     * onActivityResult.
     */
    private static int REQUEST_LICENSE = 9001;

    /**
     * Each request-code block is an independent if. Example: request 5559 with result 3002 reshows
     * the form and re-requests the SMS code with a geetest-typed model. Result codes other than
     * those tested leave the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_LICENSE) {
            // 1003 accepts the guest. 1004 logs out both user and guest and posts result -1 with
            // code 6002 and that code's message from ErrorCodes.
            if (resultCode == 1003) {
                sendSuccessResult();
            } else if (resultCode == 1004) {
                LoginManager.sessionManager.loginoutUser(context);
                LoginManager.sessionManager.loginoutTourist(context);

                JSONObject result = new JSONObject();

                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception ex) {
                    LogUtils.printExceptionStackTrace(ex);
                }

                finishWithResult(result);
            }
        }

        // 5559 is the geetest challenge opened by doCaptcha. The form is reshown before the result
        // is checked, and a returned model is marked "geetest" and used to request the SMS code
        // again.
        if (requestCode == 5559) {
            showUpgradePanel();
            if (resultCode == 3002) {
                if (null != intent) {
                    CaptchModel pushCaptch = null;
                    String jsType = "-1";
                    try {
                        pushCaptch = (CaptchModel) intent.getSerializableExtra("capthc_model");
                        jsType = intent.getStringExtra("type_js");
                    } catch (Throwable t) {
                        LogUtils.printThrowableStackTrace(t, true);
                    }
                    if (null != pushCaptch) {
                        pushCaptch.setCaptcha_type("geetest");
                        String phone = usernameEdit.getText().toString().trim();
                        String account = String.valueOf(CountryCodes.countryList
                                .get(CountryCodes.currentIndex).getCode());
                        captchaPresenter.requestPhoneCode(this, phone, "", account, pushCaptch);
                    } else if (!TextUtils.equals("-1", jsType)) {
                        reportCaptchaError(-8888, "pushCaptch is null");
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 3002) {
            loadingMask.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (intent != null) {
                    try {
                        String jsType = intent.getStringExtra("type_js");
                        String jsonType = intent.getStringExtra("type_json");
                        String state = intent.getStringExtra("state");
                        // State "0" exits the game. State "1" with type 0 or 2 saves the agreement
                        // version under uidString and replays pendingVerifyCode; type 3 replays
                        // without saving; type 1 does nothing. Anything else is reported as -8889
                        // and still replays.
                        if (TextUtils.equals(state, "0")) {
                            exitGame();
                        } else if (TextUtils.equals(state, "1")) {
                            if (TextUtils.equals(jsType, "0")) {
                                BuvidStorage.saveAgreement(context, uidString, SdkConfig.getInstance().getAgreementVersion());
                                handleVerifyResult(pendingVerifyCode);
                            } else if (TextUtils.equals(jsType, "1")) {
                                // type "1" needs no further handling
                            } else if (TextUtils.equals(jsType, "2")) {
                                BuvidStorage.saveAgreement(context, uidString, SdkConfig.getInstance().getAgreementVersion());
                                handleVerifyResult(pendingVerifyCode);
                            } else if (TextUtils.equals(jsType, "3")) {
                                handleVerifyResult(pendingVerifyCode);
                            } else {
                                reportErrorDetail(-8889, "json error", jsonType);
                                handleVerifyResult(pendingVerifyCode);
                            }
                        } else {
                            reportErrorDetail(-8889, "json error", jsonType);
                            handleVerifyResult(pendingVerifyCode);
                        }
                    } catch (Throwable t) {
                        reportErrorDetail(-8889, "data is null", "");
                        handleVerifyResult(pendingVerifyCode);
                    }
                } else {
                    reportErrorDetail(-8889, "data is null", "");
                    handleVerifyResult(pendingVerifyCode);
                }
            }
        }

        // 5560 is the real-name captcha from startFastVerify; a returned model resubmits the
        // real-name form with it.
        if (requestCode == 5560) {
            loadingMask.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != intent) {
                    CaptchModel pushCaptch = null;
                    String jsType = "-1";
                    try {
                        pushCaptch = (CaptchModel) intent.getSerializableExtra("capthc_model");
                        jsType = intent.getStringExtra("type_js");
                    } catch (Throwable t) {
                        LogUtils.printThrowableStackTrace(t, true);
                    }
                    if (null != pushCaptch) {
                        submitRealNameVerify(pushCaptch);
                    } else if (!TextUtils.equals("-1", jsType)) {
                        reportCaptchaError(-8888, "pushCaptch is null");
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        if (requestCode == 11002) {
            // getStringExtra is called on the returned intent directly, so this block expects the
            // real-name page to return data.
            String type = intent.getStringExtra("type");
            int code = intent.getIntExtra("code", -1);
            String message = intent.getStringExtra("message");
            // back_type_anti shows the minor-protection notice with the returned code and message.
            // back_type_limit binds through ActivityBridge. Any other type counts as verified:
            // authpay marks the stored user first, then both paths call proceedAfterLogin.
            if (TextUtils.equals(type, "back_type_anti")) {
                showErrorMessage(code, message);
            } else if (TextUtils.equals(type, "back_type_limit")) {
                resultPending = false;
                new ActivityBridge((Activity) context).bindTourist(callingPid, inputUsername, inputPassword);
                finish();
            } else {
                if (extras.getString("intent").equals("authpay")) {
                    UserStore us = new UserStore(context);
                    UserParcelable up = us.getUser();
                    up.realname_verified = 1;
                    new UserStore(context).saveUser(up);
                    AuthStorage.updateUser(up);
                    proceedAfterLogin();
                } else {
                    proceedAfterLogin();
                }
            }
        }
    }

    /**
     * Posts the stored guest as a login success. result is the string "1", username and nickname
     * both hold the nickname or, when it is empty, the uid (uid 42 with no nickname gives "42"),
     * and refresh_token repeats the access token.
     */
    private void sendSuccessResult() {
        JSONObject result = new JSONObject();
        String code = "1";
        String uid = String.valueOf(touristUser.uid_long);
        String accessToken = touristUser.access_token;
        String expiredTime = String.valueOf(touristUser.expire_in);
        String refreshToken = touristUser.access_token;
        String nameToShow = touristUser.nickname;
        if (TextUtils.isEmpty(nameToShow)) {
            nameToShow = touristUser.uid_long + "";
        }

        try {
            result.put("result", code);
            result.put("uid", uid);
            result.put("username", nameToShow);
            result.put("nickname", nameToShow);
            result.put("access_token", accessToken);
            result.put("expire_times", expiredTime);
            result.put("refresh_token", refreshToken);
        } catch (JSONException ex) {
            LogUtils.printExceptionStackTrace(ex);
        }
        finishWithResult(result);
    }

    /**
     * Posts the 6001 cancel only in state 102, in STATE_BOUND or in authpay; in any other state
     * the call does nothing and the screen stays open.
     */
    private void sendCancelResult() {
        if (flowState == STATE_CAPTCHA_LOGIN || flowState == STATE_BOUND
                || extras.getString("intent").equals("authpay")) {
            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error_msg", "用户取消支付");
                result.put("error_code", 6001);
            } catch (Exception ex) {
                LogUtils.printExceptionStackTrace(ex);
            }
            finishWithResult(result);
        }
    }

    /**
     * Stores the JSON text for callingPid, wakes whoever waits on that pid's lock, clears
     * resultPending so onDestroy will not post again, and finishes. A null json skips the store
     * but still notifies and finishes.
     */
    protected void finishWithResult(JSONObject json) {
        if (json != null) {
            ActivityBridge.results.put(callingPid, json.toString());
        }

        // wake the caller waiting on this pid's lock
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            // notifyAll is legal only while holding the lock's monitor; any exception, including a
            // null lock for an unregistered pid, is logged and finishing continues.
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception ex) {
            LogUtils.printExceptionStackTrace(ex);
        }

        resultPending = false;
        finish();
    }

    /**
     * Stops the dialog, queued handler messages and the countdown. Then it either saves the
     * pending limit state or, if no result was delivered, posts a 6001 cancel, and finally
     * releases the presenters.
     */
    @Override
    protected void onDestroy() {
        ProgressDialogUtils.dismissProgressDialog();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // This branch takes precedence over resultPending. A limit launch with dc_action "2" and
        // no "from", closed before clearStoredState ran, saves u3dTag as "isTouristKill" plus
        // dc_action and dc_view, and posts no cancel result.
        if (keepStoredState && extras != null && extras.getString("intent").equals("touristLimit") && TextUtils.equals(extras.getString("dc_action"), "2") && TextUtils.isEmpty(extras.getString("from"))) {
            String action = extras.getString("dc_action");
            String view = extras.getString("dc_view");
            BuvidStorage.saveValue(context, "u3dTag", "isTouristKill");
            BuvidStorage.saveValue(context, "dc_action", action);
            BuvidStorage.saveValue(context, "dc_view", view);
        } else if (resultPending) {
            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error_msg", "用户取消");
                result.put("error_code", 6001);
            } catch (Exception ex) {
                LogUtils.printExceptionStackTrace(ex);
            }
            finishWithResult(result);
        }
        cancelPresenters();

        super.onDestroy();
    }

    /**
     * Rechecks the captcha flags for a new intent. A limit intent arriving during a captcha closes
     * the screen; one with dc_action "2" arriving before any flow started adopts the new extras
     * and shows the notice, relying on the stored guest because no credentials are passed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            this.captchaInProgress = PaymentActivity.isPayCaptcha
                    || CaptchaWebActivity.isUpgradeCaptcha;
        } catch (Throwable t) {

        }
        if (captchaInProgress
                && intent.getStringExtra("intent").equals("touristLimit")) {
            resultPending = false;
            finish();
        }

        if (!flowStarted && !limitBindClicked && intent != null && intent.getStringExtra("intent").equals("touristLimit") && TextUtils.equals(
                intent.getStringExtra("dc_action"), "2")) {
            extras = intent.getExtras();
            String action = intent.getStringExtra("dc_action");
            String view = intent.getStringExtra("dc_view");
            handleTouristLimit(view, action, "", "", "", "");
        }
    }

    /**
     * Rebuilds the reporting client from the static config, reports the minor-protection result,
     * and sends a pv_juvenile event with the same code and message; any failure is ignored.
     */
    private void reportJuvenileResult(String resultCode, String message) {
        try {
            apiClient = new CollectApi(this.context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                    com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
            apiClient.reportAntiIndulgence(resultCode, message);
            Map<String, String> map = new HashMap<>();
            map.put("result", resultCode);
            map.put("message", message);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                    "", "pv_juvenile", "", "1",
                    map);
        } catch (Throwable t) {

        }
    }

    /**
     * Reports sdk_offline and then ends the game. When the config disables the exit flow, the
     * process is killed with System.exit(0), which does not return. Otherwise a registered exit
     * listener gets the exit after "onExit" is saved as "1". With no listener the process is
     * killed.
     */
    private void exitGame() {
        reportEvent("sdk_offline");
        if (SdkConfig.getInstance().isDisableExitGame()) {
            finish();
            System.exit(0);
        }
        if ((null != ObraTix.getInstance())
                && (null != ObraTix.mExitListener)) {
            try {
                BuvidStorage.saveValue(context, "onExit", "1");
            } catch (Throwable t) {

            }
            ObraTix.mExitListener.onExit();
            finish();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Uses passed credentials, when both token and uid are present, over the stored guest; uid
     * must parse as a long. The notice appears for a logged-in guest with a token, or whenever
     * "from" is "login"; otherwise the saved limit state is cleared and the screen closes with no
     * result.
     */
    private void handleTouristLimit(String view, String action, String from, String accession_token, String uid, String uname) {
        touristUser = userStore.getTourist();
        if (!TextUtils.isEmpty(accession_token) && !TextUtils.isEmpty(uid)) {
            if (null == touristUser) touristUser = new TouristUserParceable();
            touristUser.access_token = accession_token;
            touristUser.uid_long = Long.parseLong(uid);
            touristUser.nickname = uname;
        }
        if ((null != touristUser && !TextUtils.isEmpty(touristUser.access_token) && touristUser.is_login)
                || TextUtils.equals("login", from)) {
            flowState = -1;
            if (touristUser != null) {
                String name = "";
                if (!TextUtils.isEmpty(touristUser.nickname)) {

                    name = touristUser.nickname;
                } else {
                    name = name + touristUser.uid_long;
                }
                limitNameView.setText(name);
            }
            // dc_view is treated as HTML after formatHighlight colours its #-delimited parts.
            limitContentView.setText(Html.fromHtml(formatHighlight(view)));
            touristLimitPanel.setVisibility(View.VISIBLE);
            dialogPanel.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.GONE);
            titleView.setText("提示");
            logoView.setVisibility(View.VISIBLE);
            logoNewView.setVisibility(View.GONE);
            // At login the secondary button switches accounts through ActivityBridge. Elsewhere it
            // closes the notice, and for dc_action "2" it clears the saved state and exits the
            // game instead.
            if (TextUtils.equals("login", from)) {
                limitCloseView.setText("切 换");
                limitCloseView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        resultPending = false;
                        LoginManager.sessionManager.loginout(context);
                        new ActivityBridge((Activity) context).login(callingPid);
                        finish();
                    }
                });
            } else {
                limitCloseView.setText("我知道了");
                limitCloseView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        resultPending = false;
                        if (TextUtils.equals("2", action)) {
                            clearStoredState();
                            exitGame();
                        } else {
                            finish();
                        }
                    }
                });
            }
            // Binding from the notice sets limitBindClicked before showing the form, so later
            // limit intents do not redisplay the notice.
            limitBindButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    limitBindClicked = true;
                    showUpgradePanel();
                }
            });
        } else {
            resultPending = false;
            clearStoredState();
            finish();
        }
    }

    // wraps every second '#'-separated segment in a highlight colour
    private String formatHighlight(String text) {
        // Null or empty input gives "". Example: "a#b#c" splits into a, b, c, and b is wrapped,
        // giving a<font color='#23aee5'>b</font>c. Because split drops trailing empty parts,
        // "a#b#" ends with a highlighted b.
        if (TextUtils.isEmpty(text)) return "";
        StringBuffer sb = new StringBuffer();
        String color = "#23aee5";
        String end = "</font>";
        String start = "<font color='" + color + "'>";
        if (text.contains("#")) {
            String[] texts = text.split("#");
            for (int i = 0; i < texts.length; i++) {
                if (i % 2 != 0) {
                    sb.append(start);
                    sb.append(texts[i]);
                    sb.append(end);
                } else {
                    sb.append(texts[i]);
                }
            }
        } else {
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * Cleared only by clearStoredState; while true, onDestroy may write the limit state back into
     * BuvidStorage.
     */
    private boolean keepStoredState = true;

    /**
     * Lowers keepStoredState before removing the three keys, so onDestroy cannot write them back;
     * removal failures are ignored.
     */
    private void clearStoredState() {
        keepStoredState = false;
        try {
            BuvidStorage.removeValue(context, "u3dTag");
            BuvidStorage.removeValue(context, "dc_action");
            BuvidStorage.removeValue(context, "dc_view");
        } catch (Throwable t) {

        }
    }

    /**
     * GEETEST hides the loading mask and opens the web challenge under request code 5559. IMG
     * posts the captcha type and token to uiHandler so showCaptchaPanel runs on the main looper.
     */
    @Override
    public void doCaptcha(CaptchaMModel.Action action, CaptchaResult captchResult) {
        switch (action) {
            case GEETEST:
                loadingMask.setVisibility(View.INVISIBLE);
                CaptchaWebActivity.goWebActivity(this, captchResult, 5559);
                break;
            case IMG:
                Message m = new Message();
                m.what = MSG_SHOW_CAPTCHA;
                m.obj = new CaptchModel(captchResult.getCaptchaType(), captchResult.getCtoken());
                uiHandler.sendMessage(m);
                break;
            default:
                break;
        }
    }

    /**
     * ONE runs the back logic unless the SMS panel is visible. TWO starts a captcha, which leads
     * to doCaptcha. THREE keeps the token, reshows the form through uiHandler and starts the
     * countdown. FOUR makes the send button clickable again.
     */
    @Override
    public void doPHoneGet(PhoneGetMModel.Action action, String token) {
        switch (action) {
            case ONE:
                if (smsPanel.getVisibility() != View.VISIBLE) {
                    onBackPressed();
                }
                break;
            case TWO:
                smsPresenter.startCaptcha(TouristActivity.this);
                break;
            case THREE:
                smsToken = token;
                Message m = new Message();
                m.what = MSG_SEND_SMS;
                uiHandler.sendMessage(m);
                countdownTimer.start();
                break;
            case FOUR:
                sendCodeButton.setClickable(true);
                break;
            default:
                break;
        }
    }

    /**
     * A successful bind first clears the saved limit state, the guest auth and the stored guest,
     * so the guest is gone before any next step. From STATE_VERIFIED it proceeds with verify code
     * 1. From 102 (FLOW_INITIAL + 101) it runs the real-name check. A limit launch from login
     * proceeds with code 2; other limit launches run the real-name check.
     */
    @Override
    public void doTouristBind(Bundle data) {
        clearStoredState();
        AuthStorage.clearTourist();
        userStore.clearTouristUser();
        if (flowState == STATE_VERIFIED) {
            proceedVerify(1);
        } else if (flowState == FLOW_INITIAL + 101) {
            checkRealNameThenProceed();
        } else if (extras.getString("intent").equals("touristLimit")) {
            if (TextUtils.equals("login", fromAction)) {
                proceedVerify(2);
            } else {
                clearStoredState();
                checkRealNameThenProceed();
            }
        }
    }

    /**
     * Code 1 reports the registration, shows a success toast and runs the real-name check before
     * clearing saved state. Code 2 clears first and then checks. Any other code, including the
     * initial -1, does nothing.
     */
    private void handleVerifyResult(int code) {
        switch (code) {
            case 1:
                apiClient = new CollectApi(this.context);
                apiClient.reportRegister(0, inputUsername, 0, "");
                ToastUtils.show(this.context, "升级成功");
                checkRealNameThenProceed();
                clearStoredState();
                break;
            case 2:
                clearStoredState();
                checkRealNameThenProceed();
                break;
            default:
                break;
        }
    }

    /**
     * Saves the code so a later result for request code 3002 can replay it, then handles it at
     * once; both branches call the same method.
     */
    private void proceedVerify(int code) {
        pendingVerifyCode = code;
        if (TextUtils.isEmpty(uidString)) {
            handleVerifyResult(code);
        } else {
            handleVerifyResult(code);
        }
    }

    /**
     * Shows the retry toast and reports the captcha failure as a failed login for payUsername
     * through a freshly built client.
     */
    private void reportCaptchaError(int code, String message) {
        ToastUtils.show(this.context, "获取安全验证失败，请重试");
        try {
            apiClient = new CollectApi(this.context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                    com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
            apiClient.reportLogin(1, payUsername, code, message);
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }
    }

    /**
     * Joins the two texts with "----" into one login-failure report; for example -8889 with "json
     * error" and type "x" reports "json error----x".
     */
    private void reportErrorDetail(int code, String ifNull, String ifMatch) {
        try {
            apiClient = new CollectApi(context, com.obratix.android.model.SdkConfig.serverId, com.obratix.android.model.SdkConfig.merchantId,
                    com.obratix.android.model.SdkConfig.appId, "", "1", com.obratix.android.model.SdkConfig.version, com.obratix.android.model.SdkConfig.channel, "3");
            apiClient.reportLogin(1, payUsername, code, ifNull + "----" + ifMatch);
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t, true);
        }
    }

    /**
     * Sends a named custom event with no parameters; failures are ignored so exitGame always goes
     * on.
     */
    private static void reportEvent(String eventName) {
        try {
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", eventName, "", "1", new HashMap<>());
        } catch (Throwable t) {

        }
    }
}
