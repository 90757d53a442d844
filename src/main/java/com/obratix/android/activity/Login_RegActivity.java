/*
 * Runs the SDK's login and registration dialog as one activity that swaps panels in a single
 * layout and ends by handing a JSON result to the caller under callingPid. Typed credentials,
 * stored tokens and tourist data go into AccountRequests calls. Their success callbacks pass
 * through setPendingRequest and handleResultCode, or through the tourist handlers, into real-name,
 * anti-indulgence and license steps, and then to finishWithResult or an ActivityBridge hand-off.
 * Captcha, real-name, license and SSO steps run in child activities whose results re-enter the
 * interrupted request in onActivityResult, and network callbacks change panels by posting codes to
 * the main-thread handler. Fields such as pageState, loginMode2, pendingAction, pendingRequest,
 * auth and pendingJson carry context between these steps, and onDestroy posts a cancel result when
 * no earlier path has already done so.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountRequests;
import com.obratix.android.AuthStorage;
import com.obratix.android.ErrorCodes;
import com.obratix.android.LoginManager;
import com.obratix.android.ObraTix;
import com.obratix.android.api.BiliLoginStatus;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.Coupon;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UNamePwdMap;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheStore;
import com.obratix.android.model.UsernameListStore;
import com.obratix.android.utils.AreaSelectPopup;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.MaskTransformation;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.RsaUtils;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import com.obratix.android.widget.UserAutoViewAdapter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and registration screen of the SDK.
 *
 * Login and registration screen that swaps many panels in one window; pageState records which
 * panel is showing, and several show methods choose their transition animation from the previous
 * pageState, so every show method must set pageState after reading it.
 *
 * Drives the login flow for cached accounts and tourists. It refreshes the auth, reports every
 * outcome, and routes to limit, activation or success handling.
 *
 * Login and registration screen that routes every child-activity result back into the login flow
 * by request code, then finishes with a login result or returns to a login panel.
 */
public class Login_RegActivity extends BaseActivity {


	/**
	 * Set to this activity in onCreate; the stores, request callbacks and toasts in this class are
	 * built with it.
	 */
	Context context;
	int currentState;
	int previousState;
	// 页面状态
	int pageState;

	/**
	 * Named integer values. Several equal numbers used directly elsewhere: stateRealNameInfo (5)
	 * is the pageState showRealNameInfo sets, stateLogin (6) is the username-register state that
	 * showRegisterPanel animates back from, stateRegister (8) and typeNine (9) are the states set
	 * before a tourist reaches the activate panel, stateAuto (10) is the consent panel where back
	 * only toasts, and STEP_LICENSE (19) is the play-limit reminder, where back is ignored.
	 */
	private final int NO_CODE = -1;
	private final int defaultValue = 0;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	private final int typeFour = 4;
	private final int stateRealNameInfo = 5;
	private final int stateLogin = 6;
	private final int stateForget = 7;
	private final int stateRegister = 8;
	private final int typeNine = 9;
	private final int stateAuto = 10;
	private final int STEP_MOBILE_LOGIN = 11;
	private final int STATE_12 = 12;
	private final int MSG_TOUR_LIMIT = 13;
	private final int STATE_14 = 14;
	private final int STATE_15 = 15;
	private final int MSG_LOGIN_FAILED = 16;
	private final int STATE_17 = 17;
	private final int STEP_CAPTCHA = 18;
	private final int STEP_LICENSE = 19;
	/**
	 * requestRegister (105) and STEP_CONFIRM (104) are the captcha-panel states that onBackPressed
	 * sends back to the register panel and to the SMS step.
	 */
	private final int requestCodeBind = 101;
	private final int STEP_RESULT = 102;
	private final int STEP_AUTH = 103;
	private final int STEP_CONFIRM = 104;
	private final int requestRegister = 105;
	private final int REQUEST_CODE_APPLE = 106;

	/**
	 * These are handler message codes. 1001 shows the image captcha panel with a CaptchModel in
	 * msg.obj, 1002 returns to the forgot-password panel and 1004 goes to the SMS registration
	 * step. requestCaptcha (1005) and requestAuth (1006) are handled by the same handler.
	 */
	private final int MSG_SHOW_CAPTCHA = 1001; // 显示图形验证码
	private final int MSG_FORGET_PASSWORD = 1002; // 忘记密码
	private final int MSG_THIRD = 1003;
	private final int MSG_PHONE_REGISTER = 1004; // 手机注册
	private final int requestCaptcha = 1005;
	private final int requestAuth = 1006;

	/**
	 * 2001, 2002 and 2003 are also the literal types that showActivatePanel passes to
	 * verifyActivationCode. 2001 finishes an account login, 2002 a first tourist login and 2003 a
	 * cached tourist login.
	 */
	private final int requestAccount = 2001;
	private final int requestRealName = 2002;
	private final int requestSecurity = 2003;

	/**
	 * Set to 17 when registration starts from the Apple bind form. showRegisterPanel and
	 * showPhoneRegisterPanel then use the bind title, doRegister sends the open id, and
	 * onBackPressed returns to the bind form. A bind registration's success and failure codes
	 * 500062–500064 reset it to -1.
	 */
	private int accountType;
	private APScrollView formScroll;
	private APScrollView registerFormScroll;
	/**
	 * Latest auth from a login, registration or activation request. handleResultCode, the license
	 * and real-name steps, finishTouristLogin and the remind checks all read it, so success
	 * callbacks assign it before they call setPendingRequest or a tourist handler.
	 */
	private ObraTixAuth auth;
	private Bundle extrasBundle;
	/**
	 * Username field of the login panel. It is also the value setupLoginForm tests to see whether
	 * initViews has already run.
	 */
	EditText accountInput; // 用户名输入框
	private UserAutoViewAdapter accountAdapter;
	/**
	 * Gives access to the saved username-to-password map behind the account drop-down.
	 * handleLoginSuccess and loginThirdParty add entries, and the drop-down's delete icon removes
	 * them.
	 */
	private UsernameListStore accountStore;
	private List<String> accountList;
	/** 用来缓存用户名和对应的密码 */
	private Map<String, String> accountPasswordMap;
	private ImageView usernameArrow;
	private PopupWindow accountPopup;
	private RelativeLayout areaLayout;
	private TextView areaText;
	private AreaSelectPopup areaSelector;
	/**
	 * Phone field of the forgot-password panel, bound the first time showForgetPassword runs.
	 * sendCaptchaCode compares its argument with this field to decide which countdown to start.
	 */
	EditText phoneInput;
	/**
	 * Holds the phone number of the SMS registration step. The get-code listeners,
	 * sendCaptchaCode, doRegister and showPhoneRegisterPanel read the number from this field.
	 */
	EditText newPasswordInput;
	private EditText passwordInput;
	private EditText confirmEdit;
	private TextView hintText;
	private CheckBox agreeCheckBox;
	private Button confirmButton;
	private Button registerButton;
	private View anchorView;
	private Button actionButton;
	private Button registerButton2;
	private Button activateButton;
	private Button forgetPwdButton;
	private TextView switchText;
	private TextView forgotText;
	private TextView switchText2;
	private TextView topTipText;
	private TextView accountLabel;
	private ImageButton clearAccountButton;
	private ImageButton clearButton;
	private ImageButton arrowButton;
	/**
	 * Last credentials taken from the active form. The login, register and bind flows overwrite
	 * them, and handleLoginSuccess saves them to AuthStorage and the drop-down map.
	 */
	String username;// 用户名
	String password;// 密码
	private boolean agreedToTerms = false;
	private TextView areaHintText;
	private TextView areaName;
	private EditText codeEdit;
	private View areaContainer;
	private View touristSpace;
	Button getCodeButton;
	private TextView detailText;
	private CheckBoxAgreeLayout loginAgreeLayout;
	/**
	 * Stays true until a path has posted a result or handed off: finishWithResult, exitApp,
	 * closeHelperPage, showLimitAndFinish or a user switch. onDestroy posts a 6002 cancel only
	 * while it is still true, so the caller does not get a second result.
	 */
	private boolean exitEnabled = true;
	ImageView captchaImage; /** 验证码图片 */
	EditText captchaInput;/** 输入的验证码 */
	private Button captchaConfirmButton;
	UserStore userStore;
	/**
	 * Working copy of the account user. onCreate and setAgreedAndLogin reload it from UserStore,
	 * and loginWithAuth writes the refreshed token, expiry and profile into it before
	 * handleResultCode saves it with AuthStorage.saveUserAuth.
	 */
	private UserParcelable userParcel;
	private TouristUserParceable touristUser;
	private TouristUserStore touristStore;
	private UserinfoCache userinfoCache;
	private UserinfoCacheStore userinfoStore;
	private EditText activationCodeEdit;
	Button getCodeBtn;
	/**
	 * Six-second countdown of the bind-success page. It is kept in a field so that the confirm and
	 * back handlers can cancel it before they run the listener themselves.
	 */
	CountDownTimer countDownTimer2;

	// 需要隐藏/显示的布局
	private View spaceView;
	private View loginPanel;
	private View registerPanel;
	private View activatePanel;
	private View forgetPwdLayout;
	private View captchaPanel;
	private View bindPanel;
	private View bottomLayout;
	private View authPanel;
	private View ageGatePanel;
	private View agreePanel;
	private View privacyPanel;
	private View appleBindLayout;
	private View appleBindSuccessLayout;
	private View antiIndulgenceLayout;
	private View antiFirstLayout;
	private View antiRemindLayout;
	private View changePasswordPanel;
	private View bindPanel2;
	private View tipPanel;
	private View authFormLayout;

	private ImageButton backButton;
	private ImageButton closeButton;
	private TextView titleText;
	private Animation inAnimation;
	private Animation outAnimation;
	/**
	 * Report collector, built again right before most reports with the identifiers that report
	 * uses, so its constructor arguments differ between call sites.
	 */
	CollectApi reportHelper;
	private EditText accountInput2;
	private EditText passwordInput2;
	private ImageButton clearNewAccountButton;
	private CheckBoxAgreeLayout registerAgreeLayout;
	private Button registerSubmit;
	/**
	 * Read from SdkConfig.isTouristRegister in onCreate. When true, initViews shows areaHintText,
	 * and a click on it starts a tourist login through loginAccount.
	 */
	private boolean agreementRequired = true;

	EditText bindInput;
	private EditText codeInput2;
	private EditText confirmAccountInput;
	private ImageButton clearContactButton;
	private ImageButton clearCodeButton;
	private Button bindSubmitButton;
	private Button bindCodeButton;
	// 短信验证码倒计时
	CountDownTimer countDownTimer;

	private EditText authNameInput; // 身份证姓名输入框
	private EditText authIdNumberInput; // 身份证号码输入框
	private Button authSubmitButton; // 提交实名认证
	private Button authUpdateButton;
	private ImageButton authNameClearButton; // 姓名输入框清除按钮
	private ImageButton authIdNumberClearButton; // 身份证号码输入框清除按钮
	private View authTipLayout;
	private View appleTouristLayout;
	private TextView authGotoText;
	private Button antiSubmitButton;
	private Button antiRemindSubmitButton;
	private Button backButton2;
	/**
	 * Checks for one-click login in onCreate. A true result sets autoLogin and shows the bind
	 * panel.
	 */
	private BiliLoginStatus loginChecker;
	private static int intervalShort = 1000;
	private static int intervalLong = 2000;
	private static int extraRequestCode = 9001;
	/**
	 * From the isSwitchUser extra. When true, onCreate empties the prefilled username and password
	 * fields.
	 */
	private boolean switchingUser = false;
	/**
	 * What to do after the real-name step: 1 finishes an account login, 2 a cached login, 3 a
	 * tourist login and 4 hands off to the helper. -1 means nothing is pending, which sends the
	 * user back to a login panel. captchaAuthButton and the 11001 result read it and reset it to
	 * -1.
	 */
	private int pendingAction = -1;
	/**
	 * Cleared by onBackPressed. registerUsername toasts its -105 message only when this is set and
	 * the captcha panel is visible.
	 */
	boolean backPressed = false;
	private final int stateStart = 1;
	private final int typeEmail = 2;
	private final int typePhone = 3;
	private final int typeOther = 4;

	public static final int LOGIN_AUTH_VERIFIED = 1;
	public static final int LOGIN_AUTH_NOT_VERIFIED = 0;

	/**
	 * Set by openSecurityBind just before it opens the bind page.
	 */
	private String accountName; // 账号
	private String encryptedPassword;// 密码
	private Button gotoLoginButton;
	private TextView antiSecondText;
	private TextView hintThirdText;
	/**
	 * Set by setAgreedAndLogin. handleResultCode codes 3 and 4 open the helper page when it is
	 * true and run onLoginSuccess when it is false. onCreate passes true for a returning account;
	 * the bind flows pass false.
	 */
	private boolean agreed = false;
	private View imgCodeLayout;
	private LinearLayout appleLayout;
	private TextView touristTipText;
	private TextView touristNameText; // 游客昵称
	private Button touristBindButton;
	private TextView touristChangeText;
	private TextView touristBiliText;
	private TextView forgetPwdText;
	private EditText phoneInput2;
	private ImageButton clearPhoneButton2;
	private EditText codeEdit2;
	private ImageButton arrowButton2;
	private Button loginButton2;
	private View smsLoginPanel;
	private LinearLayout tabLayout;
	private ImageView appleLoginIcon;
	private ImageView forgetPwdImage;
	private ImageView imgCodeShow;
	private TextView areaTextView2;
	private Button getCodeButton3;
	private Button emailTabButton;
	private Button phoneTabButton;
	private TextView hintLabel;
	private RelativeLayout areaRegisterLayout;
	private TextView areaRegisterText;
	private AreaSelectPopup areaPopupController;
	private ImageView registerArrow;
	private EditText imgCodeInput;
	private ImageView phoneArrow;
	private ImageButton codeClearButton;
	private EditText accountEdit;
	private TextView antiFirstTip;
	private TextView antiRemindText;
	private Button sureImgCodeButton;
	private TextView antiTipText;
	private Button actorAgeWebview;
	private TextView ageTipText;
	private Button antiFirstButton;
	// 通过token获取auth，然后再oauth登陆
	boolean isTouristLogin = false;
	private JSONObject extraJson;
	/**
	 * Main-looper handler that turns message codes into panel changes, so network callbacks switch
	 * panels by posting a message. 1001 shows the captcha panel (obj is the model), 1002 forgot
	 * password, 1004 the SMS step, 1005 login, 3 activate, 1006 the real-name page, 11 security
	 * bind, 12 the offline notice (obj is the title, arg1 the style), 13 the tourist limit (obj is
	 * the message) and 14 the real-name notice (arg1 is the style, arg2 the step).
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SHOW_CAPTCHA:
				showCaptcha((CaptchModel) msg.obj);
				break;
			case MSG_FORGET_PASSWORD:
				showForgetPassword();
				break;
			case MSG_PHONE_REGISTER:
				showPhoneRegisterPanel();
				break;
			case requestCaptcha:
				// Code 1005 returns to the plain login panel, which also resets loginMode2 and
				// pageState to 0.
				showLoginPanel();
				break;
			case 3:
				showActivatePanel();
				break;
			case requestAuth:
				// Opens the real-name page for the account stored in UserStore with request code
				// 11001; the result is then routed by pendingAction.
				UserParcelable userParcel = new UserStore(context).getUser();
				String uid = String.valueOf(userParcel.uid_long);
				String token = String.valueOf(userParcel.access_token);
				RealNameWebActivity.goWebActivity(Login_RegActivity.this, getIntent().getExtras(),
						11001, "type_login_reg", uid,
						token);
				break;
			case STEP_MOBILE_LOGIN:
				showSecurityBind();
				break;
			case 12:
				// arg1 1 selects the parent tip for the notice's second line. The 500037 and
				// 500038 paths set it; the other paths leave it at 0.
				showOfflineNotice((String) msg.obj, msg.arg1);
				break;
			case MSG_TOUR_LIMIT:
				// Reads the access key, mid and user name from auth, so requestLogin assigns auth
				// before it posts code 13.
				showLimitAndFinish((String) msg.obj, auth.mAccessKey, auth.mMid, auth.mUName);
				break;
			case STATE_14:
				showAuthForm(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	};
	CountDownTimer smsCountDownTimer;
	/**
	 * Step passed to the real-name notice: 0 from captchaSubmit, 1 from handleLoginSuccess and 2
	 * from onLoginSuccess. The 5562 captcha result re-reads the consent-panel fields for 0 and the
	 * notice-form fields otherwise, and submitRealNameVerification finishes the login for 1 and 2.
	 */
	private int authStep; // 实名认证步骤标识
	/**
	 * Style of the last real-name notice (1 or 2), kept so that back from state 15 can draw it
	 * again.
	 */
	private int authFlag; // 实名认证标识
	/**
	 * Open id used by the last loginThirdParty call, reused when the 5557 captcha result retries
	 * the bind.
	 */
	String captchaToken = "";
	private int lastAccountType = -1;
	ObraTixAuth pendingAuth = null;
	/**
	 * need_captch value per username from the last login or bind attempt. The login button sends a
	 * username mapped to "1" through the 5555 captcha before it logs in.
	 */
	Map<String, String> extraParams = new HashMap<>();
	private final int stepOne = 1;
	boolean loginStarted = false;
	boolean authChecked = false;
	private ObraTixAuth lastAuth;
	RsaAuthInfo rsaAuthInfo;
	UserParcelable currentUser;
	private int retryCount = 0;
	/**
	 * captcha_key from the last successful SMS send; registerButton2 passes it to doRegister.
	 */
	String captchaKey = "";
	String lastUsername;

	// 隐藏除空白视图和底部布局以外的所有面板
	private void hideAllPanels() {
		// Most show methods call this first and then make their own panel visible, which leaves
		// one panel on screen. anchorView and bottomLayout are left to the callers.
		loginPanel.setVisibility(View.GONE);
		registerPanel.setVisibility(View.GONE);
		activatePanel.setVisibility(View.GONE);
		forgetPwdLayout.setVisibility(View.GONE);
		captchaPanel.setVisibility(View.GONE);
		bindPanel.setVisibility(View.GONE);
		authPanel.setVisibility(View.GONE);
		ageGatePanel.setVisibility(View.GONE);
		agreePanel.setVisibility(View.GONE);
		privacyPanel.setVisibility(View.GONE);
		appleBindLayout.setVisibility(View.GONE);
		appleBindSuccessLayout.setVisibility(View.GONE);
		antiIndulgenceLayout.setVisibility(View.GONE);
		antiFirstLayout.setVisibility(View.GONE);
		antiRemindLayout.setVisibility(View.GONE);
		changePasswordPanel.setVisibility(View.GONE);
		bindPanel2.setVisibility(View.GONE);
		tipPanel.setVisibility(View.GONE);
		authFormLayout.setVisibility(View.GONE);

	}

    /**
     * Which entry this launch started on: 0 is the login panel, 1 the register intent and 4 the
     * one-click bind panel. onBackPressed uses it to choose between returning to that panel and
     * finishing, and restoreLoginPanel, showRegisterPanel and the post-registration paths branch
     * on it.
     */
    int loginMode2;
    private final int REQUEST_CODE_GENERIC = 0x3e9;

    /**
     * From the CallingPid extra. finishWithResult stores the result under this key and notifies
     * its lock, and every ActivityBridge hand-off receives it.
     */
    private int callingPid;
    private APScrollView scrollView;
    private Bundle args;
    private Button loginButton;
    private View forgotPanel;
    private CheckBoxAgreeLayout agreeLayout;
    /**
     * From isNamePwdRegister. When true, forgotText is shown, and a click on it opens the username
     * registration panel.
     */
    private boolean forgotEnabled = true;
    private Button agreeButton;
    /**
     * Countdown on the get-code button of the SMS registration step. sendCaptchaCode starts it
     * when the number came from newPasswordInput.
     */
    InputUtils.DefaultCountDownTimer captchaHelper;
    private ImageButton bindClearButton;
    private EditText captchaInput2;
    private EditText captchaCodeInput;
    private Button captchaSubmit;
    private Button captchaAuthButton;
    private ImageButton captchaClearButton;
    private ImageButton captchaCodeClearButton;
    private Button changeButton;
    /**
     * 1000 in decimal. Request code of the SSO launch from registerButton; its result logs in
     * through loginWithCaptcha.
     */
    private static int authCodeRequest = 0x3e8;
    /**
     * 9001 in decimal. Request code for LicenseAgreementActivity; onActivityResult maps its result
     * codes to finishing an account, auto or tourist login, or to a cancel.
     */
    private static int licenseRequestCode = 0x2329;
    private TextView antiFirstText;
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView areaTextView;
    private ImageView areaPopIcon;
    /**
     * True when the one-click check in onCreate succeeded. It sets loginMode2 to 4 and changes the
     * tourist page's texts, button roles and back behaviour.
     */
    boolean autoLogin = false;
    /**
     * User loaded by onLoginSuccess; handleLoginSuccess(2) reads its uid for the license check.
     */
    UserParcelable userInfo;
    /**
     * Challenge last passed to loginAccount. The 5556 and 5558 captcha results send it again
     * together with the solved model.
     */
    String geetestChallenge;

    /**
     * Builds the dialog from the launch extras. The intent extra picks the flow: tourist_bind
     * stores the passed credentials and shows the login panel, login starts a cached account or
     * tourist login or shows a starting panel, and register opens phone registration. The views of
     * the other panels are bound after that. The CallingPid and intent extras are required,
     * because a missing intent string makes the equals calls throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes before setContentView when the SDK instance is missing, so none of the later view
        // lookups run.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }

        setContentView(ResourceIds.LayoutIds.contentLayout);
        // Clears these BuvidStorage keys on each launch. A failure is ignored so the dialog still
        // opens.
        try {
            BuvidStorage.removeValue(this, "u3dTag");
            BuvidStorage.removeValue(this, "dc_action");
            BuvidStorage.removeValue(this, "dc_view");
            BuvidStorage.removeValue(this, "dc_type");
            BuvidStorage.removeValue(this, "onExit");
        }catch (Throwable e){
            //ignore
        }


        agreementRequired = SdkConfig.getInstance().isTouristRegister();
        forgotEnabled = SdkConfig.getInstance().isNamePwdRegister();

        context = this;
        userStore = new UserStore(context);
        userParcel = new UserParcelable();
        touristStore = new TouristUserStore(context);
        accountStore = new UsernameListStore(context);

        // Most panels are looked up once here; the Apple, tourist and real-name views are looked
        // up again inside their show methods.
        anchorView = findViewById(ResourceIds.IdRes.anchorView);
        loginPanel = findViewById(ResourceIds.IdRes.loginPanel);
        ageGatePanel = findViewById(ResourceIds.IdRes.ageGatePanel);
        agreePanel = findViewById(ResourceIds.IdRes.agreePanel);

        registerPanel = (LinearLayout) findViewById(ResourceIds.IdRes.registerPanel);
        activatePanel = (LinearLayout) findViewById(ResourceIds.IdRes.activatePanel);
        bindPanel = (LinearLayout) findViewById(ResourceIds.IdRes.bindPanel);
        captchaPanel = findViewById(ResourceIds.IdRes.captchaPanel);

        bottomLayout = (LinearLayout) findViewById(ResourceIds.IdRes.bottomLayout);
        changePasswordPanel = (LinearLayout) findViewById(ResourceIds.IdRes.changePasswordPanel);
        areaContainer = findViewById(ResourceIds.IdRes.areaContainer);
        authPanel = findViewById(ResourceIds.IdRes.authPanel);
        forgetPwdLayout = findViewById(ResourceIds.IdRes.forgotPwdLayout);
        forgotPanel = findViewById(ResourceIds.IdRes.forgotPanel);
        privacyPanel = findViewById(ResourceIds.IdRes.privacyPanel);
        tipPanel = findViewById(ResourceIds.IdRes.tipPanel);
        bindPanel2 = findViewById(ResourceIds.IdRes.bindPanel2);
        realNameInfoPanel = findViewById(ResourceIds.IdRes.realNameInfoPanel);
        phoneText = (TextView) findViewById(ResourceIds.IdRes.phoneText);
        antiIndulgenceLayout = findViewById(ResourceUtils.getResourceId(this, "obratix_antiIndulgenceLayout"));//防沉迷布局
        antiRemindLayout = findViewById(ResourceUtils.getResourceId(this, "obratix_antiIndulgenceRemindLayout"));//防沉迷提醒布局
        antiFirstLayout = findViewById(ResourceUtils.getResourceId(this, "obratix_antiFirstLayout"));
        appleTouristLayout = findViewById(ResourceUtils.getResourceId(this, "obratix_appleTouristLayout"));//APPLE游客模式布局
        appleBindLayout = findViewById(ResourceUtils.getResourceId(this, "obratix_appleBindLayout"));//APPLE登录绑定布局
        appleBindSuccessLayout = findViewById(ResourceUtils.getResourceId(this, "obratix_appleBindSuccessLayout"));//APPLE登录绑定成功布局
        antiSubmitButton = (Button) findViewById(ResourceUtils.getResourceId(this, "bagamesdk_anti_submit"));//防沉迷提醒提交按钮
        antiFirstText = (TextView) findViewById(ResourceUtils.getResourceId(this, "obratix_anti_firsttext"));//防沉迷提醒提示1
        antiSecondText = (TextView) findViewById(ResourceUtils.getResourceId(this, "obratix_anti_secondtext"));//防沉迷提醒提示2

        backButton = (ImageButton) findViewById(ResourceIds.IdRes.backButton);
        closeButton = (ImageButton) findViewById(ResourceIds.IdRes.closeButton);
        titleText = (TextView) findViewById(ResourceIds.IdRes.titleText);
        backButton.setVisibility(View.VISIBLE);
        backIcon = (ImageView) findViewById(ResourceUtils.getResourceId(this,"obratix_title_logo"));
        closeIcon = (ImageView) findViewById(ResourceUtils.getResourceId(this,"obratix_title_logo_new"));
        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        touristSpace = findViewById(ResourceUtils.getResourceId(this,"obratix_space_tourist"));
        appleLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(this,"obratix_ll_apple"));
        appleLoginIcon = (ImageView) findViewById(ResourceUtils.getResourceId(this,"obratix_id_apple_login"));
        areaRegisterLayout = (RelativeLayout) findViewById(ResourceUtils.getResourceId(this,"obratix_registe_areaLayout"));
        areaTextView = (TextView) findViewById(ResourceUtils.getResourceId(this,"obratix_tv_area"));
        areaPopIcon = (ImageView) findViewById(ResourceUtils.getResourceId(this,"obratix_iv_pop"));
        // Shows the country name at CountryCodes.currentIndex only when the list is loaded;
        // otherwise the label keeps its layout text.
        if (null != CountryCodes.countryList && CountryCodes.countryList.size()>0){
            areaTextView.setText(CountryCodes.countryList.get(CountryCodes.currentIndex).getName());
        }

        // Area picker for the registration panel; opening it turns the arrow icon upward.
        areaPopupController = new AreaSelectPopup(context, areaTextView, areaRegisterLayout, registerPanel, areaRegisterLayout,areaPopIcon);
        areaRegisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopIcon.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_up"));
                areaPopupController.show();
            }
        });

        // The Apple login row replaces the tourist spacer only when the SDK config enables it.
        if(com.obratix.android.api.SdkConfig.getInstance().isAppleLoginOn()){
            appleLayout.setVisibility(View.VISIBLE);
            touristSpace.setVisibility(View.GONE);
        }

        //apple登录图标点击事件
        appleLoginIcon.setOnClickListener(new InputUtils.DebouncedClickListener(){
            @Override
            public void click(View v) {
                startAppleLogin();
            }
        });

        // A missing extras bundle makes these reads throw.
        args = this.getIntent().getExtras();
        callingPid = args.getInt("CallingPid");
        userinfoStore = new UserinfoCacheStore(context);
        userinfoCache = userinfoStore.getUserinfoCache();
        // tourist_bind: the passed credentials are saved as the current user, with
        // original_password set, so that restoreSavedAccount inside initViews copies them into the
        // login fields.
        if(args.getString("intent").equals("tourist_bind")){
            loginPanel.setVisibility(View.VISIBLE);
            try{
                username  = args.getString("username");
                password = args.getString("password");
            }catch(Exception e){
                LogUtils.printExceptionStackTrace(e);
                username  = "";
                password = "";
            }

            UserParcelable user = new UserParcelable();
            user.username = username;
            user.password = password;
            user.original_password = password;
            userStore.saveUser(user);
            initViews();
        }
        if (args.getString("intent").equals("login")) {
            // This collector is built from the game parameters already present. The extras copied
            // into them further down are not applied yet at this point.
            reportHelper = new CollectApi(context,com.obratix.android.model.SdkConfig.serverId,com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId,
                    "","1",com.obratix.android.model.SdkConfig.gameVersion,com.obratix.android.model.SdkConfig.channel,"3");
            loginChecker = new BiliLoginStatus();
            // Tries a cached account token first, then a logged-in tourist, then one-click login.
            // The first two branches hide anchorView and start a request behind a progress dialog;
            // the last two show a starting panel.
            userParcel = new UserStore(context).getUser();
            touristUser = new TouristUserStore(context).getTourist();
            if(null != userParcel && ! TextUtils.isEmpty(userParcel.access_token)){
                //之前登陆过的用户
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                anchorView.setVisibility(8);
                // true makes handleResultCode open the helper page when this cached login
                // succeeds.
                setAgreedAndLogin(true);
            }else if(null != touristUser && ! TextUtils.isEmpty(touristUser.access_token) && ! TextUtils.isEmpty(touristUser.uid_long+"") && touristUser.is_login){
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                anchorView.setVisibility(8);
                startLogin();
            }else if(autoLogin = loginChecker.oneClickLogin(this, reportHelper)){
                bindPanel.setVisibility(View.VISIBLE);
            }else{
                loginPanel.setVisibility(View.VISIBLE);
            }
            // initViews resets loginMode2 and pageState to 0, so the one-click mode has to be set
            // after it returns.
            initViews();
            if (autoLogin) {
                loginMode2 = 4;
                pageState = 4;
            }
            // Read after initViews so that the fields it filled can be emptied.
            switchingUser = args.getBoolean("isSwitchUser");
            if (switchingUser) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        } else if (args.getString("intent").equals("register")) {
            // Register launch: loginMode2 becomes 1, so back from the register panel, and the
            // title back button, finish with 6001.
            showPhoneRegister();
        }
        // The game parameters are overwritten from the extras on every launch, whichever branch ran
        // above.
        com.obratix.android.model.SdkConfig.appId = args.getString("appId");
        com.obratix.android.model.SdkConfig.channel = args.getString("channel");
        com.obratix.android.model.SdkConfig.serverId = args.getString("serverId");
        com.obratix.android.model.SdkConfig.merchantId = args.getString("merchantId");
        com.obratix.android.model.SdkConfig.key = args.getString("key");
        com.obratix.android.model.SdkConfig.appKey = args.getString("appKey");
        // Drops any result still stored for this caller, so the caller reads only the result of
        // this run.
        ActivityBridge.results.remove(Integer.valueOf(callingPid));

        // The remaining lookups bind the registration, real-name, activation and register-form
        // views for every intent.
        confirmEdit = (EditText) findViewById(ResourceIds.IdRes.confirmEdit);
        getCodeButton = (Button) findViewById(ResourceIds.IdRes.getCodeButton);
        accountLabel = (TextView) findViewById(ResourceIds.IdRes.accountLabel);
        areaLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.areaLayout);
        areaText = (TextView) findViewById(ResourceIds.IdRes.areaText);
        if (null != CountryCodes.countryList && CountryCodes.countryList.size()>0){
            areaText.setText(CountryCodes.countryList.get(CountryCodes.currentIndex).getName());
        }
        areaSelector = new AreaSelectPopup(context, areaText, areaContainer, anchorView, areaContainer);
        areaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaSelector.show();
            }
        });
        // For the register intent initViews has not run yet, so the login form is bound here,
        // while the loginMode2 1 and pageState 1 set by showPhoneRegister are kept.
        setupLoginForm();
        accountInput2 = (EditText) findViewById(ResourceIds.IdRes.accountInput2);
        newPasswordInput = (EditText) findViewById(ResourceIds.IdRes.newPasswordInput);
        codeEdit = (EditText) findViewById(ResourceIds.IdRes.codeEdit);
        getCodeBtn = (Button) findViewById(ResourceIds.IdRes.getCodeBtn);
        // onTick shows the whole seconds left, for example 42500 ms becomes "42", and keeps the
        // button unclickable until onFinish restores it.
        captchaHelper = new InputUtils.DefaultCountDownTimer() {

            public void onTick(long millisUntilFinished) {
                if (getCodeBtn != null) {
                    getCodeBtn.setText("" + millisUntilFinished / 1000);
                    getCodeBtn.setClickable(false);
                }
            }

            public void onFinish() {
                if (getCodeBtn != null) {
                    getCodeBtn.setClickable(true);
                    getCodeBtn.setText("获取");
                }
            }
        };
        // Type 0 does not require the terms box, and this listener disables both get-code buttons
        // after sending. The next one uses type 1, which requires agreeLayout to be checked, and
        // disables only its own button.
        getCodeBtn.setOnClickListener(this.new LogRegBtnObtionOnClickListener(defaultValue, newPasswordInput, "", "", captchaHelper, getCodeBtn, getCodeButton));
        getCodeButton.setOnClickListener(this.new LogRegBtnObtionOnClickListener(1, newPasswordInput, "", "", captchaHelper, getCodeButton));
        registerButton2 = (Button) findViewById(ResourceIds.IdRes.registerButton2);
        clearAccountButton = (ImageButton) findViewById(ResourceIds.IdRes.clearAccountButton);
        arrowButton = (ImageButton) findViewById(ResourceIds.IdRes.arrowButton);
        formScroll = (APScrollView) findViewById(ResourceIds.IdRes.formScroll);
        agreeLayout = (CheckBoxAgreeLayout) findViewById(ResourceIds.IdRes.agreeLayout);
        codeEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(arrowButton));
        codeEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(arrowButton));
        codeEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(codeEdit, arrowButton));
        newPasswordInput.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(clearAccountButton));
        newPasswordInput.setOnTouchListener(new InputUtils.TouchVisibilityListener(newPasswordInput, clearAccountButton));
        newPasswordInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(clearAccountButton));

        // Leaving the password field hides both clear buttons; focusing it scrolls the form to y =
        // 200.
        accountInput2.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearAccountButton.setVisibility(View.GONE);
                    arrowButton.setVisibility(View.GONE);
                } else {
                    formScroll.smoothScrollTo(0, 200);
                }
            }
        });
        clearAccountButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                newPasswordInput.setText("");
            }
        });

        arrowButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                codeEdit.setText("");

            }
        });
        // newPasswordInput shows the phone number through MaskTransformation; accountInput2 holds
        // the password and is hidden with the platform password transformation.
        MaskTransformation transformer = new MaskTransformation();
        newPasswordInput.setTransformationMethod(transformer);
        accountInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        forgotText = (TextView) findViewById(ResourceIds.IdRes.forgotText);
        if (forgotEnabled) {
            forgotText.setVisibility(View.VISIBLE);
            forgotText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAccountRegister();
                }
            });
        } else {
            forgotText.setVisibility(View.GONE);
        }

        // Close acts like hardware back, so onBackPressed decides by pageState.
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        

        // Finishes with result -2 and no error fields, unlike the -1 results of the back paths.
        findViewById(ResourceIds.IdRes.cancelLoginButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -2);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }

                Login_RegActivity.this.finishWithResult(jsonObject);
            }
        });
        authTipLayout = findViewById(ResourceIds.IdRes.authTipLayout);
        authFormLayout = findViewById(ResourceIds.IdRes.authFormLayout);
        captchaInput2 = (EditText) findViewById(ResourceIds.IdRes.captchaInput2);
        captchaCodeInput = (EditText) findViewById(ResourceIds.IdRes.captchaCodeInput);
        captchaSubmit = (Button) findViewById(ResourceIds.IdRes.captchaSubmit);
        captchaClearButton = (ImageButton) findViewById(ResourceIds.IdRes.captchaClearButton);
        captchaCodeClearButton = (ImageButton) findViewById(ResourceIds.IdRes.captchaCodeClearButton);
        captchaAuthButton = (Button) findViewById(ResourceIds.IdRes.captchaAuthButton);
        topTipText =  (TextView) findViewById(ResourceUtils.getResourceId(this, "obratix_id_top_tip"));
        topTipText.setText(com.obratix.android.api.SdkConfig.getInstance().getAuthContent() + "");
        captchaInput2.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(captchaClearButton));
        captchaInput2.setOnTouchListener(new InputUtils.TouchVisibilityListener(captchaInput2, captchaClearButton));
        captchaInput2.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(captchaClearButton));
        captchaCodeInput.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(captchaCodeClearButton));
        captchaCodeInput.setOnTouchListener(new InputUtils.TouchVisibilityListener(captchaCodeInput, captchaCodeClearButton));
        captchaCodeInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(captchaCodeClearButton));
        captchaClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaInput2.setText("");
            }
        });
        captchaCodeClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captchaCodeInput.setText("");
            }
        });
        // On the consent panel's form: with pendingAction 3 (tourist) the two fields go to
        // submitSmsCode; otherwise they are sent as a name and an id number for a real-name check
        // at step 0. Spaces are removed from both first.
        captchaSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputUtils.validateRealName(context, captchaInput2, captchaCodeInput)) {
                    if (pendingAction == 3) {
                        submitSmsCode(null);
                    } else {
                        String realName = (captchaInput2.getText().toString()).replaceAll(" ", "");
                        String cardNum = (captchaCodeInput.getText().toString()).replaceAll(" ", "");
                        // Step 0 makes a success show the form through showSuccessPanel instead of
                        // finishing the login, and tells the 5562 captcha result which fields to
                        // read again.
                        authStep = defaultValue;
                        submitRealNameVerification(realName, cardNum, authStep, null);
                    }
                }
            }
        });
        // Continues after the real-name step according to pendingAction. The 11001 result of the
        // real-name page runs the same dispatch.
        captchaAuthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pendingAction != -1) {
                    switch (pendingAction) {
                        case 1:
                            // Account login: opens the license page first when agreements must be
                            // signed and this mid has not agreed; license result 1001 then sends
                            // the account result.
                            LicenseRecord user4 = new LicenseRecord(context);
                            if (SdkConfig.getInstance().isAgreementSigned() && !user4.isAgreed(auth.mMid)) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent2 = new Intent(context,LicenseAgreementActivity.class);
                                intent2.putExtra("IN_TYPE","IN_TYPE_USER_LOGIN");
                                intent2.putExtra("UID",auth.mMid);

                                startActivityForResult(intent2,licenseRequestCode);
                            }else{
                                sendAccountResult();
                            }
                            break;
                        // Cached login: the same check with IN_TYPE_USER_AUTO_LOGIN and the stored
                        // uid; license result 1007 then returns the auto-login result.
                        case 2:
                            UserParcelable user3 = new UserStore(context).getUser();
                            LicenseRecord userCache = new LicenseRecord(context);
                            if(SdkConfig.getInstance().isAgreementSigned() && !userCache.isAgreed(user3.uid_long+"")){
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context,LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE","IN_TYPE_USER_AUTO_LOGIN");
                                intent.putExtra("UID",user3.uid_long+"");

                                startActivityForResult(intent,licenseRequestCode);
                            }else{
                                returnLoginResult();
                            }
                            break;
                        case 3:
                            finishTouristLogin();
                            break;
                        case 4:
                            closeHelperPage();
                            break;
                    }
                } else if (loginMode2 == defaultValue) {
                    accountInput.setText(username);
                    passwordInput.setText(password);
                    showLoginPanel();
                } else {
                    restoreLoginPanel();
                }
                // Reset so that a later press starts from the nothing-pending branch.
                pendingAction = -1;
            }
        });
        // When SdkConfig.isRealnameVerify is false this leaves for the starting panel; otherwise
        // it returns to the consent panel.
        backButton2 = (Button) findViewById(ResourceIds.IdRes.backButton2);
        backButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!SdkConfig.getInstance().isRealnameVerify()) {
                    if (loginMode2 == defaultValue) {
                        accountInput.setText(username);
                        passwordInput.setText(password);
                        showLoginPanel();
                    } else {
                        restoreLoginPanel();
                    }
                } else {
                    showAuthSubmit();
                }
            }
        });
        activateButton = (Button) findViewById(ResourceIds.IdRes.activateButton);
        activationCodeEdit = (EditText) findViewById(ResourceIds.IdRes.activationCodeEdit);
        // Starts SSO with request code 1000; the 1000 block of onActivityResult continues the
        // login.
        registerButton = (Button) findViewById(ResourceIds.IdRes.ssoButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSsoAuthorize(authCodeRequest);
            }
        });
        // Leaves the one-click bind panel for the login panel. showLoginPanel resets loginMode2 to
        // 0, so back finishes from there.
        switchText = (TextView) findViewById(ResourceIds.IdRes.bindSwitchText);
        switchText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                bindPanel.setVisibility(View.GONE);
                loginPanel.setVisibility(View.VISIBLE);
                showLoginPanel();
            }
        });
        confirmButton = (Button) findViewById(ResourceIds.IdRes.confirmButton);
        hintText = (TextView) findViewById(ResourceIds.IdRes.hintText);
        detailText = (TextView) findViewById(ResourceIds.IdRes.detailText);
        hintThirdText = (TextView) findViewById(ResourceIds.IdRes.hintThirdText);
        accountEdit = (EditText) findViewById(ResourceIds.IdRes.accountEdit);
        confirmAccountInput = (EditText) findViewById(ResourceIds.IdRes.confirmAccountInput);
        clearNewAccountButton = (ImageButton) findViewById(ResourceIds.IdRes.clearNewAccountButton);
        registerAgreeLayout = (CheckBoxAgreeLayout) findViewById(ResourceIds.IdRes.registerAgreeLayout);
        registerSubmit = (Button) findViewById(ResourceIds.IdRes.registerSubmit);

        clearNewAccountButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");

            }
        });
        accountEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(
                clearNewAccountButton));
        accountEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(accountEdit,
                clearNewAccountButton));
        accountEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(
                clearNewAccountButton));
        confirmAccountInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(
                clearNewAccountButton));

        MaskTransformation transformer2 = new MaskTransformation();
        accountEdit.setTransformationMethod(transformer2);
        confirmAccountInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Username registration: validateLoginInput checks the trimmed values, then
        // registerUsername reads the fields again and sends them with an empty validate string.
        registerSubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateLoginInput() ) {
                        registerUsername("");
                    }
                }
            }

        );

    }

    private final int requestCodeSecurity = 1003;
    private final int requestCodeRealName = 1004;
    private Button confirmButton2;
    /**
     * 2000: request code of the SSO launch from the tourist page. Its result binds the SSO account
     * to the stored open id through renewSession.
     */
    private static int authTokenRequest = 2000;
    private EditText appleNameInput;
    private ImageView appleArrow;
    private ImageButton appleClearButton;
    private EditText applePasswordInput;
    private TextView appleRegText;
    private TextView appleFindPwdText;
    private Button appleBindButton;
    private TextView countdownText;
    private Button bindSuccessButton;

    /**
     * 初始化登录页控件和点击事件
     */
    private void initViews() {
        // Mode and state start at 0 here (login panel); callers that need another mode set it
        // after this returns.
        loginMode2 = 0;
        pageState = 0;
        accountInput = (EditText) findViewById(ResourceIds.IdRes.accountInput);
        passwordInput = (EditText) findViewById(ResourceIds.IdRes.passwordInput);
        agreeCheckBox = (CheckBox) findViewById(ResourceIds.IdRes.agreeCheckBox);
        confirmButton2 = (Button) findViewById(ResourceIds.IdRes.loginButton); // 确认
        actionButton = (Button) findViewById(ResourceIds.IdRes.registerButton);
        spaceView = findViewById(ResourceUtils.getResourceId(context, "obratix_space"));
        clearButton = (ImageButton) findViewById(ResourceIds.IdRes.usernameDelete);
        scrollView = (APScrollView) findViewById(ResourceIds.IdRes.scrollView);
        areaHintText = (TextView) findViewById(ResourceIds.IdRes.areaHintText);
        areaName = (TextView) findViewById(ResourceIds.IdRes.areaName);
        usernameArrow = (ImageView) findViewById(ResourceIds.IdRes.usernameArrow);
        switchText2 = (TextView) findViewById(ResourceIds.IdRes.switchText);
        usernameArrow.setOnClickListener(new InputUtils.DebouncedClickListener() {

            @Override
            public void click(View v) {
                usernameArrow.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_up"));
                showAccountPopup(accountInput, passwordInput, usernameArrow);
            }
        });

        accountInput.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(clearButton));
        accountInput.setOnTouchListener(new InputUtils.TouchVisibilityListener(accountInput, clearButton));
        accountInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(clearButton));

        // On the login panel the title back button cancels with 6002. showPhoneRegister and
        // showBindSuccess later replace this listener with their own.
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BaseSDKConnectManager.getInstance().reportClickEvent(false, "Login_RegActivity", "close_login", "", "1", null);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", ErrorCodes.getMessage(6002));
                    jsonObject.put("error_code", 6002);

                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(jsonObject);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        // One MaskTransformation serves both fields; restoreSavedAccount, called below, switches
        // the password field to the platform password transformation.
        MaskTransformation maskTransformation = new MaskTransformation();
        accountInput.setTransformationMethod(maskTransformation);
        passwordInput.setTransformationMethod(maskTransformation);

        // Login button: strips newlines and surrounding spaces, validates, then either asks for a
        // captcha first or logs in directly.
        confirmButton2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BaseSDKConnectManager.getInstance().reportClickEvent(false, "Login_RegActivity", "login_btn", "", "1", null);
                username = accountInput.getText().toString().replace("\n", "").trim();

                password = passwordInput.getText().toString().replace("\n", "").trim();

                if (!validateCredentials(username, password)) {
                    return;
                }

                // Looks up the need_captch value the previous attempt stored for this username.
                // For example, after an attempt that returned "1" for user1, the next press opens
                // the 5555 captcha, and its result calls loginWithToken with the model.
                if (TextUtils.equals("1", extraParams.get(accountInput.getText().toString().replace("\n", "").trim()))) {
                    showCaptchaVerify(false, 5555);
                } else {
                    // The first attempt goes without a captcha; the server can still ask for one
                    // through codes 200000 and 200001.
                    loginWithToken(null);
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BaseSDKConnectManager.getInstance().reportClickEvent(false, "", "reg_btn", "", "1", null);
                showRegisterPanel();
            }
        });

        // Tourist entry: loginAccount with an empty challenge and no model logs in the stored
        // tourist or requests a new one.
        if (agreementRequired) {
            areaHintText.setVisibility(View.VISIBLE);
            areaHintText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginAccount("", null);
                }
            });

        } else {
            areaHintText.setVisibility(View.GONE);
        }
        // Opens the account-security page with request code 3001. anchorView is hidden while the
        // page is open, and the 3001 result makes it visible again.
        areaName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.setVisibility(View.INVISIBLE);
                WebActivity.goWebActivity(Login_RegActivity.this, SdkConfig.getInstance().getAccountSecurityUrl(), "忘记密码", 0, 3001);
            }
        });
        switchText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegisterPanel();
            }
        });

        // Login-only mode hides the register button and the tourist link and shows switchText2,
        // which still opens the register panel.
        if (com.obratix.android.model.SdkConfig.loginOnly) {
            spaceView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            switchText2.setVisibility(View.VISIBLE);
            areaHintText.setVisibility(View.GONE);
        }

        restoreSavedAccount();

        emailTabButton = (Button) findViewById(ResourceIds.IdRes.emailTab);
        phoneTabButton = (Button) findViewById(ResourceIds.IdRes.phoneTab);

        // Tab 1 opens the e-mail bind page and tab 2 the phone bind page.
        emailTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSecurityBind(1);
            }
        });
        phoneTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSecurityBind(2);
            }
        });

    }

    /**
     * Runs initViews once. onCreate calls this after the branches that may already have run it,
     * and the panel state chosen by those branches is kept.
     */
    private void setupLoginForm() {
        if (accountInput != null) {
            return;
        }
        int mode = loginMode2;
        int state = pageState;
        initViews();
        loginMode2 = mode;
        pageState = state;
    }

    /**
     * 打开绑定窗口
     *
     * @param type
     *            1 邮箱绑定，2 手机绑定
     */
    private void openSecurityBind(final int type) {

        // Fetches an RSA key and hash, encrypts the hash followed by the typed password, and opens
        // the bind page with the username and the ciphertext in the URL; the 3001 result brings
        // the dialog back. A failed fetch does nothing.
        AccountRequests.request(new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth authBean = bundle.getParcelable("rsaauth");
                // A missing rsaauth value ends the callback without a message.
                if (authBean == null) {
                    return;
                }

                try {
                    final RsaAuthInfo rsaAuthInfo = authBean.mRsa;

                    String mKey = rsaAuthInfo.publicKey;
                    String mHashStr = rsaAuthInfo.hash;

                    encryptedPassword = RsaUtils.encryptRsa(mHashStr + passwordInput.getText().toString(), mKey);
                    accountName = accountInput.getText().toString();
                    // Argument 1 puts type=2 in the URL and argument 2 puts type=1; the page
                    // titles follow the argument.
                    if (1 == type) {
                        // 使用邮箱绑定
                        anchorView.setVisibility(View.INVISIBLE);
                        WebActivity.goWebActivity(
                                Login_RegActivity.this,
                                SdkConfig.getInstance().getAccountBindUrl()+"?type=2&username="+ URLEncoder.encode(accountName)+"&password="+encryptedPassword,
                                "绑定安全邮箱",1,3001);
                    }
                    if (2 == type) {
                        // 手机号绑定
                        anchorView.setVisibility(View.INVISIBLE);
                        WebActivity.goWebActivity(
                                Login_RegActivity.this,
                                SdkConfig.getInstance().getAccountBindUrl()+"?type=1&username="+ URLEncoder.encode(accountName)+"&password="+encryptedPassword,
                                "绑定安全手机",2,3001);
                    }
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e);
                }

            }

            @Override
            public void onFailed(Bundle bundle) {
            }

        });

    }

    /**
     * Panel for binding a security e-mail or phone, opened through handler code 11 when the
     * password login fails with 500031. It sets pageState 11, where back empties the login fields
     * and, in mode 0, returns to the login panel.
     */
    private void showSecurityBind() {
        bindPanel2.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
        bindPanel2.setAnimation(outAnimation);
        loginPanel.setAnimation(inAnimation);
        inAnimation.start();
        outAnimation.start();
        titleText.setText("安全绑定");
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        pageState = 11;

    }

    /**
     * 苹果账号绑定成功后的提示页，倒计时结束或点击确认后执行回调
     * 
     * @param listener 确认后执行的点击回调
     */
    private void showBindSuccess(final InputUtils.DebouncedClickListener listener) {
        // Shows the bind-success page and runs listener when the user confirms, presses the title
        // back button or the countdown ends. The first two cancel the countdown before running it.
        // Each path shows a progress dialog first; the callers' listeners start
        // setAgreedAndLogin(false).
        hideAllPanels();
        appleBindSuccessLayout.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
        appleBindSuccessLayout.setAnimation(outAnimation);
        appleBindLayout.setAnimation(inAnimation);
        countdownText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_apple_success"));
        bindSuccessButton = (Button) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_apple_bind_success_comfirm"));
        // State 18 makes hardware back do nothing and lets the title back button run the listener.
        pageState = 18;
        bindSuccessButton.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                if (null != listener) {
                    if (null != countDownTimer2) {
                        countDownTimer2.cancel();
                        countDownTimer2 = null;
                    }
                    ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                    listener.onClick(v);
                }
            }
        });
        // This replaces the title back listener for the rest of the activity; outside state 18 it
        // cancels with 6002.
        backButton.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                if (pageState == 18) {
                    if (null != listener) {
                        if (null != countDownTimer2) {
                            countDownTimer2.cancel();
                            countDownTimer2 = null;
                        }
                        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                        listener.onClick(v);
                    }
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", -1);
                        jsonObject.put("error_msg", ErrorCodes.getMessage(6002));
                        jsonObject.put("error_code", 6002);
                    } catch (Exception e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                    finishWithResult(jsonObject);
                }
            }
        });
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        titleText.setText("提示");
        // Counts 6000 ms in 1000 ms ticks. onTick shows whole seconds, for example 3400 ms left
        // shows "3".
        countDownTimer2 = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                if (null != listener) {
                    ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                    // The countdown passes backButton as the clicked view.
                    listener.onClick(backButton);
                }
                if (null != countDownTimer2) {
                    countDownTimer2.cancel();
                    countDownTimer2 = null;
                }
            }
        }.start();

    }

    /**
     * 苹果注册绑定
     */
    private void showAppleBind() {
        // Form that binds an existing account to the open id from the Apple login. It animates
        // back when coming from the register panel (state 1) and forward otherwise, sets pageState
        // 17 and sets up its listeners on each call.
        hideAllPanels();
        appleBindLayout.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);

        if (pageState == 1) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            registerPanel.setAnimation(outAnimation);
            appleBindLayout.setAnimation(inAnimation);

        } else {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            appleBindLayout.setAnimation(outAnimation);
            appleTouristLayout.setAnimation(inAnimation);
        }
        appleNameInput = (EditText) findViewById(ResourceUtils.getResourceId(context, "obratix_edit_apple_name"));
        appleArrow = (ImageView) findViewById(ResourceUtils.getResourceId(context, "obratix_id_more_user_apple"));
        appleClearButton = (ImageButton) findViewById(ResourceUtils.getResourceId(context, "obratix_apple_usernameDel"));
        applePasswordInput = (EditText) findViewById(ResourceUtils.getResourceId(context, "obratix_edit_password_apple"));
        appleRegText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_tv_apple_reg"));
        appleFindPwdText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_tv_apple_findpwd"));
        appleBindButton = (Button) findViewById(ResourceUtils.getResourceId(context, "obratix_apple_bind"));
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
        pageState = 17;
        titleText.setText("绑定bilibili账号");
        appleNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    appleClearButton.setVisibility(View.VISIBLE);
                } else {
                    appleClearButton.setVisibility(View.GONE);
                }
            }
        });
        appleNameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (appleNameInput.getText().toString().length() != 0) {
                    appleClearButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        appleNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    appleClearButton.setVisibility(View.GONE);
                }
            }
        });
        appleClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appleNameInput.setText("");
            }
        });
        // Opens the saved-account drop-down aimed at the bind fields, so a choice fills the bind
        // name and password.
        appleArrow.setOnClickListener(new InputUtils.DebouncedClickListener() {

            @Override
            public void click(View v) {
                appleArrow.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_up"));
                showAccountPopup(appleNameInput, applePasswordInput, appleArrow);
            }
        });
        // accountType 17 makes the register panels show the bind title and makes doRegister send
        // the open id.
        appleRegText.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                accountType = 17;
                showRegisterPanel();
            }
        });
        appleFindPwdText.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                anchorView.setVisibility(View.INVISIBLE);
                WebActivity.goWebActivity(Login_RegActivity.this, SdkConfig.getInstance().getAccountSecurityUrl(), "忘记密码", 0, 3001);
            }
        });
        // Validates like the login form, then binds with auth.open_id, which submitAppleLogin
        // stored on the 500065 failure.
        appleBindButton.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                String nameStr = appleNameInput.getText().toString();
                String pwdStr = applePasswordInput.getText().toString();
                if (!validateCredentials(nameStr, pwdStr)) {
                    return;
                }
                loginThirdParty(null, nameStr, pwdStr, auth.open_id);
            }
        });

    }

    /**
     * 游客模式
     */
    private void showTourist() {
        // Tourist page reached after the Apple login reports 500065, or by leaving the bind form.
        // autoLogin decides the roles: after one-click login the main button starts SSO with
        // authTokenRequest and the link opens the bind form; otherwise the button opens the bind
        // form and the link returns to the login panel.
        hideAllPanels();
        appleTouristLayout.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        // Coming back from the bind form (17) uses the back animation; other sources animate
        // forward from the login panel.
        if (pageState == 17) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            appleTouristLayout.setAnimation(inAnimation);
            appleBindLayout.setAnimation(outAnimation);
        } else {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            appleTouristLayout.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);

        }

        touristNameText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_apple_tourist_name"));
        touristBindButton = (Button) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_apple_tourist_bind"));
        touristChangeText = (TextView) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_apple_tourist_change"));
        touristBiliText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_tv_apple_bili"));
        touristTipText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_id_apple_tourist_tip"));
        touristTipText.setText(SdkConfig.getInstance().getAppleTouristText() + "");
        backButton.setVisibility(View.GONE);
        // In one-click mode close stays available; otherwise no title button is shown, which
        // leaves the page's own buttons.
        if (autoLogin) {
            closeButton.setVisibility(View.VISIBLE);

            touristBindButton.setText(ResourceUtils.getStringId(context, "obratix_apple_tourist_auth"));

            touristChangeText.setText(ResourceUtils.getStringId(context, "obratix_apple_tourist_change_account"));

            touristBiliText.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);

            touristBindButton.setText(ResourceUtils.getStringId(context, "obratix_tourist_limit_bind"));

            touristChangeText.setText(ResourceUtils.getStringId(context, "obratix_apple_tourist_change"));

            touristBiliText.setVisibility(View.GONE);
        }

        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        // State 16: back returns to the login panel only in one-click mode and is ignored
        // otherwise.
        pageState = 16;
        titleText.setText("");

        touristBindButton.setOnClickListener(new InputUtils.DebouncedClickListener() {

            @Override
            public void click(View v) {
                if (autoLogin) {
                    launchSsoAuthorize(authTokenRequest);
                } else {
                    showAppleBind();
                }
            }
        });
        touristChangeText.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                if (autoLogin) {
                    showAppleBind();
                } else {
                    showLoginPanel();
                }
            }
        });

    }


	private Bundle bundle;

	private final int requestCode = 1001;
	private View phoneLoginPanel;
	// security activity
	private LinearLayout authFirstLayout;
	private View authSecondLayout;
	private TextView authIdNameText;
	private TextView authIdTypeText;
	private TextView authTopText;
	private TextView authTxtText;
	private EditText codeInput;

	/**
	 * Posts handler code 14 with arg1 1 or 2 for remind_status "1" or "2", and arg2 set to the
	 * step; any other status posts nothing. For example, status "2" from onLoginSuccess posts (14,
	 * 2, 2), which shows the second variant of the notice with step 2.
	 */
	private void sendRemindMessage(int state) {
		if (TextUtils.equals("1", auth.remind_status)) {
			Message msg = new Message();
			msg.what = 14;
			msg.arg1 = 1;
			msg.arg2 = state;
			handler.sendMessage(msg);
		} else if (TextUtils.equals("2", auth.remind_status)) {
			Message msg = new Message();
			msg.what = 14;
			msg.arg1 = 2;
			msg.arg2 = state;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 实名认证信息提示，可重新提交认证
	 *
	 * @param style
	 * @param step
	 */
	private void showAuthForm(int style, final int step) {

		// Real-name notice. Style 1 shows the first status label and colours and hides the link;
		// style 2 shows the second label and a link that confirms the current result through
		// confirmAuthResult. The update button switches to an input form (pageState 15), whose
		// submit sends a new name and id number with the same step.
		hideAllPanels();

		authFlag = style;
		authStep = step;

		antiFirstLayout.setVisibility(View.VISIBLE);
		anchorView.setVisibility(View.VISIBLE);
		authSecondLayout = findViewById(ResourceUtils.getResourceId(context,
                "auth_secondLayout"));
		authFirstLayout = (LinearLayout) findViewById(ResourceUtils.getResourceId(context,
                "auth_firstLayout"));
		authIdNameText = (TextView) findViewById(ResourceUtils.getResourceId(context,
                "obratix_id_name"));
		authIdTypeText = (TextView) findViewById(ResourceUtils.getResourceId(context,
                "obratix_id_type"));
		authUpdateButton = (Button) findViewById(ResourceUtils
                .getResourceId(context, "obratix_auth_update"));
		authGotoText = (TextView) findViewById(ResourceUtils.getResourceId(context,
				"obratix_id_goto"));
		authTopText = (TextView) findViewById(ResourceUtils.getResourceId(context,
                "obratix_id_top"));
		authTxtText = (TextView) findViewById(ResourceUtils.getResourceId(context,
                "obratix_auth_txt"));

		authNameInput = (EditText) findViewById(ResourceUtils
                .getResourceId(context, "obratix_edit_auth_name"));
		authNameClearButton = (ImageButton) findViewById(ResourceUtils
                .getResourceId(context, "obratix_auth_nameDel"));
		authIdNumberInput = (EditText) findViewById(ResourceUtils
                .getResourceId(context, "obratix_edit_auth_id_number"));
		authIdNumberClearButton = (ImageButton) findViewById(ResourceUtils
                .getResourceId(context, "obratix_auth_id_numberDel"));
		authSubmitButton = (Button) findViewById(ResourceUtils
                .getResourceId(context, "obratix_auth_submit"));

		authTopText.setText(Html.fromHtml(SdkConfig
                .getInstance().getSecurityFirstText() + ""));
		authTxtText.setText(Html.fromHtml(SdkConfig
                .getInstance().getSecuritySecondText() + ""));

		authFirstLayout.setVisibility(View.VISIBLE);
		authSecondLayout.setVisibility(View.GONE);
		authGotoText.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);

		// State 14 makes hardware back do nothing, and the close and back buttons are hidden as
		// well.
		pageState = 14;
		titleText.setText("提示");

		authNameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					authNameClearButton.setVisibility(View.GONE);
				} else {
					authNameClearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		authNameInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (authNameInput.getText().toString().length() != 0) {
					authNameClearButton.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		authNameInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					authNameClearButton.setVisibility(View.GONE);
				}
			}
		});

		authIdNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					authIdNumberClearButton.setVisibility(View.GONE);
				} else {
					authIdNumberClearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		authIdNumberInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (authIdNumberInput.getText().toString().length() != 0) {
					authIdNumberClearButton.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		authIdNumberInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							authIdNumberClearButton.setVisibility(View.GONE);
						}
					}
				});
		authNameClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authNameInput.setText("");
			}
		});
		authIdNumberClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authIdNumberInput.setText("");
			}
		});

		// Shows the name on record from auth, or an empty string when no auth is held.
		authIdNameText.setText(null != auth ? auth.auth_name : "");
		if (1 == style) {

			authIdTypeText.setText("无效");
			authIdTypeText.setTextColor(getResources().getColor(
					ResourceUtils.getColorId(context,
							"obratix_text_auth_first")));
			authIdTypeText.setBackgroundResource(ResourceUtils
                    .getDrawableId(context, "corners_shape_auth_first"));
			authGotoText.setVisibility(View.GONE);
		} else {
			authIdTypeText.setText("未成年");

			authIdTypeText.setTextColor(getResources().getColor(
					ResourceUtils.getColorId(context,
							"obratix_text_auth_second")));
			authIdTypeText.setBackgroundResource(ResourceUtils.getDrawableId(
					context, "corners_shape_auth_second"));
			authGotoText.setVisibility(View.VISIBLE);
			authGotoText.setOnClickListener(new InputUtils.DebouncedClickListener() {
				@Override
				public void click(View v) {
					// Passes an empty access key when auth is null, so the confirm call always
					// gets a non-null key.
					confirmAuthResult(null != auth ? auth.mAccessKey
							: "", step);
				}
			});
		}
		authSubmitButton.setOnClickListener(new InputUtils.DebouncedClickListener() {

			@Override
			public void click(View v) {
				if (InputUtils.validateRealName(context, authNameInput,
						authIdNumberInput)) {
					String name = authNameInput.getText().toString()
							.replaceAll(" ", "");
					String idNumber = authIdNumberInput.getText().toString()
							.replaceAll(" ", "");
					// The step decides what success does: 1 or 2 finishes the login, and any other
					// value shows the form panel.
					submitRealNameVerification(name, idNumber, step, null);
				}
			}
		});

		// State 15: back draws the notice again from authFlag and authStep.
		authUpdateButton.setOnClickListener(new InputUtils.DebouncedClickListener() {

			@Override
			public void click(View v) {
				authSecondLayout.setVisibility(View.VISIBLE);
				authFirstLayout.setVisibility(View.GONE);

				closeButton.setVisibility(View.VISIBLE);

				pageState = 15;
			}
		});

	}

	/**
	 * 通知用户是否下线的提醒
	 *
	 * @param title
	 * @param state
	 */
	private void showOfflineNotice(String title, int state) {
		// Blocking notice for anti-indulgence limits, shown through handler code 12. title becomes
		// the first line; state 1 selects the parent tip for the second line and any other value
		// the common tip. The submit button calls exitApp, and pageState 12 makes back do nothing.
		hideAllPanels();

		anchorView.setVisibility(View.VISIBLE);
		antiIndulgenceLayout.setVisibility(View.VISIBLE);

		inAnimation = AnimationUtils.loadAnimation(Login_RegActivity.this,
				ResourceIds.Anim.forwardExit);
		outAnimation = AnimationUtils.loadAnimation(Login_RegActivity.this,
				ResourceIds.Anim.forwardEnter);

		antiIndulgenceLayout.setAnimation(outAnimation);
		loginPanel.setAnimation(inAnimation);
		inAnimation.start();
		outAnimation.start();

		backButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);
		bindPanel.setVisibility(View.GONE);
		loginPanel.setVisibility(View.GONE);
		agreePanel.setVisibility(View.GONE);

		pageState = 12;
		titleText.setText("提示");

		antiFirstText.setText(Html.fromHtml(title));
		if (state == 1)
			antiSecondText.setText(Html.fromHtml(SdkConfig
                    .getInstance().getMinorParentTip()));
		else
			antiSecondText.setText(Html.fromHtml(SdkConfig.getInstance()
                    .getMinorCommonTip()));

		antiSubmitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
	}

	/**
	 * Clears exitEnabled first so that onDestroy does not post a cancel result. With
	 * isDisableExitGame set, the process ends after finish; otherwise the game's exit listener is
	 * called when one is registered, and the process ends when none is.
	 */
	private void exitApp() {
		exitEnabled = false;
		reportEvent("sdk_offline");
        if (SdkConfig.getInstance()
                .isDisableExitGame()) {
            finish();
            System.exit(0);
        } else {
            if (null != ObraTix.getInstance()
                    && null != ObraTix.mExitListener) {
                ObraTix.getInstance().mExitListener.onExit();
                finish();
            } else {
                finish();
                System.exit(0);
            }
        }
	}

	/**
	 * Reminder shown when user_limit_status is "1". The submit button runs listener, which in the
	 * callers continues the login through the license step. pageState 19 makes back do nothing, so
	 * the button is the only way on.
	 */
	private void showAntiRemindDialog(String title,
			final InputUtils.DebouncedClickListener listener) {
		hideAllPanels();
		antiRemindText = (TextView) findViewById(ResourceUtils
                .getResourceId(context, "obratix_anti_remind_text"));
		antiRemindSubmitButton = (Button) findViewById(ResourceUtils
                .getResourceId(context, "bagamesdk_anti_remind_submit"));

		anchorView.setVisibility(View.VISIBLE);
		antiRemindLayout.setVisibility(View.VISIBLE);

		inAnimation = AnimationUtils.loadAnimation(Login_RegActivity.this,
				ResourceIds.Anim.forwardExit);
		outAnimation = AnimationUtils.loadAnimation(Login_RegActivity.this,
				ResourceIds.Anim.forwardEnter);

		antiRemindLayout.setAnimation(outAnimation);
		loginPanel.setAnimation(inAnimation);
		inAnimation.start();
		outAnimation.start();

		backButton.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);

		pageState = 19;
		titleText.setText("提示");

		antiRemindText.setText(Html.fromHtml(title));
		antiRemindSubmitButton.setOnClickListener(listener);
	}

	/**
	 * Starting panel for the register intent. loginMode2 1 marks the launch, and the title back
	 * button is replaced so that it cancels with 6001 instead of 6002.
	 */
	private void showPhoneRegister() {
		loginMode2 = 1;
		pageState = 1;
		registerPanel.setVisibility(View.VISIBLE);
		ageGatePanel.setVisibility(View.GONE);
		forgotPanel.setVisibility(View.VISIBLE);
		captchaPanel.setVisibility(View.GONE);
		titleText.setText("手机号注册");
		closeIcon.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BaseSDKConnectManager.getInstance().reportClickEvent(false, "login", "close_login", "", "1", null);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", ErrorCodes.getMessage(6001));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(jsonObject);
            }
        });
	}

	/**
	 * Forgot-password panel, entered from the login panel (state 0) or back from its captcha
	 * (103); both end in state 7, and other states change neither the animation nor pageState.
	 * Each call clears the code and password fields.
	 */
	protected void showForgetPassword() {

		BaseSDKConnectManager.getInstance().reportPageViewEvent(true, "", "forget_pwd", "", "1", null);
		forgetPwdLayout.setVisibility(View.VISIBLE);
		ageGatePanel.setVisibility(View.VISIBLE);
		if (pageState == 0) {
			inAnimation = AnimationUtils.loadAnimation(this,
					ResourceIds.Anim.forwardExit);
			outAnimation = AnimationUtils.loadAnimation(this,
					ResourceIds.Anim.forwardEnter);
			forgetPwdLayout.setAnimation(outAnimation);
			loginPanel.setAnimation(inAnimation);
			inAnimation.start();
			outAnimation.start();
			titleText.setText("找回密码");
			backButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			backIcon.setVisibility(View.VISIBLE);
			closeIcon.setVisibility(View.GONE);
			loginPanel.setVisibility(View.GONE);
			pageState = 7;
		} else if (pageState == 103) {
			inAnimation = AnimationUtils.loadAnimation(this,
					ResourceIds.Anim.backEnter);
			outAnimation = AnimationUtils.loadAnimation(this,
					ResourceIds.Anim.backExit);
			forgetPwdLayout.setAnimation(inAnimation);
			changePasswordPanel.setAnimation(outAnimation);
			inAnimation.start();
			outAnimation.start();
			titleText.setText("找回密码");
			backButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
			backIcon.setVisibility(View.VISIBLE);
			closeIcon.setVisibility(View.GONE);

			changePasswordPanel.setVisibility(View.GONE);

			pageState = 7;
		}
		// Views and listeners are bound only the first time, while phoneInput is still null.
		if (phoneInput == null) {
			phoneInput = (EditText) findViewById(ResourceIds.IdRes.forgetPhoneInput);
			codeInput = (EditText) findViewById(ResourceIds.IdRes.forgetCodeInput);

			bindInput = (EditText) findViewById(ResourceIds.IdRes.forgetPasswordInput);
			bindClearButton = (ImageButton) findViewById(ResourceIds.IdRes.forgetPhoneClear);
			codeClearButton = (ImageButton) findViewById(ResourceIds.IdRes.forgetCodeClear);
			bindCodeButton = (Button) findViewById(ResourceIds.IdRes.forgetCodeButton);
			bindSubmitButton = (Button) findViewById(ResourceIds.IdRes.forgetSubmitButton);

			phoneInput.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(bindClearButton));
			phoneInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(bindClearButton));
			phoneInput.setOnTouchListener(new InputUtils.TouchVisibilityListener(phoneInput, bindClearButton));

			codeInput.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(codeClearButton));
			codeInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(codeClearButton));
			codeInput.setOnTouchListener(new InputUtils.TouchVisibilityListener(codeInput, codeClearButton));

			bindInput.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						bindClearButton.setVisibility(View.GONE);
						codeClearButton.setVisibility(View.GONE);
					}
				}
			});

			bindClearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phoneInput.setText("");
				}
			});
			codeClearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					codeInput.setText("");
				}
			});

			// SMS countdown of this panel. sendCaptchaCode starts it after a successful send
			// because the number came from phoneInput.
			countDownTimer = new InputUtils.SmsCodeCountDown(bindCodeButton);

			// Type 0 skips the terms check, and no buttons are passed, so the listener itself
			// disables nothing.
			bindCodeButton
					.setOnClickListener(new LogRegBtnObtionOnClickListener(
							0, phoneInput, "", "1",
							countDownTimer));
			bindSubmitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes true where the SMS registration step passes agreeLayout.isChecked().
					if (InputUtils.validateRegistration(context, phoneInput,
							codeInput, bindInput, true)) {
						submitPasswordChange();
					}
				}
			});

			// Sets the username-registration fields' transformations again, the same ones onCreate
			// already set.
			accountEdit.setTransformationMethod(new MaskTransformation());
			confirmAccountInput
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		codeInput.setText("");

		bindInput.setText("");
	}

	/**
	 * Consent panel for the real-name step (pageState 10), where back only shows a toast. The
	 * panel for the previous pageState 1, 6, 102 or 106 animates out.
	 */
	public void showAuthSubmit() {
		hideAllPanels();
		bindPanel.setVisibility(View.GONE);
		anchorView.setVisibility(View.VISIBLE);
		agreePanel.setVisibility(View.VISIBLE);
		authFormLayout.setVisibility(View.GONE);
		authTipLayout.setVisibility(View.VISIBLE);

		titleText.setText(getString(ResourceIds.Strings.authSubmitTitle));
		ageGatePanel.setVisibility(View.GONE);
		closeButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);
		inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
		outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
		if (pageState == 1) {
			registerPanel.setAnimation(inAnimation);
		} else if (pageState == 6) {
			authPanel.setAnimation(inAnimation);
		} else if (pageState == 102) {
			changePasswordPanel.setAnimation(inAnimation);
		} else if (pageState == 106) {
			privacyPanel.setAnimation(inAnimation);
		}
		agreePanel.setAnimation(outAnimation);
		inAnimation.start();
		outAnimation.start();

		registerPanel.setVisibility(View.GONE);
		authPanel.setVisibility(View.GONE);
		changePasswordPanel.setVisibility(View.GONE);
		privacyPanel.setVisibility(View.GONE);
		activatePanel.setVisibility(View.GONE);
		pageState = 10;
	}

	/**
	 * Same panel as showAuthSubmit. page becomes pendingAction, so captchaAuthButton and
	 * captchaSubmit know which login to finish afterwards, and the activate panel (state 3) can
	 * also animate out.
	 */
	public void showLoginAuthSubmit(int page) {
		hideAllPanels();
		this.pendingAction = page;
		bindPanel.setVisibility(View.GONE);
		anchorView.setVisibility(View.VISIBLE);
		agreePanel.setVisibility(View.VISIBLE);
		authFormLayout.setVisibility(View.GONE);
		authTipLayout.setVisibility(View.VISIBLE);

		titleText.setText(getString(ResourceIds.Strings.authSubmitTitle));
		ageGatePanel.setVisibility(View.GONE);
		closeButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);
		inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
		outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
		if (pageState == 1) {
			registerPanel.setAnimation(inAnimation);
		} else if (pageState == 6) {
			authPanel.setAnimation(inAnimation);
		} else if (pageState == 102) {
			changePasswordPanel.setAnimation(inAnimation);
		} else if (pageState == 106) {
			privacyPanel.setAnimation(inAnimation);
		} else if (pageState == 3) {
			activatePanel.setAnimation(inAnimation);
		}
		agreePanel.setAnimation(outAnimation);
		inAnimation.start();
		outAnimation.start();
		registerPanel.setVisibility(View.GONE);
		authPanel.setVisibility(View.GONE);
		changePasswordPanel.setVisibility(View.GONE);
		privacyPanel.setVisibility(View.GONE);
		loginPanel.setVisibility(View.GONE);
		activatePanel.setVisibility(View.GONE);
		pageState = 10;
	}

	/** 账号注册 */
	protected void showAccountRegister() {
		// Username-registration panel (pageState 6); back from it returns to the register panel.
		// It animates forward from the register panel or back from state 102, and empties the
		// password field.
		authPanel.setVisibility(View.VISIBLE);
		if (pageState == 1) {
			inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
			outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
			registerPanel.setAnimation(inAnimation);
			authPanel.setAnimation(outAnimation);
		} else if (pageState == 102) {
			inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
			outAnimation = AnimationUtils
					.loadAnimation(this, ResourceIds.Anim.backExit);
			changePasswordPanel.setAnimation(outAnimation);
			authPanel.setAnimation(inAnimation);
		}
		inAnimation.start();
		outAnimation.start();
		titleText.setText("账号注册");
		registerPanel.setVisibility(View.GONE);
		ageGatePanel.setVisibility(View.GONE);
		changePasswordPanel.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);
		pageState = 6;
		confirmAccountInput.setText("");

	}

    private View realNameInfoPanel;
    private TextView phoneText;

    /**
     * Return point of most flows. It animates back from the panel named by the previous pageState
     * (forward from the one-click bind panel, state 4), hides the other panels and resets
     * loginMode2 and pageState to 0, after which back cancels with 6002.
     */
    final void showLoginPanel() {
        hideAllPanels();

        anchorView.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
        if (pageState == 1) {
            loginPanel.setAnimation(inAnimation);
            registerPanel.setAnimation(outAnimation);
        } else if (pageState == 3) {
            loginPanel.setAnimation(inAnimation);
            activatePanel.setAnimation(outAnimation);
        } else if (pageState == 4) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            bindPanel.setAnimation(inAnimation);
            loginPanel.setAnimation(outAnimation);
        } else if (pageState == 7) {
            loginPanel.setAnimation(inAnimation);
            forgetPwdLayout.setAnimation(outAnimation);
        } else if (pageState == 10) {
            agreePanel.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);
        } else if (pageState == 106) {
            privacyPanel.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);
        } else if (pageState == 11) {
            bindPanel2.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);
        } else if (pageState == 12) {
            antiIndulgenceLayout.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);
        }
        inAnimation.start();
        outAnimation.start();

        titleText.setText("");

        antiFirstLayout.setVisibility(View.GONE);
        registerPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        bindPanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);
        privacyPanel.setVisibility(View.GONE);
        ageGatePanel.setVisibility(View.GONE);
        authPanel.setVisibility(View.GONE);
        forgetPwdLayout.setVisibility(View.GONE);
        agreePanel.setVisibility(View.GONE);
        bindPanel2.setVisibility(View.GONE);
        antiIndulgenceLayout.setVisibility(View.GONE);


        bottomLayout.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);

        loginMode2 = defaultValue;
        pageState = defaultValue;

    }

    /**
     * Back to the panel this launch started on: the one-click bind panel in mode 4, the login
     * panel otherwise.
     */
    private void restoreLoginPanel() {
        // Unlike showBindPanel this does not check pageState and plays no animation.
        if (loginMode2 != typeFour) {
            showLoginPanel();
            return;
        }
        hideAllPanels();
        anchorView.setVisibility(View.VISIBLE);
        bindPanel.setVisibility(View.VISIBLE);
        titleText.setText("");
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        pageState = typeFour;
    }

    /**
     * Returns from the activate panel to the one-click bind panel. onBackPressed calls it in mode
     * 4; any state other than 3 leaves the screen unchanged.
     */
    private void showBindPanel() {
        if (pageState != 3) {
            return;
        }

        bindPanel.setVisibility(View.VISIBLE);

        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
        bindPanel.setAnimation(inAnimation);
        activatePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        titleText.setText("");

        registerPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        loginPanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);
        ageGatePanel.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);

        pageState = typeFour;
    }

    /**
     * First step of phone registration (pageState 1). The animation depends on the source:
     * username registration (6), login (0), the register panel's captcha (105), the SMS step (2)
     * or the Apple bind form (17).
     */
    private void showRegisterPanel() {
        BaseSDKConnectManager.getInstance().reportPageViewEvent(false, "", "reg", "", "1", null);


        hideAllPanels();
        registerPanel.setVisibility(View.VISIBLE);
        ageGatePanel.setVisibility(View.GONE);
        forgotPanel.setVisibility(View.VISIBLE);

        if (pageState == stateLogin) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            registerPanel.setAnimation(inAnimation);
            authPanel.setAnimation(outAnimation);
        } else if (pageState == defaultValue) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            loginPanel.setAnimation(inAnimation);
            registerPanel.setAnimation(outAnimation);
        } else if (pageState == 105) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            registerPanel.setAnimation(inAnimation);
            changePasswordPanel.setAnimation(outAnimation);
        } else if (pageState == typeTwo) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            forgotPanel.setAnimation(inAnimation);
            captchaPanel.setAnimation(outAnimation);
        } else if (pageState == 17) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            appleBindLayout.setAnimation(inAnimation);
            registerPanel.setAnimation(outAnimation);
        }
        inAnimation.start();
        outAnimation.start();
        if (accountType == 17) {
            titleText.setText("手机号注册绑定");
        } else {
            titleText.setText("手机号注册");
        }


        loginPanel.setVisibility(View.GONE);
        authPanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);

        // In mode 0 the close button is shown and leads back to login; in the other modes the back
        // button is shown.
        if (loginMode2 == 0) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);

            backIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);

            backIcon.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
        }
        pageState = 1;
    }

    /**
     * Second registration step (pageState 2), reached through handler code 1004 after an SMS code
     * is sent. It shows the number being registered, makes the register button validate and call
     * doRegister with that send's captcha_key, and clears the code, nickname and password fields.
     */
    private void showPhoneRegisterPanel() {

        hideAllPanels();
        anchorView.setVisibility(View.VISIBLE);
        registerPanel.setVisibility(View.VISIBLE);
        captchaPanel.setVisibility(View.VISIBLE);
        phoneText.setText(newPasswordInput.getText().toString());
        registerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InputUtils.validateRegistration(context, newPasswordInput, codeEdit, accountInput2, agreeLayout.isChecked())) {
                    doRegister(captchaKey);

                }
            }
        });

        if (pageState == 1) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            forgotPanel.setAnimation(inAnimation);
            captchaPanel.setAnimation(outAnimation);
        } else if (pageState == 104) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backExit);
            changePasswordPanel.setAnimation(inAnimation);
            registerPanel.setAnimation(outAnimation);
        }


        inAnimation.start();
        outAnimation.start();
        if (accountType == 17) {
            titleText.setText("手机号注册绑定");
        } else {
            titleText.setText("手机号注册");
        }
        loginPanel.setVisibility(View.GONE);
        authPanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);
        forgotPanel.setVisibility(View.GONE);
        ageGatePanel.setVisibility(View.GONE);

        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);

        pageState = typeTwo;
        codeEdit.setText("");
        confirmEdit.setText("");
        accountInput2.setText("");
    }

    /**
     * Activation-code panel (pageState 3), shown through handler code 3 when a returned auth is
     * not active. The previous pageState decides what a valid code finishes: 0 gives an account
     * login (2001), 8 a new tourist (2002), 9 a cached tourist (2003), and any other state an
     * account login. Callers set 8 or 9 before they post the message, so the value is in place
     * when this runs.
     */
    private void showActivatePanel() {
        hideAllPanels();
        if (anchorView.getVisibility() == View.GONE || anchorView.getVisibility() == View.INVISIBLE) {
            anchorView.setVisibility(View.VISIBLE);
        }
        activatePanel.setVisibility(View.VISIBLE);

        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
        if (pageState == defaultValue) {
            loginPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        verifyActivationCode(2001);
                    }
                }
            });
        } else if (pageState == stateRegister) {
            loginPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        verifyActivationCode(2002);
                    }
                }
            });
        } else if (pageState == typeNine) {
            loginPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        verifyActivationCode(2003);
                    }
                }
            });
        } else {
            bindPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        verifyActivationCode(2001);
                    }
                }
            });
        }
        activatePanel.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();

        titleText.setText("激活");
        loginPanel.setVisibility(View.GONE);
        bindPanel.setVisibility(View.GONE);
        ageGatePanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);

        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);

        pageState = 3;
    }

    /**
     * Replaces the consent text with the real-name form inside the consent panel, with a forward
     * animation; pageState stays 10.
     */
    private void showSuccessPanel() {
        authFormLayout.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
        authTipLayout.setAnimation(inAnimation);
        authFormLayout.setAnimation(outAnimation);
        inAnimation.start();
        outAnimation.start();
        authTipLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a Coupon's hint, detail and validity range; for example start "10:00" and end "12:00"
     * give "10:00 ~ 12:00". The confirm button verifies the auth through handleAuthResult: 2001
     * when shown from the login panel (0), 2002 from a first tourist login (8), and from other
     * states it keeps its earlier listener. Sets pageState 5, where back finishes the login.
     */
    private void showRealNameInfo(Coupon realNameInfo) {
        realNameInfoPanel.setVisibility(View.VISIBLE);
        hintText.setText(realNameInfo.getHint());
        detailText.setText(realNameInfo.getDetail() + realNameInfo.getDetailExtra());
        hintThirdText.setText(realNameInfo.getStartTime() + " ~ " + realNameInfo.getEndTime());
        if (pageState == defaultValue) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleAuthResult(2001);
                }
            });
        } else if (pageState == stateRegister) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleAuthResult(2002);
                }
            });
        }
        titleText.setText("");
        loginPanel.setVisibility(View.GONE);
        bindPanel.setVisibility(View.GONE);
        activatePanel.setVisibility(View.GONE);
        ageGatePanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);

        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);

        pageState = stateRealNameInfo;
    }


    /**
     * Requests the soft keyboard for accountInput, whichever field the caller focused.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(accountInput, InputMethodManager.SHOW_FORCED);
    }

    private void focusUsername() {
        passwordInput.clearFocus();
        accountInput.requestFocus();
        showKeyboard();
    }

    private void focusPassword() {
        accountInput.clearFocus();
        passwordInput.requestFocus();
        showKeyboard();
    }

    /**
     * Checks a username and password pair: both must be non-empty and the password must pass
     * sessionManager.checkPassword. On failure it shows a toast and focuses a login-panel field.
     */
    private boolean validateCredentials(String account, String password) {
        if (account.length() == 0) {
            ToastUtils.show(context, "请输入用户名");
            focusUsername();
            return false;
        }

        if (password.length() == 0) {
            ToastUtils.show(context, "请输入密码");
            focusPassword();
            return false;
        }

        if (!LoginManager.sessionManager.checkPassword(password)) {
            ToastUtils.show(context, "密码格式不正确，请输入正确的密码");
            focusPassword();
            return false;
        }

        return true;
    }

    /**
     * A non-empty activation code passes; an empty one shows a toast and focuses the field.
     */
    private boolean validateActivationCode() {
        if (!TextUtils.isEmpty(activationCodeEdit.getText().toString())) {
            return true;
        } else {
            ToastUtils.show(context, "请输入激活码");
            activationCodeEdit.requestFocus();
            showKeyboard();
            return false;
        }
    }

    private void focusAccountField() {
        confirmAccountInput.clearFocus();
        accountEdit.requestFocus();
        showKeyboard();
    }

    private void focusLoginPasswordField() {
        accountEdit.clearFocus();
        confirmAccountInput.requestFocus();
        showKeyboard();
    }

    private void focusPhoneField() {
        accountInput2.clearFocus();
        newPasswordInput.requestFocus();
        showKeyboard();
    }

    /**
     * Validates the username-registration form and stores the trimmed values in username and
     * password. The name must be non-empty, must pass checkAccount4Bili and must fail both
     * checkAccountQQ and checkPhone; the password must be non-empty and pass checkPassword; and
     * the terms box must be ticked.
     */
    protected boolean validateLoginInput() {
        username = accountEdit.getText().toString().replace("\n", "").trim();
        password = confirmAccountInput.getText().toString().replace("\n", "").trim();

        if (username.length() == 0) {
            ToastUtils.show(context, "请输入用户名");
            focusAccountField();
            return false;
        }

        if (!LoginManager.sessionManager.checkAccount4Bili(username)) {
            ToastUtils.show(context, "用户名格式不正确，请输入正确的用户名");
            focusAccountField();
            return false;
        }

        if (LoginManager.sessionManager.checkAccountQQ(username)) {
            ToastUtils.show(context, "请不要使用9-11位纯数字用户名");
            focusAccountField();
            return false;
        }

        if (LoginManager.sessionManager.checkPhone(username)) {
            ToastUtils.show(context, "请不要使用电话作为用户名");
            focusAccountField();
            return false;
        }

        if (password.length() == 0) {
            ToastUtils.show(context, "请输入密码");
            focusLoginPasswordField();
            return false;
        }

        if (!LoginManager.sessionManager.checkPassword(password)) {
            ToastUtils.show(context, "密码格式不正确，请输入正确的密码");
            focusLoginPasswordField();
            return false;
        }

        agreedToTerms = registerAgreeLayout.isChecked();
        if (!agreedToTerms) {
            ToastUtils.show(context, "您没有同意我们的服务条款");
            focusPhoneField();
            return false;
        }
        return true;
    }

    /**
     * Sends a name and id number for the uid in UserStore. On success the fields are cleared and
     * realname_verified is set to 1 in both UserStore and AuthStorage; then mode 1 or 2 finishes
     * the login through handleLoginSuccess(mode), and other modes show the form panel. captchModel
     * is null on the first try and carries the solved captcha when the 5562 result retries.
     */
    private void submitRealNameVerification(String name, String idNumber, int mode, CaptchModel captchModel) {
        UserParcelable user = new UserStore(context).getUser();
        String uid = String.valueOf(user.uid_long);

        AccountRequests.verifyRealName(uid, name, idNumber, captchModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                captchaInput2.setText("");
                captchaCodeInput.setText("");
                user.realname_verified = 1;
                UserStore store = new UserStore(context);
                store.saveUser(user);

                AuthStorage.updateUser(user);
                if (mode == 1) {
                    handleLoginSuccess(mode);
                } else if (mode == 2) {
                    handleLoginSuccess(mode);
                } else {
                    showSuccessPanel();
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                String message = "";
                String stringExtra = bundle.getString("message");
                int code = bundle.getInt("e_code", NO_CODE);
                try {
                    message = bundle.getString("limit_alert_message");
                } catch (Throwable e) {
                }


                // The anti-indulgence codes go to showLoginError with limit_alert_message. 200000
                // asks for a non-SMS captcha and 200001 for an SMS one, both answered on 5562.
                if (code == 500034) {
                    showLoginError(code, message);
                } else if (code == 500035) {
                    showLoginError(code, message);
                } else if (code == 500037) {
                    showLoginError(code, message);
                } else if (code == 500038) {
                    showLoginError(code, message);
                } else if (code == 200000) {
                    Login_RegActivity.this.showCaptchaVerify(false, 5562);
                } else if (code == 200001) {
                    Login_RegActivity.this.showCaptchaVerify(true, 5562);
                } else {
                    ToastUtils.show(context, stringExtra);
                }

            }

        });
    }

    /**
     * Tourist variant of the real-name check. It uses the tourist uid and the two consent-form
     * fields, and on success only clears them and shows the form panel. Captcha retries come back
     * on 5561.
     */
    private void submitSmsCode(CaptchModel captchModel) {
        TouristUserStore store = new TouristUserStore(context);
        UserParcelable user = store.getTourist();
        String uid = String.valueOf(user.uid_long);

        String authToken = captchaInput2.getText().toString().replaceAll(" ", "");
        String verificationCode = captchaCodeInput.getText().toString().replaceAll(" ", "");

        AccountRequests.verifyRealName(uid, authToken, verificationCode, captchModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                captchaInput2.setText("");
                captchaCodeInput.setText("");
                showSuccessPanel();
            }

            @Override
            public void onFailed(Bundle bundle) {
                String message = bundle.getString("message");
                int code = bundle.getInt("e_code", NO_CODE);
                if (code == 200000) {
                    Login_RegActivity.this.showCaptchaVerify(false, 5561);
                } else if (code == 200001) {
                    Login_RegActivity.this.showCaptchaVerify(true, 5561);
                } else {
                    ToastUtils.show(context, message);
                }
            }
        });
    }

    /**
     * Sends the forgot-password change with the country code at CountryCodes.currentIndex;
     * codeInput's text goes into the newPassword argument and bindInput's into oldPassword. A true
     * result returns to the login panel with a toast; no onFailed override is given here.
     */
    protected void submitPasswordChange() {
        String phone = phoneInput.getText().toString().trim();
        String oldPassword = bindInput.getText().toString().trim();
        String newPassword = codeInput.getText().toString().trim();
        String countryCode = String.valueOf(CountryCodes.countryList.get(CountryCodes.currentIndex).getCode());

        AccountRequests.changePassword(phone, countryCode, newPassword, oldPassword, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                Boolean result = bundle.getBoolean("result");
                if (result.booleanValue()) {
                    showLoginPanel();
                    ToastUtils.show(context, "修改成功");
                }
            }

        });
    }

  boolean loginFlag = false;
  /**
   * Last code given to setPendingRequest; the 3002 result runs handleResultCode with it again. It
   * is -1 before any login, and handleResultCode ignores -1.
   */
  private int pendingRequest = -1;

  /**
   * Reloads the country list and writes the selected country's name into both area labels; a
   * failure leaves the labels unchanged.
   */
  private void refreshAreaText() {
    AccountRequests.loadCountryList(new SimpleTaskCallBackListener(context) {

      @Override
      public void onSuccess(Bundle data) {
        areaText.setText(CountryCodes.countryList.get(CountryCodes.currentIndex)
            .getName());
        areaTextView.setText(CountryCodes.countryList
            .get(CountryCodes.currentIndex).getName());

      }

      @Override
      public void onFailed(Bundle data) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onFinish() {
      }

    });
  }

  /**
   * Fetches a captcha behind a progress dialog and opens CaptchaWebActivity with it. sceneId is
   * passed along and is the number onActivityResult matches for the retry: 5555 password login,
   * 5557 bind, 5561 and 5562 real-name, 5563 to 5566 the token, SSO and cached logins.
   */
  protected void showCaptchaVerify(final boolean isSms, final int sceneId) {
    ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...",
        true, false);

    AccountRequests.requestCaptcha(1, new SimpleTaskCallBackListener(context) {

      @Override
      public void onSuccess(Bundle bundle) {
        // A null bundle counts as a failure: a toast and a -8888 report.
        if (null != bundle) {
          // anchorView is hidden while the captcha page is on top; the result handlers make it
          // visible again.
          anchorView.setVisibility(View.INVISIBLE);
          CaptchaResult result = bundle.getParcelable("captchResult");
          CaptchaWebActivity.goWebActivity(Login_RegActivity.this, result,
              isSms, 1, sceneId);
          try {
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId,
                com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channel, "", "1",
                com.obratix.android.model.SdkConfig.gameId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportLogin(0, username, 0, "");
            Map<String, String> logMap2 = new HashMap<String, String>();
            logMap2.put("code", "0");
            logMap2.put("result", "0");
            logMap2.put("account", username);
            logMap2.put("message", "");
            logMap2.put("actionname", "login");
            logMap2.put("position", "fast_verify");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                "Login_RegActivity", "login", "", "1", logMap2);
          } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
          }
        } else {
          ToastUtils.show(context, "获取安全验证失败，请重试");
          try {
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId,
                com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channel, "", "1",
                com.obratix.android.model.SdkConfig.gameId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportLogin(1, username, -8888, "bundle is null");
          } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
          }
        }

        ProgressDialogUtils.dismissProgressDialog();
      }

      @Override
      public void onFailed(Bundle data) {
        ProgressDialogUtils.dismissProgressDialog();
        ToastUtils.show(context, "获取安全验证失败，请重试");
        try {
          int eCode = data.getInt("e_code");
          String message = data.getString("message");
          reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId,
              com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channel, "", "1", com.obratix.android.model.SdkConfig.gameId,
              com.obratix.android.model.SdkConfig.sdkVersion, "3");
          reportHelper
              .reportLogin(1, username, eCode, message + "----start_captcha");
        } catch (Throwable e) {
          LogUtils.printThrowableStackTrace(e, true);
        }
      }
    });
  }

  /**
   * Finishes with result "1" as a string and no user data.
   */
  final void finishWithSuccess() {
    JSONObject reportInfo = new JSONObject();
    try {
      reportInfo.put("result", "1");
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
    }
    finishWithResult(reportInfo);
  }

  /**
   * Registers a username and password. On success the uid is saved as the current user and the
   * prompt panel (106) is shown. A -105 failure posts handler code 1001 without a model, which
   * opens the image captcha panel; other failures show the message.
   */
  private void registerUsername(String validate) {
    username = accountEdit.getText().toString();
    password = confirmAccountInput.getText().toString();
    userParcel.username = username;
    userParcel.password = password;

    AccountRequests.registerAccount(username, validate, password,
        new SimpleTaskCallBackListener(context) {
          @Override
          public void onSuccess(Bundle data) {
            String uid = data.getString("uid");
            UserParcelable userinfo = new UserParcelable();
            // uid must be numeric text, otherwise parseLong throws.
            userinfo.uid_long = Long.parseLong(uid);
            userinfo.username = username;
            userStore.saveUser(userinfo);

            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId,
                com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channel, uid, "1",
                com.obratix.android.model.SdkConfig.gameId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportRegister(0, username, 0, "");
            Map<String, String> logMap1 = new HashMap<String, String>();
            logMap1.put("code", "0");
            logMap1.put("result", "0");
            logMap1.put("account", username);
            logMap1.put("message", "");
            logMap1.put("actionname", "login");
            logMap1.put("postion", "doRegUname");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "",
                "reg", "", "1", logMap1);
            showPromptPanel();
          }

          @Override
          public void onFailed(Bundle data) {
            int eCode = data.getInt("e_code");
            String message = data.getString("message");
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId,
                com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channel, "", "1", com.obratix.android.model.SdkConfig.gameId,
                com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportRegister(1, username, eCode, message);
            Map<String, String> logMap1 = new HashMap<String, String>();
            logMap1.put("code", eCode + "");
            logMap1.put("result", "1");
            logMap1.put("account", username);
            logMap1.put("message", message);
            logMap1.put("actionname", "reg");
            logMap1.put("postion", "doRegUname");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                "LoginRegActivity", "reg", "", "1", logMap1);
            if (eCode == -105) {
              if (backPressed
                  && changePasswordPanel.getVisibility() == View.VISIBLE) {
                ToastUtils.show(context, message);
                backPressed = false;
              }

              // With obj left unset, showCaptcha receives a null model.
              Message msg = new Message();
              msg.what = 1001;
              handler.sendMessage(msg);
            } else {
              ToastUtils.show(context, message);
            }

          }
        });
  }

  /**
   * Notice after a username registration (pageState 106), where back does nothing and close is
   * hidden. The username panel (6) or state 102 animates out.
   */
  private void showPromptPanel() {
    titleText.setText("提示");
    privacyPanel.setVisibility(View.VISIBLE);
    closeButton.setVisibility(View.INVISIBLE);
    backButton.setVisibility(View.GONE);
    backIcon.setVisibility(View.VISIBLE);
    closeIcon.setVisibility(View.GONE);
    inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
    outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);

    if (pageState == 6) {
      authPanel.setAnimation(inAnimation);
    } else if (pageState == 102) {
      changePasswordPanel.setAnimation(inAnimation);
    }

    privacyPanel.setAnimation(outAnimation);

    inAnimation.start();
    outAnimation.start();
    authPanel.setVisibility(View.GONE);
    changePasswordPanel.setVisibility(View.GONE);
    pageState = 106;
  }

  /**
   * Routes a login result by code: 1 password login, 2 SSO, 3 refreshed cached login, 4 cached
   * login without refresh, 5 Apple. Codes 1, 2 and 5 first show the tip panel when the
   * paid-download flags are active, and each code shows the activate panel through handler code 3
   * when auth is not active. Otherwise the auth is saved and codes 1, 2 and 5 finish through
   * handleLoginSuccess, while 3 and 4 go through onLoginSuccess and then the helper page or the
   * license steps.
   */
  private void handleResultCode(int resultCode) {
    switch (resultCode) {

    case 1:
      if (InputUtils.isActive(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
        showCaptchaPanel();
      } else {
        if (!auth.mActivate) {
          Message msg = new Message();
          msg.what = 3;
          handler.sendMessage(msg);
          break;
        } else {
          AuthStorage.saveUserAuth(userParcel, auth);
          handleLoginSuccess(auth, true, resultCode);
        }
      }
      break;

    case 2:
      if (InputUtils.isActive(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
        showCaptchaPanel();
      } else {
        if (!auth.mActivate) {
          Message msg = new Message();
          msg.what = 3;
          handler.sendMessage(msg);
        } else {
          // The name and password are emptied before saving, so handleLoginSuccess reports
          // auth.mUName as the account and adds nothing to the drop-down map.
          username = "";
          password = "";

          userParcel.username = username;
          AuthStorage.saveUserAuth(userParcel, auth);
          handleLoginSuccess(auth, false, resultCode);
        }
      }

      break;
    case 3:
      if (!auth.mActivate) {
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
        break;
      }
      onLoginSuccess(userParcel, auth);
      AuthStorage.saveUserAuth(userParcel, auth);
      if (agreed) {
        openHelperPage();
      } else {
        onLoginSuccess();
      }
      break;

    case 4:
      if (!auth.mActivate) {
        Message msg = new Message();
        msg.what = 3;
        // auth.mExpires is filled from userParcel.expire_in before the activate panel; for example
        // an expire_in of 1700000000 becomes the string "1700000000".
        auth.mExpires = String.valueOf(userParcel.expire_in);
        handler.sendMessage(msg);
        break;
      }
      onLoginSuccess(userParcel, auth);
      AuthStorage.saveUserAuth(userParcel, auth);
      if (agreed) {
        openHelperPage();
      } else {
        onLoginSuccess();
      }

      break;
    case 5:
      if (InputUtils.isActive(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
        showCaptchaPanel();
      } else {
        if (!auth.mActivate) {
          Message msg = new Message();
          msg.what = 3;
          handler.sendMessage(msg);
        } else {
          username = "";
          password = "";
          userParcel.username = username;
          AuthStorage.saveUserAuth(userParcel, auth);
          handleLoginSuccess(auth, false, resultCode);
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Remembers the code so the 3002 result can run the same routing again, then routes it now.
   */
  private void setPendingRequest(int pending) {
    this.pendingRequest = pending;
    handleResultCode(pending);

  }

  /**
   * Password login. It sends the typed name and password, together with the cached uid and token
   * for that name when userinfoCache has an entry with a positive uid, and otherwise those of
   * userParcel. captch is null on the first try and holds the solved model on the 5555 retry.
   */
  private void loginWithToken(CaptchModel captch) {
    username = accountInput.getText().toString();
    password = passwordInput.getText().toString();
    String token = userParcel.access_token;
    String uid = String.valueOf(userParcel.uid_long);
    userParcel.username = username;
    userParcel.password = password;
    // 如果输入了用户名，则去列表里面拿记录下来的token和uid
    if (!TextUtils.isEmpty(username)) {
      // For example, a typed name whose cached entry has uid 42 sends uid "42" and that entry's
      // token; an unknown name keeps the values from userParcel.
      UserParcelable login_user = userinfoCache.mUserinfoList.get(username);
      if (login_user == null) {
      } else {
        if (login_user.uid_long > 0) {
          token = login_user.access_token;
          uid = String.valueOf(login_user.uid_long);
        }
      }
    }
    AccountRequests.login(username, password, uid, token,
        captch, new SimpleTaskCallBackListener(context) {
          @Override
          public void onSuccess(Bundle data) {
            ObraTixAuth auth = null;
            try {
              // Stored on success too, so the next press of the login button knows whether to ask
              // for a captcha first.
              extraParams.put(username, data.getString("need_captch"));
            } catch (Throwable e) {
            }
            try {
              auth = data.getParcelable("auth");
            } catch (Throwable e) {
            }
            // A missing auth ends the success without any panel change.
            if (auth == null) {
              return;
            }

            Login_RegActivity.this.auth = auth;
            setPendingRequest(1);
          }

          @Override
          public void onFailed(Bundle data) {
            String remainTime = "";
            int eCode = data.getInt("e_code", -1);
            String message = data.getString("message");
            try {
              extraParams.put(username, data.getString("need_captch"));
            } catch (Throwable e) {
            }
            try {
              remainTime = data.getString("limit_alert_message");
            } catch (Throwable e) {
            }
            // 500001 shows the activate panel through handler code 3.
            if (eCode == 500001) {
              Message msg = new Message();
              msg.what = 3;
              handler.sendMessage(msg);
              return;
            }
            // 500031 opens the security-bind panel through handler code 11 and then continues to
            // the toast and failure report below.
            if (eCode == 500031) {
              Message msg = new Message();
              msg.what = 11;
              handler.sendMessage(msg);
            } else if (eCode == 200000) {
              showCaptchaVerify(false, 5555);
              return;
            } else if (eCode == 200001) {
              showCaptchaVerify(true, 5555);
              return;
            } else
            // 青少年模式返回码
            if (eCode == 500034) {
              // A per-code tip from minorGuardianTips wins over the default; when the lookup
              // throws or returns an empty tip, the default for this code is used.
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorOverLimitTip;
              }

              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorOverLimitTip;
              }
              Message msg = new Message();
              msg.what = 12;
              try {
                // "%1%" is replaced with limit_alert_message, a missing one with nothing. For
                // example, "wait %1%" with "5 min" becomes "wait 5 min".
                msg.obj = postMessage.replace("%1%", remainTime != null ? remainTime : "");
              } catch (Throwable e) {
              }
              handler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", remainTime);
              return;
            } else if (eCode == 500035) {
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorDailyOverTip;
              }
              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorDailyOverTip;
              }
              Message msg = new Message();
              msg.what = 12;
              try {
                msg.obj = postMessage.replace("%1%", remainTime != null ? remainTime : "");
              } catch (Throwable e) {
              }
              handler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", remainTime);
              return;
            } else if (eCode == 500037) {
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorTimeRangeTip;
              }
              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorTimeRangeTip;
              }
              // 500037 and 500038 send the tip without substitution and with arg1 1, so the notice
              // shows the parent tip.
              Message msg = new Message();
              msg.what = 12;
              msg.obj = postMessage;
              msg.arg1 = 1;
              handler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", "");
              return;
            } else if (eCode == 500038) {
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorDailyLimitTip;
              }
              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorDailyLimitTip;
              }
              Message msg = new Message();
              msg.what = 12;
              msg.obj = postMessage;
              msg.arg1 = 1;
              handler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", "");
              return;
            }
            // Any other code shows the message and reports the failure with the account login
            // type.
            ToastUtils.show(context, message);
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId,
                com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channel, "", "1",
                com.obratix.android.model.SdkConfig.gameId, com.obratix.android.model.SdkConfig.sdkVersion, "3");

            reportHelper.reportLoginWithMethod(1, username, eCode, message,
                CollectApi.accountLoginType);
            Map<String, String> logMap1 = new HashMap<String, String>();
            logMap1.put("code", eCode + "");
            logMap1.put("result", "1");
            logMap1.put("account", username);
            logMap1.put("message", message);
            logMap1.put("actionname", "login");
            logMap1.put("postion", "loginFail");
            logMap1.put(CollectApi.loginMethodKey,
                CollectApi.accountLoginType);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                "Login_RegActivity", "login", "", "1", logMap1);
          }

        });
  }

  /**
   * Tip panel shown when a returned auth has the paid-download flags active according to
   * InputUtils.isActive; the callers go no further. Close and back are hidden, and pageState is
   * left unchanged.
   */
  final void showCaptchaPanel() {
    hideAllPanels();
    anchorView.setVisibility(View.VISIBLE);
    titleText.setText("提示");
    tipPanel.setVisibility(View.VISIBLE);
    inAnimation = AnimationUtils
        .loadAnimation(this, ResourceIds.Anim.forwardEnter);
    outAnimation = AnimationUtils
        .loadAnimation(this, ResourceIds.Anim.forwardExit);
    tipPanel.setAnimation(inAnimation);
    if (pageState == 0) {
      loginPanel.setAnimation(outAnimation);
    } else if (pageState == 4) {
      bindPanel.setAnimation(outAnimation);
    }
    bindPanel.setVisibility(View.GONE);
    loginPanel.setVisibility(View.GONE);
    closeButton.setVisibility(View.GONE);
    backButton.setVisibility(View.GONE);
    backIcon.setVisibility(View.VISIBLE);
    closeIcon.setVisibility(View.GONE);
  }

  /**
   * Sends the activation code with auth's access key. On success only mActivate is copied from the
   * reply into auth, and type decides the finish: 2001 an account login (handleLoginSuccess, then
   * the user auth is saved), 2002 a new tourist, 2003 a cached tourist. No onFailed override is
   * given here.
   */
  private void verifyActivationCode(final int type) {
    String accesskey = auth.mAccessKey;
    String activateionCode = activationCodeEdit.getText().toString();
    AccountRequests.verifyActivationCode(accesskey, activateionCode,
        new SimpleTaskCallBackListener(context) {
          @Override
          public void onSuccess(Bundle data) {
            ObraTixAuth resultAuth = data.getParcelable("auth");
            if (resultAuth != null) {
              auth.mActivate = resultAuth.mActivate;

              if (type == 2001) {
                handleLoginSuccess(auth, true, -1);
                AuthStorage.saveUserAuth(userParcel, auth);
              } else if (type == 2002) {
                handleTouristAuth(auth);
              } else if (type == 2003) {
                handleTouristLoginSuccess(touristUser, auth);
              }

            }

          }

        });
  }

  /**
   * Starts the external SSO app for a result with requestCode (1000 or 2000). The new flow sends
   * an authorize action with the channel as target_subid; the old flow targets the app's SSO
   * activity by component and passes this package name. When no activity can handle the intent,
   * the login panel comes back.
   */
  private void launchSsoAuthorize(final int requestCode) {
    if (SdkConfig.getInstance().isNewSsoLogin()) {
      Intent LoginPakage = new Intent();
      LoginPakage.setAction("tv.danmaku.bili.action.sso.authorize");
      LoginPakage.putExtra("target_subid", com.obratix.android.model.SdkConfig.channel);
      LoginPakage.putExtra("target_appkey", "YOUR_APP_KEY");
      try {
        startActivityForResult(LoginPakage, requestCode);
      } catch (ActivityNotFoundException e) {
        LogUtils.printExceptionStackTrace(e);
        showLoginPanel();
      }

    } else {
      Intent ssoIntent = new Intent();
      ssoIntent
          .setComponent(new ComponentName("tv.danmaku.bili",
              "tv.danmaku.bili.activities.login.SSOActivity"));
      ssoIntent.putExtra("package_name", getPackageName());
      ssoIntent.setAction("tv.danmaku.bili.action.AUTHORIZE");
      try {
        startActivityForResult(ssoIntent, requestCode);
      } catch (ActivityNotFoundException e) {
        LogUtils.printExceptionStackTrace(e);
        showLoginPanel();
      }

    }
  }

  /**
   * Cached-account login used by onCreate (agreed true) and after a bind (false). It logs out the
   * tourist, reloads the user, then refreshes by token when hasValidSession holds, or otherwise
   * logs in with the cached auth merged from the userinfo cache.
   */
  private void setAgreedAndLogin(boolean agreed) {
    this.agreed = agreed;
    LoginManager.sessionManager.loginoutTourist(context);
    userParcel = new UserStore(context).getUser();
    if (hasValidSession()) {
      fetchAuthByToken((CaptchModel) null);
    } else {
      loginWithAuth(ObraTixAuth.mergeMyUserinfoCache(userParcel), (CaptchModel) null);
    }

  }

  // 仅在登录状态为 1001 时视为无有效会话
  private boolean hasValidSession() {
    // getLoginedStatus returns -1 when neither the account nor the tourist has a token, and -1
    // also counts as valid here.
    boolean valid = true;
    if (getLoginedStatus() != 1002 && getLoginedStatus() != 1003) {
      if (getLoginedStatus() == 1001) {
        valid = false;
      }
    } else {
      valid = true;
    }
    return valid;
  }


	private ObraTixAuth currentAuth;

	private JSONObject pendingJson;

	boolean stateFlag = false;

	String extraText = "";

	// 判断登录状态码
	private int getLoginedStatus() {
		// An account token takes precedence over the tourist one, and the status comes from the
		// matching sessionManager check.
		int accountState = -1;
		if (userParcel != null && !TextUtils.isEmpty(userParcel.access_token)) {
			accountState = LoginManager.sessionManager.checkLoginedStatus(context);
		} else if (touristUser != null
				&& !TextUtils.isEmpty(touristUser.access_token)
				&& !TextUtils.isEmpty(touristUser.uid_long + "")) {
			accountState = LoginManager.sessionManager.checkTouristLoginedStatus(context);
		}
		return accountState;
	}

	/**
	 * token状态码的拼接
	 */
	private StringBuffer buildStatusCodes() {
		// For example, status 1003 gives "expires_91002_91004", 1002 gives "expires_91002_91003",
		// any other valid status gives "expires_91002", and 1001 gives an empty buffer. Callers
		// append their own suffix.
		StringBuffer messgeStringBuffer = new StringBuffer();
		if (hasValidSession()) {
			messgeStringBuffer.append("expires");
			messgeStringBuffer.append("_91002");
			if (getLoginedStatus() == 1003) {
				messgeStringBuffer.append("_91004");
			} else if (getLoginedStatus() == 1002) {
				messgeStringBuffer.append("_91003");
			}
		}
		return messgeStringBuffer;
	}

	// 1: user token
	// 2: tourist
	// else unknown
	private int getLoginType() {
		if (userParcel != null && !TextUtils.isEmpty(userParcel.access_token)) {
			return 1;
		} else if (touristUser != null
				&& !TextUtils.isEmpty(touristUser.access_token)
				&& !TextUtils.isEmpty(touristUser.uid_long + "")) {
			return 2;
		}
		return -1;
	}

	/**
	 * Exchanges the stored token for a fresh auth. The field initializer below builds a fallback
	 * auth from cached data when the callback is created, using isTouristLogin as set just above.
	 * On success the server's auth replaces it; on a failure other than a captcha request the
	 * fallback is used, so the login continues from cache. Both continue in loginTouristWithAuth
	 * or loginWithAuth; captcha requests come back on 5563.
	 */
	private void fetchAuthByToken(CaptchModel captcha) {
		String accessToken = "";
		// With no token of either kind, the token sent is empty and isTouristLogin keeps its
		// previous value.
		if (getLoginType() == 1) {
			accessToken = userParcel.access_token;
			isTouristLogin = false;
		} else if (getLoginType() == 2) {
			accessToken = touristUser.access_token;
			isTouristLogin = true;
		}
		AccountRequests.requestAuthByToken(accessToken, captcha,
				new SimpleTaskCallBackListener(context) {

					ObraTixAuth tmpAuth = isTouristLogin ? ObraTixAuth
							.mergeTouristUserinfoCacheWithUser(touristUser)
							: ObraTixAuth.mergeMyUserinfoCache(userParcel);

					@Override
					public void onSuccess(Bundle result) {
						tmpAuth = result.getParcelable("auth");
						if (isTouristLogin) {
							loginTouristWithAuth(tmpAuth, null);
						} else {
							loginWithAuth(tmpAuth, (CaptchModel) null);
						}
					}

					@Override
					public void onFailed(Bundle error) {
						int code = error
								.getInt("e_code", -1);
						if (code == 200000) {
							showCaptchaVerify(false, 5563);
						} else if (code == 200001) {
							showCaptchaVerify(true, 5563);
						} else {
							if (isTouristLogin) {
								loginTouristWithAuth(tmpAuth, null);
							} else {
								loginWithAuth(tmpAuth, (CaptchModel) null);
							}
						}
					}
				});
	}

	/**
	 * Account login with an auth; currentAuth keeps paramAuth for the 5565 retry. hasValidSession
	 * is read when sending and again when the answer arrives, and that second check picks the
	 * result code: 3 after merging the reply into the cached auth and copying token, expiry and
	 * profile into userParcel, 4 after replacing the auth with the reply and copying only profile
	 * and uid.
	 */
	private void loginWithAuth(final ObraTixAuth paramAuth,
			CaptchModel captcha) {
		currentAuth = paramAuth;
		AccountRequests.requestLogin(paramAuth.mAccessKey, hasValidSession(),
				false, captcha, new SimpleTaskCallBackListener(context) {
					ObraTixAuth tmpAuth = paramAuth;

					@Override
					public void onSuccess(Bundle result) {
						if (hasValidSession()) {
							String demotion = "";
							try {
								demotion = result.getString("demotion");
							} catch (Throwable e1) {
								demotion = "";
							}
							// 尝试更新
							ObraTixAuth auth = result.getParcelable("auth");
							tmpAuth.mergeMyInfo(auth);
							tmpAuth.mActivate = auth.mActivate;
							StringBuffer messgeStringBuffer = buildStatusCodes();
							messgeStringBuffer.append("_91006");
							new CollectApi(context).reportLoginDemotion(0, userParcel.username, 0,
									messgeStringBuffer.toString(),
									CollectApi.cacheLoginType, demotion);
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", "0");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("postion", "needRefreshToken");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							params.put("demotion", demotion);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"Login_RegActivity",
											"login", "", "1",
											params);
							userParcel.access_token = tmpAuth.mAccessKey;
							// mExpires and mLongExpires must be numeric strings here;
							// Long.parseLong throws on anything else.
							userParcel.expire_in = Long
									.parseLong(tmpAuth.mExpires);
							userParcel.long_expire_in = Long
									.parseLong(tmpAuth.mLongExpires);
							userParcel.nickname = tmpAuth.mUName;
							userParcel.avatar = tmpAuth.mAvatar;
							userParcel.s_avatar = tmpAuth.mBig_Avatar;
							// The uid is replaced only when the auth carries a mid.
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								userParcel.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							setPendingRequest(3);
						} else {
							String demotion = "";
							try {
								demotion = result.getString("demotion");
							} catch (Throwable e1) {
								demotion = "";
							}
							tmpAuth = result.getParcelable("auth");
							new CollectApi(context).reportLoginDemotion(0, userParcel.username, 0, "",
									CollectApi.cacheLoginType, demotion);
							try {
								Map<String, String> params = new HashMap<String, String>();
								params.put("code", "0");
								params.put("result", "1");
								params.put("account", userParcel.username);
								params.put("message", "");
								params.put("actionname", "login");
								params.put("postion", "notNeedRefreshToken");
								params.put(CollectApi.loginMethodKey,
										CollectApi.cacheLoginType);
								params.put("demotion", demotion);
								BaseSDKConnectManager.getInstance()
										.reportCustomEvent(
												true,
												"Login_RegActivity",
												"login", "", "1",
												params);
							} catch (Throwable e) {
							}

							userParcel.nickname = tmpAuth.mUName;
							userParcel.avatar = tmpAuth.mAvatar;
							userParcel.s_avatar = tmpAuth.mBig_Avatar;
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								userParcel.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							setPendingRequest(4);
						}
					}

					@Override
					public void onFailed(Bundle error) {
						int code = error.getInt("e_code", -1);
						String normalMessage = error
								.getString("message");
						String limitMessage = error.getString(
								"limit_alert_message", "");
						// -101 clears the stored access token, so onCreate's cached-login branch,
						// which needs a non-empty token, is not taken next time; then the login
						// panel is shown.
						if (code == -101) {
							UserParcelable user = userStore.getUser();
							user.access_token = null;
							userStore.saveUser(user);
							ToastUtils.show(
									context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							StringBuffer messgeStringBuffer = buildStatusCodes();
							messgeStringBuffer.append("_91005").append("_91008");
							new CollectApi(context).reportLogin(1,
									userParcel.username, code,
									messgeStringBuffer.toString());
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", code + "");
							params.put("result", "1");
							params.put("account", userParcel.username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("position", "fast_verify");
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true, "",
											"login", "", "1",
											params);
						}
						else if (code == 500034) {
							showLoginError(code, limitMessage);
						}
						else if (code == 500035) {
							showLoginError(code, limitMessage);
						}
						else if (code == 500037) {
							showLoginError(code, limitMessage);
						}
						else if (code == 500038) {
							showLoginError(code, limitMessage);
						} else if (code == 200000) {
							showCaptchaVerify(false, 5565);
						} else if (code == 200001) {
							showCaptchaVerify(true, 5565);
						} else {
							// Other failures call sessionManager.loginout, show the message and
							// return to the login panel before reporting.
							LoginManager.sessionManager.loginout(context);
							ToastUtils.show(
									context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							reportHelper = new CollectApi(context, "");
							reportHelper.reportLoginWithMethod(1, username, code,
									normalMessage, CollectApi.cacheLoginType);

							Map<String, String> params = new HashMap<String, String>();
							params.put("code", code + "");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", normalMessage);
							params.put("actionname", "login");
							params.put("postion", "loginFalie");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"登录失败",
											"login", "", "1",
											params);
						}
					}
				});

	}

	/**
	 * Tourist counterpart of loginWithAuth: the same two branches on hasValidSession write into
	 * touristUser, followed by the tourist-limit check and the activation check. An inactive auth
	 * sets pageState 9 before posting handler code 3, so the activate panel finishes through
	 * handleTouristLoginSuccess. Captcha retries come back on 5566 with currentAuth.
	 */
	private void loginTouristWithAuth(final ObraTixAuth auth,
			CaptchModel captcha) {
		currentAuth = auth;
		AccountRequests.requestLogin(auth.mAccessKey, hasValidSession(), true,
				captcha, new SimpleTaskCallBackListener(context) {
					ObraTixAuth tmpAuth = auth;

					@Override
					public void onSuccess(Bundle result) {
						if (hasValidSession()) {
							String demotion = "";
							try {
								demotion = result.getString("demotion");
							} catch (Throwable e1) {
								demotion = "";
							}
							ObraTixAuth auth = result.getParcelable("auth");
							tmpAuth.mergeMyInfo(auth);
							tmpAuth.mActivate = auth.mActivate;
							StringBuffer messgeStringBuffer = buildStatusCodes();
							messgeStringBuffer.append("_91006");
							new CollectApi(context).reportLoginDemotion(0, touristUser.nickname, 0,
									messgeStringBuffer.toString(),
									CollectApi.cacheLoginType, demotion);
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", "0");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("postion", "tourist_login");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							params.put("demotion", demotion);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true, "",
											"login", "", "1",
											params);
							touristUser.access_token = tmpAuth.mAccessKey;
							touristUser.expire_in = Long
									.parseLong(tmpAuth.mExpires);
							touristUser.long_expire_in = Long
									.parseLong(tmpAuth.mLongExpires);
							touristUser.nickname = tmpAuth.mUName;
							touristUser.avatar = tmpAuth.mAvatar;
							touristUser.s_avatar = tmpAuth.mBig_Avatar;
							touristUser.realname_verified = tmpAuth.realname_verified;
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								touristUser.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							// The tourist limit is checked before activation. A limited tourist is
							// handed to the limit page and handleTouristLoginSuccess is never reached.
							if (1 == Login_RegActivity.this.auth.tour_limit_status
									&& !TextUtils
											.isEmpty(Login_RegActivity.this.auth.tour_limit_message)) {
								ProgressDialogUtils.dismissProgressDialog();
								showLimitAndFinish(
										Login_RegActivity.this.auth.tour_limit_message,
										"", "", "");
								return;
							}
							if (!tmpAuth.mActivate) {
								// 未激活
								ProgressDialogUtils.dismissProgressDialog();
								pageState = 9;
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								handleTouristLoginSuccess(touristUser, tmpAuth);
							}
						} else {
							tmpAuth = result.getParcelable("auth");
							// the token the server answered with (the one sent is renewed)
							touristUser.access_token = tmpAuth.mAccessKey;
							touristUser.nickname = tmpAuth.mUName;
							touristUser.avatar = tmpAuth.mAvatar;
							touristUser.s_avatar = tmpAuth.mBig_Avatar;
							touristUser.realname_verified = tmpAuth.realname_verified;
							if (!TextUtils.isEmpty(tmpAuth.mMid))
								touristUser.uid_long = Long
										.parseLong(tmpAuth.mMid);
							Login_RegActivity.this.auth = tmpAuth;

							if (1 == Login_RegActivity.this.auth.tour_limit_status
									&& !TextUtils
											.isEmpty(Login_RegActivity.this.auth.tour_limit_message)) {
								ProgressDialogUtils.dismissProgressDialog();
								showLimitAndFinish(
										Login_RegActivity.this.auth.tour_limit_message,
										"", "", "");
								return;
							}

							if (!tmpAuth.mActivate) {
								// 未激活
								ProgressDialogUtils.dismissProgressDialog();
								pageState = 9;
								Message msg = new Message();
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								handleTouristLoginSuccess(touristUser, tmpAuth);
							}

						}

					}

					@Override
					public void onFailed(Bundle error) {
						int code = error.getInt("e_code", -1);
						String normalMessage = error
								.getString("message");
						// -101 shows the login panel without clearing the tourist token.
						if (code == -101) {
							ToastUtils.show(context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							StringBuffer messgeStringBuffer = buildStatusCodes();
							messgeStringBuffer.append("_91005").append("_91007");
							new CollectApi(context).reportLogin(1,
									touristUser.nickname, code,
									messgeStringBuffer.toString());
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", code + "");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", messgeStringBuffer.toString());
							params.put("actionname", "login");
							params.put("postion", "nologin");
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"Login_RegActivity",
											"login", "", "1",
											params);
						} else if (code == 200000) {
							showCaptchaVerify(false, 5566);
						} else if (code == 200001) {
							showCaptchaVerify(true, 5566);
						} else if (code == 500081) {
							// 500081 opens the dispatch_path from the error JSON in PreWebActivity
							// with request code 10001 when one is present; otherwise it only shows
							// the message.
							String backResult = error.getString("jsonStr");
							if (!TextUtils.isEmpty(backResult)) {
								try {
									JSONObject backJson = new JSONObject(
											backResult);
									String dispatchPath = backJson
											.optString("dispatch_path");
									if (!TextUtils.isEmpty(dispatchPath)) {
										PreWebActivity.goWebActivity(
												Login_RegActivity.this, 10001,
												dispatchPath);
										return;
									}
								} catch (Throwable e) {
								}
							}
							ToastUtils.show(context,
									"登录失败" + ": " + normalMessage);
						} else {
							LoginManager.sessionManager.loginout(context);
							ToastUtils.show(context,
									"登录失败" + ": " + normalMessage);
							showLoginPanel();
							reportHelper = new CollectApi(context, "");
							reportHelper
									.reportLoginWithMethod(1,
											touristUser.nickname, code,
											normalMessage,
											CollectApi.cacheLoginType);
							Map<String, String> params = new HashMap<String, String>();
							params.put("code", "0");
							params.put("result", "1");
							params.put("account", username);
							params.put("message", normalMessage);
							params.put("actionname", "login");
							params.put("postion", "ObraTixAuth is null");
							params.put(CollectApi.loginMethodKey,
									CollectApi.cacheLoginType);
							BaseSDKConnectManager.getInstance()
									.reportCustomEvent(
											true,
											"Login_RegActivity",
											"login", "", "1",
											params);
						}
					}
				});
	}

	/**
	 * Shared handler for the four anti-indulgence codes. It logs out, picks the default tip for
	 * the code, prefers the per-code tip, and posts handler code 12. For 500034 and 500035 %1% is
	 * replaced by limitMessage; 500037 and 500038 use the tip as it is with arg1 1. For example,
	 * 500035 with the tip "used %1%" and limitMessage "2h" posts "used 2h".
	 */
	private void showLoginError(int code, String limitMessage) {
		LoginManager.sessionManager.loginout(context);
		String tpc = "";
		switch (code) {
		case 500034:
			tpc = SdkConfig.minorOverLimitTip;
			break;
		case 500035:
			tpc = SdkConfig.minorDailyOverTip;
			break;
		case 500037:
			tpc = SdkConfig.minorTimeRangeTip;
			break;
		case 500038:
			tpc = SdkConfig.minorDailyLimitTip;
			break;
		// Other codes leave the default empty, so only a per-code tip can fill the notice.
		default:
			break;
		}
		// 优先使用按错误码配置的提示
		String tip;
		try {
			tip = SdkConfig.minorGuardianTips.get(code);
		} catch (Throwable e) {
			tip = tpc;
		}
		if (TextUtils.isEmpty(tip)) {
			tip = tpc;
		}
		Message msg = new Message();
		msg.what = 12;
		try {
			if (code != 500037 && code != 500038) {
				msg.obj = tip.replace("%1%", limitMessage != null ? limitMessage : "");
			} else {
				msg.obj = tip;
				msg.arg1 = 1;
			}
		} catch (Throwable e) {
		}
		handler.sendMessage(msg);
		reportJuvenileEvent(code + "", limitMessage + "");
	}

	/**
	 * Verifies auth with the server before the coupon panel's confirm continues; no onFailed
	 * override is given here.
	 */
	private void handleAuthResult(final int action) {
		AccountRequests.verifyAuth(auth, new SimpleTaskCallBackListener(
				context) {
			@Override
			public void onSuccess(Bundle result) {
				// 2001 finishes with pendingJson (set by the guest login; an account login, which
				// sets none, goes on to its licence step and result) and 2002 closes the helper
				// page. Other action values do nothing after verification.
				if (action == 2001 && pendingJson == null) {
					handleLoginSuccess(1);
				} else if (action == 2001) {
					finishWithResult(pendingJson);
				} else if (action == 2002) {
					closeHelperPage();
				}
			}
		});
	}

	/**
	 * Tourist login from stored data: a refresh by token when hasValidSession holds, otherwise a
	 * login with the cached tourist auth.
	 */
	private void startLogin() {
		if (hasValidSession()) {
			// 从token重新获取登录参数
			fetchAuthByToken(null);
		} else {
			loginTouristWithAuth(
					ObraTixAuth.mergeTouristUserinfoCacheWithUser(touristUser),
					null);
		}
	}

	/**
	 * Dismisses the progress dialog and asks ActivityBridge to show the welcome page for
	 * callingPid; this method does not finish the activity.
	 */
	private void openHelperPage() {
		ProgressDialogUtils.dismissProgressDialog();
		ActivityBridge ab = new ActivityBridge((Activity) context);
		ab.showWelcome(callingPid);
	}

	/**
	 * Hands the tourist start to ActivityBridge for callingPid and finishes. exitEnabled is
	 * cleared first, so onDestroy posts no cancel.
	 */
	private void closeHelperPage() {
		exitEnabled = false;
		ActivityBridge ab = new ActivityBridge((Activity) context);
		ab.startTourist(callingPid);
		finish();
	}

	/**
	 * Hands the limit notice and the account details to ActivityBridge and finishes, also without
	 * a cancel from onDestroy.
	 */
	private void showLimitAndFinish(String limitNotice, String tip,
			String name, String rvTag) {
		exitEnabled = false;
		ActivityBridge ab = new ActivityBridge((Activity) context);
		ab.startTouristLimit(callingPid, limitNotice, tip, name, rvTag);
		finish();
	}

	/**
	 * Saves and reports a successful cached login. A null user stops right after the progress
	 * dialog is dismissed, and an auth with a coupon also shows the coupon panel.
	 */
	private void onLoginSuccess(UserParcelable user, ObraTixAuth auth) {
		ProgressDialogUtils.dismissProgressDialog();
		if (user == null)
			return;
		AuthStorage.saveUserAuth(user, auth);
		reportHelper = new CollectApi(context, user.uid_long + "");
		reportHelper.reportLogin(0, user.nickname, 0, "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", "0");
		params.put("result", "1");
		params.put("account", user.nickname);
		params.put("message", "");
		params.put("actionname", "login");
		params.put("postion", "onLoginSuccessWithUser UserParcelable , ObraTixAuth ");
		params.put(CollectApi.loginMethodKey, CollectApi.cacheLoginType);
		BaseSDKConnectManager.getInstance().reportCustomEvent(
				true, "Login_ReegActivity",
				"login", "", "1", params);
		if (auth != null && auth.mCoupon != null) {
			showRealNameInfo(auth.mCoupon);
			return;
		}
	}

    int currentMode;
    private final int CODE_UNSET = -1;
    private final int CODE_18 = 18;
    private final int CODE_19 = 19;
    private final int CODE_101 = 101;
    private final int CODE_102 = 102;

    /**
     * Finishes a login that produced an auth. It stores the auth with the typed credentials,
     * reports it with the method for loginType (1 account, 2 SSO, 5 Apple, others empty), saves
     * name and password to the drop-down map when saveLogin is set, and ensures a license record
     * exists. It then stops at the first step that applies: coupon panel, real-name page,
     * real-name notice, play-limit reminder, license page; if none applies, it sends the account
     * result.
     */
    private void handleLoginSuccess(ObraTixAuth info, boolean saveLogin, int loginType) {
        ProgressDialogUtils.dismissProgressDialog();
        if (info != null) {
            this.auth = info;
            AuthStorage.saveAuth(this.auth, this.username, this.password);
            String uid = this.auth.mMid;
            String type = "";
            if (1 == loginType) {
                type = CollectApi.accountLoginType;
            } else if (2 == loginType) {
                type = CollectApi.ssoLoginType;
            } else if (5 == loginType) {
                type = CollectApi.appleLoginType;
            }
            // The reported name is the typed one, or the auth's name when nothing was typed.
            String mUName = !TextUtils.isEmpty(username) ? username : auth.mUName;
            reportHelper = new CollectApi(context, uid);
            reportHelper.reportLoginWithMethod(0, mUName, 0, "", type);
            try {
                Map<String, String> logInfoMap = new HashMap<String, String>();
                logInfoMap.put("code", "0");
                logInfoMap.put("result", "1");
                logInfoMap.put("account", mUName);
                logInfoMap.put("message", "");
                logInfoMap.put("actionname", "login");
                logInfoMap.put("postion", "onLoginSuccessWithUser UserParcelable , ObraTixAuth ");
                logInfoMap.put(CollectApi.loginMethodKey, type);
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_ReegActivity", "login","", "1", logInfoMap);
            } catch (Throwable ex) {
            }

            UNamePwdMap uNamePwdMap = this.accountStore.getUNamePwdMap();
            if (saveLogin) {
                uNamePwdMap.mUNamepwdMap.put(username, password);
            }
            this.accountStore.saveUNamePwdMap(uNamePwdMap);
            licenseStore = new LicenseRecord(context);
            // A mid without a license record gets one saved with false.
            if(!licenseStore.hasRecord(auth.mMid)){
                licenseStore.saveRecord(auth.mMid,false);
            }
            if (info.mCoupon != null) {
                showRealNameInfo(info.mCoupon);
                return;
            }
            if (SdkConfig.getInstance().isLoginRealname() && info.realname_verified == 0) {
                this.pendingAction = 1;
                // pendingAction 1 makes the 11001 result finish this account login after the
                // real-name page.
                RealNameWebActivity.goWebActivity(this, getIntent().getExtras(), 11001, "type_login_reg", this.auth.mMid, this.auth.mAccessKey);
                return;
            } else {
                if(null!=auth){
                    if ((TextUtils.equals("1", auth.remind_status)
                            || TextUtils.equals("2", auth.remind_status)
                    ) && !TextUtils.isEmpty(auth.auth_name)) {
                        // Step 1 makes the notice's actions finish through handleLoginSuccess(1).
                        sendRemindMessage(1);
                        return;
                    }

                    if(TextUtils.equals("1", auth.user_limit_status)
                            && !TextUtils.isEmpty(auth.limit_alert_message)
                    ){
                        // The reminder's button still applies the license check before sending the
                        // result.
                        showAntiRemindDialog(auth.limit_alert_message, new InputUtils.DebouncedClickListener() {
                            @Override
                            public void click(View v) {
                                if(SdkConfig.getInstance().isAgreementSigned()) {
                                    if(!licenseStore.isAgreed(auth.mMid)) {
                                        anchorView.setVisibility(View.INVISIBLE);
                                        Intent in = new Intent(context, LicenseAgreementActivity.class);
                                        in.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                                        in.putExtra("UID", auth.mMid);
                                        startActivityForResult(in, licenseRequestCode);
                                        return;
                                    }
                                }
                                sendAccountResult();
                                ToastUtils.show(context, auth.mUName + "欢迎进入游戏");
                            }
                        });
                        return;
                    }
                }
            }
            if(SdkConfig.getInstance().isAgreementSigned()) {
                if(!licenseStore.isAgreed(this.auth.mMid)) {
                    anchorView.setVisibility(View.INVISIBLE);
                    Intent in = new Intent(context, LicenseAgreementActivity.class);
                    in.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                    in.putExtra("UID", this.auth.mMid);
                    startActivityForResult(in, licenseRequestCode);
                    return;
                }
            }
            sendAccountResult();
            ToastUtils.show(context, auth.mUName + "欢迎进入游戏");
        }
    }

    /**
     * Builds the result JSON from the user in UserStore rather than from auth: result "1", the
     * uid, the nickname (or the uid when it is empty) as both username and nickname, the token,
     * expire_in and the refresh token; then finishes. For example, uid 42 with no nickname sends
     * username "42".
     */
    private void sendAccountResult(){
        JSONObject json1 = new JSONObject();
        this.userParcel = new UserStore(context).getUser();
        String result2 = "1";
        String uid = String.valueOf(this.userParcel.uid_long);
        String username = uid;
        username = !TextUtils.isEmpty(this.userParcel.nickname) ? this.userParcel.nickname : username;
        String nickname = username;
        String access_token = this.userParcel.access_token;
        String refresh_token = this.userParcel.refresh_token;

        try {
            json1.put("result", result2);
            json1.put("uid", uid);
            json1.put("username", username);
            json1.put("nickname", nickname);
            json1.put("access_token", access_token);
            json1.put("expire_times", this.userParcel.expire_in);
            json1.put("refresh_token", refresh_token);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithResult(json1);
    }

    /**
     * Set by handleLoginSuccess and onLoginSuccess. handleLoginSuccess(int) skips the license
     * check while it is still null.
     */
    LicenseRecord licenseStore;

    /**
     * Fills the login fields from the stored user: the username when it is set and
     * original_password when it is set. A read error is logged and leaves the fields as they were.
     */
    private void restoreSavedAccount() {
        if (this.userStore == null) {
            this.userStore = new UserStore(this.context);
        }
        try {
            UserParcelable user = this.userStore.getUser();
            this.username = user.username;
            if (!TextUtils.isEmpty(this.username)) {
                this.accountInput.setText(this.username);
            }
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            if (!TextUtils.isEmpty(user.original_password)) {
                this.password = user.original_password;
                this.passwordInput.setText(this.password);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Finishes a cached tourist login. It logs out the account session, copies the tokens from
     * userInfo and the profile from auth into the stored tourist, marks it logged in with the
     * server time, reports it, then shows the coupon panel or hands off through closeHelperPage. A
     * null userInfo only dismisses the dialog.
     */
    private void handleTouristLoginSuccess(TouristUserParceable userInfo, ObraTixAuth auth) {
        LoginManager.sessionManager.loginoutUser(this.context);
        ProgressDialogUtils.dismissProgressDialog();
        if (userInfo != null) {
            TouristUserParceable sUser = this.touristStore.getTourist();
            sUser.access_token = userInfo.access_token;
            sUser.refresh_token = userInfo.refresh_token;
            sUser.expire_in = userInfo.expire_in;
            sUser.long_expire_in = userInfo.long_expire_in;
            sUser.last_login_time = SdkConfig.getServerTime();
            sUser.is_login = true;
            if (auth != null) {
                sUser.realname_verified = auth.realname_verified;
                // The nickname falls back to the uid text; for example uid 7 with no name becomes
                // "7".
                sUser.nickname = !TextUtils.isEmpty(auth.mUName) ? auth.mUName : userInfo.uid_long + "";
                sUser.avatar = auth.mAvatar;
                sUser.s_avatar = auth.mBig_Avatar;
                if (!TextUtils.isEmpty(auth.mMid)) {
                    sUser.uid_long = Long.parseLong(auth.mMid);
                }
            }
            this.touristStore.saveTourist(sUser);
            String uid = String.valueOf(userInfo.uid_long);
            this.reportHelper = new CollectApi(this.context, uid);
            this.reportHelper.reportLogin(0, userInfo.nickname, 0, "");
            Map<String, String> logInfoMap = new HashMap<String, String>();
            logInfoMap.put("code", "0");
            logInfoMap.put("result", "1");
            logInfoMap.put("account", this.username);
            logInfoMap.put("message", "");
            logInfoMap.put("actionname", "login");
            logInfoMap.put("postion", "onTouristLoginSuccessWithUser");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "login", "", "1", logInfoMap);
            if (auth == null || auth.mCoupon == null) {
                closeHelperPage();
            } else {
                showRealNameInfo(auth.mCoupon);
            }
        }
    }

    /**
     * Finishes a first tourist login from the server's auth. It logs out the account session,
     * saves the tourist, shows a welcome, ensures a license record, and then either opens the
     * license page with IN_TYPE_TOUR_LOGIN (result 1005 continues) or calls finishTouristLogin.
     */
    private void handleTouristAuth(ObraTixAuth result) {
        LoginManager.sessionManager.loginoutUser(this.context);
        ProgressDialogUtils.dismissProgressDialog();
        this.auth = result;
        saveTouristInfoWithAuth(this.auth);
        ToastUtils.show(this.context, "游客" + this.auth.mUName + "欢迎进入游戏");

        LicenseRecord licenseRecord = new LicenseRecord(context);
        if(!licenseRecord.hasRecord(result.mMid)){
            licenseRecord.saveRecord(auth.mMid,false);
        }
        if(SdkConfig.getInstance().isAgreementSigned()) {
            if(!licenseRecord.isAgreed(auth.mMid)) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent in = new Intent(context, LicenseAgreementActivity.class);
                in.putExtra("IN_TYPE", "IN_TYPE_TOUR_LOGIN");
                in.putExtra("UID", result.mMid);
                startActivityForResult(in, licenseRequestCode);
                return;
            }
        }

        finishTouristLogin();
    }

    /**
     * Builds the tourist result JSON from auth and keeps it in pendingJson. access_token and
     * refresh_token both carry mAccessKey, expire_times is mExpires, and username and nickname are
     * mUName or the uid. With a coupon the panel is shown and the JSON waits for its confirm or
     * for back; otherwise it finishes at once.
     */
    private void finishTouristLogin(){
        JSONObject json = new JSONObject();
        String result2 = "1";
        String uid = this.auth.mMid;
        String condition = this.auth.mAccessKey;
        String time = this.auth.mExpires;
        String refresh_token = this.auth.mAccessKey;
        String username = !TextUtils.isEmpty(this.auth.mUName) ? this.auth.mUName : uid;
        String nickname = username;
        username = !TextUtils.isEmpty(this.auth.mUName) ? this.auth.mUName : nickname;

        try {
            json.put("result", result2);
            json.put("uid", uid);
            json.put("username", username);
            json.put("nickname", nickname);
            json.put("access_token", condition);
            json.put("expire_times", time);
            json.put("refresh_token", refresh_token);
            this.pendingJson = json;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        this.reportHelper = new CollectApi(this.context, uid);
        reportHelper.reportLoginWithMethod(0, username, 0, "", CollectApi.touristLoginType);
        Map<String, String> logInfoMap = new HashMap<String, String>();
        logInfoMap.put("code", "0");
        logInfoMap.put("result", "0");
        logInfoMap.put("account", this.username);
        logInfoMap.put("message", "");
        logInfoMap.put("actionname", "login");
        logInfoMap.put("postion", "touristLoginSuccessWithAuthFinish");
        logInfoMap.put(CollectApi.loginMethodKey, CollectApi.touristLoginType);
        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", logInfoMap);
        if (this.auth.mCoupon != null) {
            showRealNameInfo(this.auth.mCoupon);
        } else {
            finishWithResult(json);
        }
    }

    /**
     * Replaces the stored tourist with one built from auth. refresh_token is set to the access
     * key, and mExpires and mLongExpires must parse as long values.
     */
    public void saveTouristInfoWithAuth(ObraTixAuth user) {
        TouristUserParceable temp = new TouristUserParceable();
        if (!TextUtils.isEmpty(user.mMid)) {
            temp.uid_long = Long.parseLong(user.mMid);
        }
        if (user.mUName != null) {
            temp.nickname = user.mUName;
        }
        temp.access_token = user.mAccessKey;
        temp.refresh_token = user.mAccessKey;
        temp.expire_in = Long.parseLong(user.mExpires);
        temp.long_expire_in = Long.parseLong(user.mLongExpires);
        temp.avatar = user.mAvatar;
        temp.s_avatar = user.mBig_Avatar;
        temp.last_login_time = SdkConfig.getServerTime();
        temp.realname_verified = user.realname_verified;
        temp.is_login = true;
        this.touristStore.saveTourist(temp);
    }

    /**
     * SSO login through requestAuth with userParcel, whose access_token the SSO result has just
     * set. Success routes code 2; 500031 returns to the login panel, the anti-indulgence codes go
     * to showLoginError, captcha retries come back on 5564, and other failures show the message
     * and report with the SSO type.
     */
    private void loginWithCaptcha(CaptchModel retCaptchaKeyModel) {
        AccountRequests.requestAuth(this.userParcel, retCaptchaKeyModel, new SimpleTaskCallBackListener(this.context) {
            @Override
            public void onSuccess(Bundle result) {
                ObraTixAuth info = (ObraTixAuth) result.getParcelable("auth");
                Login_RegActivity.this.auth = info;
                Login_RegActivity.this.setPendingRequest(2);
            }

            @Override
            public void onFailed(Bundle result) {
                int error_code = result.getInt("e_code", -1);
                String error_message = result.getString("message");
                String limit_alert_message = result.getString("limit_alert_message","");
                if (error_code == 500031) {
                    ToastUtils.show(Login_RegActivity.this.context, "登录失败: " + error_message);
                    Login_RegActivity.this.showLoginPanel();
                } else if (error_code == 500034) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if (error_code == 500035) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if (error_code == 500037) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if(error_code == 500038) {
                    Login_RegActivity.this.showLoginError(error_code, limit_alert_message);
                } else if (error_code == 200000) {
                    Login_RegActivity.this.showCaptchaVerify(false, 5564);
                } else if (error_code == 200001) {
                    Login_RegActivity.this.showCaptchaVerify(true, 5564);
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    ToastUtils.show(Login_RegActivity.this.context, "登录失败: " + error_message);
                    reportHelper = new CollectApi(context,"");
                    reportHelper.reportLoginWithMethod(1, username, error_code,error_message, CollectApi.ssoLoginType);
                    Map<String, String> logInfoMap = new HashMap<String, String>();
                    logInfoMap.put("code", error_code + "");
                    logInfoMap.put("result", "1");
                    logInfoMap.put("account", username);
                    logInfoMap.put("message", error_message);
                    logInfoMap.put("actionname", "login");
                    logInfoMap.put("postion", "one_key");
                    logInfoMap.put(CollectApi.loginMethodKey, CollectApi.ssoLoginType);
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", logInfoMap);
                }
            }
        });
    }

    /**
     * 2001 once onLoginSuccess has run. returnLoginResult fills the JSON only in that case and
     * finishes with an empty object otherwise.
     */
    private int loginMode = 0;

    /**
     * Each block tests its own request code. The captcha blocks from 5555 to 5566 share one shape:
     * result 3002 with a CaptchModel retries the step that asked for it, a missing model is
     * reported unless type_js is "-1", and missing data is reported.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Apple web login: both codes must equal APPLE_LOGIN_CODE, and apple_code is exchanged by
        // submitAppleLogin.
        if (requestCode == BSGameAppleLoginActivity.APPLE_LOGIN_CODE &&
                resultCode == BSGameAppleLoginActivity.APPLE_LOGIN_CODE) {
            //用code登陆
            if (null != data) {
                submitAppleLogin(data.getStringExtra("apple_code"));
            }
        }
        if (requestCode == authCodeRequest) {
            ProgressDialogUtils
                    .showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            // A cancelled SSO restores the login panel and closes the dialog opened just above.
            if (resultCode == RESULT_CANCELED) {
                //用户取消授权
                showLoginPanel();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.show(context, "授权登录失败：用户取消授权");
                return;
            }
            String access_token = null;
            // The old flow returns access_key and the new flow returns code; either value is used
            // as the token.
            if (!SdkConfig.getInstance().isNewSsoLogin()) {
                access_token = data.getExtras().getString("access_key");
            } else {
                access_token = data.getExtras().getString("code");
            }

            if (access_token == null) {
                //用户取消授权
                showLoginPanel();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.show(context, "授权登录失败:用户取消授权");
                return;
            }
            LoginManager.sessionManager.loginoutTourist(context);
            // loginWithCaptcha sends userParcel, so the token is stored there first.
            userParcel.access_token = access_token;

            //登录接口调用
            loginWithCaptcha(null);
        }
        // 2001 and 2002 continue as a cached login; 2003 finishes and asks ActivityBridge to
        // switch to the user id in keykey.
        if (requestCode == 1001) {
            if (resultCode == 2001 || resultCode == 2002) {
                onLoginSuccess();
            } else if (resultCode == 2003) {
                exitEnabled = false;
                finish();
                int userid = data.getIntExtra("keykey", 0);
                new ActivityBridge((Activity) context).switchUser(userid, true);
            }
        }
        // License results: 1001 finishes the account login, 1005 the tourist login and 1007 the
        // auto login; 1002, 1006 and 1008 log out both sessions and cancel with 6002. Other codes
        // leave the dialog as it is.
        if (requestCode == licenseRequestCode) {
            if (resultCode == 1001) {
                sendAccountResult();
            } else if (resultCode == 1005) {
                finishTouristLogin();
            } else if (resultCode == 1007) {
                returnLoginResult();
            } else if (resultCode == 1006 || resultCode == 1002 || resultCode == 1008) {
                LoginManager.sessionManager.loginoutUser(context);
                LoginManager.sessionManager.loginoutTourist(context);
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(result);
            }
        }
        // type_js "0" clears the form that matches pageState (17 means the Apple bind form), "1"
        // retries the account login without a captcha, "2" only shows the panel, and anything else
        // reports the "type_json" value.
        if (requestCode == 3001) {
            // Returning from a web page brings the dialog back before type_js is read.
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (data != null) {
                    String type_js = data.getStringExtra("type_js");
                    String error_code = data.getStringExtra("type_json");
                    if (TextUtils.equals("0", type_js)) {
                        if (pageState == 17) {
                            showAppleBind();
                            appleNameInput.setText("");
                            applePasswordInput.setText("");
                        } else {
                            showLoginPanel();
                            accountInput.setText("");
                            passwordInput.setText("");
                        }
                    } else if (TextUtils.equals("1", type_js)) {
                        loginWithToken(null);
                        showLoginPanel();
                    } else if (TextUtils.equals("2", type_js)) {
                        showLoginPanel();
                    } else {
                        reportNoThreeError(-8889, "json_exception", error_code);
                    }
                } else {
                    reportNoThreeError(-8889, "data is null", "");
                }
            }
        }
        // Password-login captcha: the login panel comes back before the retry.
        if (requestCode == 5555) {
            showLoginPanel();
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginWithToken(captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }


        // Bind captcha: retries loginThirdParty with the bind fields and the open id kept in
        // captchaToken.
        if (requestCode == 5557) {
            showAppleBind();
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginThirdParty(captchModel, appleNameInput.getText().toString(), applePasswordInput.getText().toString(), captchaToken);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        // Tourist captcha: sets the model's captcha type and retries loginAccount with the stored
        // challenge.
        if (requestCode == 5556) {
            showLoginPanel();
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        captchModel.setCaptcha_type("geetest");
                        loginAccount(geetestChallenge, captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        // SMS captcha: sends the SMS request again for the registration number with the stored
        // challenge and the model.
        if (requestCode == 5558) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        captchModel.setCaptcha_type("geetest");
                        sendCaptchaCode(newPasswordInput, geetestChallenge, captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }


        // SSO from the tourist page. Token handling matches the 1000 block, but a cancel returns
        // to the bind form and the token goes to renewSession, which binds it to the stored open
        // id.
        if (requestCode == authTokenRequest) {
            ProgressDialogUtils
                    .showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
            if (resultCode == RESULT_CANCELED) {
                //用户取消授权
                showAppleBind();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.show(context, "授权登录失败：用户取消授权");
                return;
            }
            String access_token = null;
            if (!SdkConfig.getInstance().isNewSsoLogin()) {
                access_token = data.getExtras().getString("access_key");
            } else {
                access_token = data.getExtras().getString("code");
            }

            if (access_token == null) {
                //用户取消授权
                showAppleBind();
                ProgressDialogUtils.dismissProgressDialog();
                ToastUtils.show(context, "授权登录失败:用户取消授权");
                return;
            }
            LoginManager.sessionManager.loginoutTourist(context);
            userParcel.access_token = access_token;

            renewSession(access_token);
        }

        // Agreement page result. State "0" hands off to the helper; state "1" with type_js "0" or
        // "2" saves the agreement version for auth.mMid and runs the pending result code again;
        // "3" runs it again without saving; "1" does nothing. Any other value, missing data or a
        // read error runs it again and reports -8889.
        if (requestCode == 3002) {
            if (resultCode == 3002) {
                if (null != data) {
                    try {
                        String type_js = data.getStringExtra("type_js");
                        String error_code = data.getStringExtra("type_json");
                        String type = data.getStringExtra("state");
                        if (TextUtils.equals(type, "0")) {
                            closeHelperPage();
                        } else if (TextUtils.equals(type, "1")) {
                            if (TextUtils.equals(type_js, "0")) {
                                BuvidStorage.saveAgreement(context,
                                        auth.mMid, SdkConfig.getInstance().getAgreementVersion());
                                setPendingRequest(pendingRequest);
                            } else if (TextUtils.equals(type_js, "1")) {
                                // nothing to do
                            } else if (TextUtils.equals(type_js, "2")) {
                                BuvidStorage.saveAgreement(context,
                                        auth.mMid, SdkConfig.getInstance().getAgreementVersion());
                                setPendingRequest(pendingRequest);
                            } else if (TextUtils.equals(type_js, "3")) {
                                setPendingRequest(pendingRequest);
                            } else {
                                setPendingRequest(pendingRequest);
                                reportNoThreeError(-8889, "json error", error_code);
                            }
                        } else {
                            setPendingRequest(pendingRequest);
                            reportNoThreeError(-8889, "json error", error_code);
                        }
                    } catch (Throwable e) {
                        setPendingRequest(pendingRequest);
                        reportNoThreeError(-8889, "data is null", "");
                    }
                } else {
                    setPendingRequest(pendingRequest);
                    reportNoThreeError(-8889, "data is null", "");
                }
            }
        }

        // Cached-login captcha retries: 5563 repeats fetchAuthByToken, 5564 the SSO login, 5565
        // loginWithAuth and 5566 loginTouristWithAuth, the last two with currentAuth. Without a
        // model they log out and return to a visible login panel, since showCaptchaVerify hid
        // anchorView.
        if (requestCode == 5563) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        fetchAuthByToken(captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.sessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        // SSO captcha retry with the solved model; the fallback matches the 5563 block.
        if (requestCode == 5564) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginWithCaptcha(captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.sessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        // Cached account retry with the auth saved by loginWithAuth.
        if (requestCode == 5565) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginWithAuth(currentAuth, captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.sessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        // Cached tourist retry with the auth saved by loginTouristWithAuth.
        if (requestCode == 5566) {
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        loginTouristWithAuth(currentAuth, captchModel);
                    } else {
                        anchorView.setVisibility(View.VISIBLE);
                        showLoginPanel();
                        LoginManager.sessionManager.loginout(context);
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    anchorView.setVisibility(View.VISIBLE);
                    showLoginPanel();
                    LoginManager.sessionManager.loginout(context);
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }

        // Real-name captcha: with authStep 0 the consent-panel fields are read again, with other
        // steps the notice-form fields, and the check is retried with the model.
        if (requestCode == 5562) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        String name;
                        String idCard;
                        if (authStep == 0) {
                            name = captchaInput2
                                    .getText()
                                    .toString()
                                    .replaceAll(" ", "");
                            idCard = captchaCodeInput
                                    .getText()
                                    .toString()
                                    .replaceAll(" ", "");
                        } else {
                            name = authNameInput.getText().toString().replaceAll(" ", "");
                            idCard = authIdNumberInput.getText().toString().replaceAll(" ", "");
                        }
                        submitRealNameVerification(name, idCard, authStep, captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }
        // Tourist real-name captcha: submitSmsCode reads its fields again and sends them with the
        // model.
        if (requestCode == 5561) {
            anchorView.setVisibility(View.VISIBLE);
            if (resultCode == 3002) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String type_js = "-1";
                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        type_js = data.getStringExtra("type_js");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                    if (null != captchModel) {
                        submitSmsCode(captchModel);
                    } else {
                        if (!TextUtils.equals("-1", type_js)) {
                            reportCaptchaError(-8888, "pushCaptch is null");
                        }
                    }
                } else {
                    reportCaptchaError(-8888, "data is null");
                }
            }
        }


        // Real-name page result. back_type_anti shows the anti-indulgence notice for the code and
        // message; back_type_limit logs out to the login panel; anything else marks the stored
        // user verified and continues by pendingAction. data must not be null here.
        if (requestCode == 11001) {
            String type = data.getStringExtra("type");
            int code = data.getIntExtra("code", -1);
            String message = data.getStringExtra("message");
            if (TextUtils.equals(type, "back_type_anti")) {
                showLoginError(code, message);
            } else if (TextUtils.equals(type, "back_type_limit")) {
                anchorView.setVisibility(View.VISIBLE);
                showLoginPanel();
                LoginManager.sessionManager.loginout(context);
            } else {
                UserParcelable userParcelable = new UserStore(context).getUser();
                userParcelable.realname_verified = 1;
                new UserStore(context).saveUser(userParcelable);
                AuthStorage.updateUser(userParcelable);
                if (pendingAction != -1) {
                    switch (pendingAction) {
                        case 1: {
                            LicenseRecord licenseStore = new LicenseRecord(context);
                            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAgreed(auth.mMid)) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                                intent.putExtra("UID", auth.mMid);
                                startActivityForResult(intent, licenseRequestCode);
                            } else {
                                sendAccountResult();
                            }
                            break;
                        }
                        case 2: {
                            UserParcelable user = new UserStore(context).getUser();
                            LicenseRecord licenseStore1 = new LicenseRecord(context);
                            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore1.isAgreed(user.uid_long + "")) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                                intent.putExtra("UID", user.uid_long + "");
                                startActivityForResult(intent, licenseRequestCode);
                            } else {
                                returnLoginResult();
                            }
                            break;
                        }
                        case 3:
                            finishTouristLogin();
                            break;
                        case 4:
                            closeHelperPage();
                            break;
                        default:
                            break;
                    }
                } else {
                    if (loginMode2 == 0) {
                        accountInput.setText(username);
                        passwordInput.setText(password);
                        showLoginPanel();
                    } else {
                        restoreLoginPanel();
                    }
                }
                pendingAction = -1;
            }
        }
        // Returning from the dispatch page logs out to the login panel.
        if (requestCode == 10001) {
            anchorView.setVisibility(View.VISIBLE);
            showLoginPanel();
            LoginManager.sessionManager.loginout(context);
        }
    }

    /**
     * Continues a cached account login. It sets loginMode to 2001, loads the stored user into
     * userInfo, ensures a license record, then takes the first step that applies: the real-name
     * page after a one-second delay, the real-name notice (step 2), the play-limit reminder, the
     * license page with IN_TYPE_USER_AUTO_LOGIN, or returnLoginResult.
     */
    private void onLoginSuccess() {
        loginMode = 2001;
        UserParcelable parcel = new UserStore(context).getUser();
        userInfo = parcel;
        licenseStore = new LicenseRecord(context);
        if (!licenseStore.hasRecord(parcel.uid_long + "")) {
            licenseStore.saveRecord(parcel.uid_long + "", false);
        }
        if (SdkConfig.getInstance().isLoginRealname() && parcel.realname_verified == 0) {
            // The delay is 1000 ms, and pendingAction 2 is set inside the runnable just before the
            // page opens.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingAction = 2;
                    RealNameWebActivity.goWebActivity(Login_RegActivity.this,
                            getIntent().getExtras(),
                            11001,
                            "type_login_reg",
                            parcel.uid_long + "",
                            parcel.access_token);
                }
            }, 1000);

        } else {
            if (null != auth) {
                if (TextUtils.equals("1", auth.remind_status) || TextUtils.equals("2", auth.remind_status)) {
                    if (!TextUtils.isEmpty(auth.auth_name)) {
                        sendRemindMessage(2);
                        return;
                    }
                }
                if (TextUtils.equals("1", auth.user_limit_status) && !TextUtils.isEmpty(auth.limit_alert_message)) {
                    showAntiRemindDialog(auth.limit_alert_message, new InputUtils.DebouncedClickListener() {
                        @Override
                        public void click(View v) {
                            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAgreed(parcel.uid_long + "")) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                                intent.putExtra("UID", parcel.uid_long + "");
                                startActivityForResult(intent, licenseRequestCode);
                            } else {
                                returnLoginResult();
                            }
                        }
                    });

                    return;
                }
            }


            if (SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAgreed(parcel.uid_long + "")) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                intent.putExtra("UID", parcel.uid_long + "");
                startActivityForResult(intent, licenseRequestCode);
            } else {
                returnLoginResult();
            }
        }
    }



    /**
     * Shows the captcha failure and reports it as a failed login at position pushCaptch; errors
     * while reporting are only logged.
     */
    private void reportCaptchaError(int code, String errorMsg) {
        ToastUtils.show(context, "获取安全验证失败，请重试");
        try {
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportLogin(1, username, code, errorMsg);
            Map<String, String> map = new HashMap<>();
            map.put("code", code + "");
            map.put("result", "1");
            map.put("account", username);
            map.put("message", errorMsg);
            map.put("actionname", "login");
            map.put("position", "pushCaptch");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
        } catch (Throwable tr) {
            LogUtils.printThrowableStackTrace(tr, true);
        }
    }

    /**
     * Reports without a toast. The login report joins errorMsg and tip, for example ("json error",
     * "x") gives "json error----x".
     */
    private void reportNoThreeError(int code, String errorMsg, String tip) {
        try {
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportLogin(1, username, code, errorMsg + "----" + tip);
            Map<String, String> map = new HashMap<>();
            map.put("code", code + "");
            map.put("result", "1");
            map.put("account", username);
            map.put("message", errorMsg);
            map.put("actionname", "login");
            map.put("position", "pushNoThree");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
        } catch (Throwable tr) {
            LogUtils.printThrowableStackTrace(tr, true);
        }
    }

    /**
     * With loginMode 2001 it sends the stored user, using the uid when the nickname is empty, for
     * example uid 42 gives username "42"; otherwise it finishes with an empty JSON object.
     */
    private void returnLoginResult() {
        JSONObject result = new JSONObject();
        if (loginMode == 2001) {
            UserStore store = new UserStore(context);
            UserParcelable user = store.getUser();
            String code = "1";
            String uid = String.valueOf(user.uid_long);
            String username = TextUtils.isEmpty(user.nickname) ? uid : user.nickname;
            try {
                result.put("result", code);
                result.put("uid", uid);
                result.put("username", username);
                result.put("nickname", username);
                result.put("access_token", user.access_token);
                result.put("expire_times", user.expire_in);
                result.put("refresh_token", user.refresh_token);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        this.finishWithResult(result);
    }

    /**
     * Drop-down of saved usernames under accountEditText. A choice fills the name and its saved
     * password into the given fields, and the delete icon removes the name from the stored map and
     * from the list. The popup is as wide as the field and half as tall as anchorView, for example
     * 800 px gives 400 px, and dismissing it turns arrowView back down.
     */
    private void showAccountPopup(final EditText accountEditText, final EditText passwordEditText, final ImageView arrowView) {
        accountPopup = null;
        if (accountPopup != null && accountPopup.isShowing()) {
            return;
        }
        if (accountPopup == null) {
            int layoutId = ResourceIds.LayoutIds.accountPopup;
            final View layoutView = getLayoutInflater().inflate(layoutId, null);
            ListView accountsListView = (ListView) layoutView.findViewById(ResourceIds.IdRes.accountList);
            accountsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String account = accountAdapter.mList.get(position);
                    accountEditText.setText(account + "");

                    UNamePwdMap map = accountStore.getUNamePwdMap();
                    String password = map.mUNamepwdMap.get(account);
                    passwordEditText.setText(password + "");
                    dismissAccountPopup();
                }
            });
            accountAdapter = new UserAutoViewAdapter(context);
            accountAdapter.setDelOnClickListener(new UserAutoViewAdapter.DelOnClickListener() {
                @Override
                public void delOnClick(View v, int position) {
                    // A position past the end of the list does nothing.
                    if (position < accountAdapter.mList.size()) {
                        String account = accountAdapter.mList.get(position);
                        UNamePwdMap map2 = accountStore.getUNamePwdMap();
                        map2.mUNamepwdMap.remove(account);
                        accountStore.saveUNamePwdMap(map2);

                        accountAdapter.mList.remove(account);
                        accountAdapter.notifyDataSetChanged();
                        accountPopup.update();
                    }
                }
            });
            accountsListView.setAdapter(accountAdapter);
            accountList = new ArrayList<String>();
            accountPasswordMap = accountStore.getUNamePwdMap().mUNamepwdMap;
            for (String name : accountPasswordMap.keySet()) {
                accountList.add(name);
            }
            accountAdapter.mList.addAll(accountList);
            int popupWidth = accountEditText.getWidth();
            int height = anchorView.getHeight();
            accountPopup = new PopupWindow(layoutView, popupWidth, (int) (height * 0.5f));
            accountPopup.setBackgroundDrawable(new ColorDrawable(0));
            accountPopup.setFocusable(true);
            accountPopup.setOutsideTouchable(false);
            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    try {
                        if (null != arrowView) {
                            arrowView.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_down"));
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        }
        accountPopup.update();
        accountPopup.showAsDropDown(accountEditText);
    }

    private void dismissAccountPopup() {
        if (accountPopup != null) {
            accountPopup.dismiss();
        }
    }

    /**
     * Back follows pageState. Locked pages (12, 14, 18, 19, 106, and 16 outside one-click mode)
     * ignore it and 10 shows a toast. Step pages go one step back: 15 to the notice, 17 to the
     * tourist page, 6, 105 and 2 to register, 102 to username register, 101 and 7 to login, 103 to
     * forgot password, 104 to the SMS step. State 5 finishes the pending login. Otherwise the
     * launch mode decides.
     */
    @Override
    public void onBackPressed() {
        // Cleared on every back press; registerUsername reads it.
        backPressed = false;
        if (pageState == STEP_LICENSE) {
            return;
        }
        if (pageState == 18) {
            return;
        }
        if (pageState == 16) {
            if (autoLogin) {
                showLoginPanel();
            }
            return;
        }
        if (pageState == 17) {
            showTourist();
            return;
        }

        if (pageState == STATE_14) {
            return;
        }
        if (pageState == STATE_15) {
            showAuthForm(authFlag, authStep);
            return;
        }

        if (pageState == 12) {
            return;
        }
        if (pageState == stateAuto) {
            ToastUtils.show(context, "请先完成实名认证!");
            return;
        }
        // State 11 empties the login fields and then continues to the mode checks below, which in
        // mode 0 show the login panel.
        if (pageState == 11) {
            accountInput.setText("");
            passwordInput.setText("");
        }

        if (pageState == 106) {
            return;
        }

        if (pageState == stateRealNameInfo) {
            if (pendingJson == null) {
                handleLoginSuccess(1);
            } else {
                finishWithResult(pendingJson);
            }
            return;
        }
        if (pageState == 6) {
            showRegisterPanel();
            return;
        }
        if (pageState == 102) {
            showAccountRegister();
            return;
        }
        if (pageState == 101) {
            showLoginPanel();
            return;
        }
        if (pageState == 103) {
            showForgetPassword();
            return;
        }
        if (pageState == 7) {
            showLoginPanel();
            return;
        }
        if (pageState == requestRegister) {
            showRegisterPanel();
            return;
        }
        if (pageState == STEP_CONFIRM) {
            showPhoneRegisterPanel();
            return;
        }
        if (pageState == 2) {
            showRegisterPanel();
            return;
        }
        // A bind registration started from the Apple form returns to that form and drops the bind
        // flag.
        if (accountType == 17) {
            accountType = -1;
            showAppleBind();
            return;
        }
        // Mode 0 cancels with 6002 from the login or bind panel and returns to login from
        // elsewhere; mode 4 cancels from the bind panel and goes back toward it from elsewhere;
        // other modes cancel with 6001.
        if (loginMode2 == 0) {
            if (pageState == 0 || pageState == 4) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(result);
            } else {
                showLoginPanel();
            }
        } else if (loginMode2 == 4) {
            if (pageState == 4) {
                JSONObject result = new JSONObject();
                try {
                    result.put("result", -1);
                    result.put("error_msg", ErrorCodes.getMessage(6002));
                    result.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                finishWithResult(result);
            } else {
                showBindPanel();
            }
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error_msg", ErrorCodes.getMessage(6001));
                result.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishWithResult(result);
        }
    }

    /**
     * Hands result to the waiting caller: stores its text under callingPid in
     * ActivityBridge.results, then notifies every thread waiting on that pid's lock. With no
     * registered lock, synchronizing on null throws a NullPointerException, which is caught and
     * logged. A null result skips the store but still notifies. exitEnabled is cleared, so
     * onDestroy adds no cancel.
     */
    protected void finishWithResult(JSONObject result) {
        if (result != null)
            ActivityBridge.results.put(callingPid, result.toString());
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        exitEnabled = false;
        try {
            finish();
        } catch (Throwable tr) {
        }
    }

    /**
     * Dismisses popups and the progress dialog, cancels timers and removes queued handler
     * messages, then posts a 6002 cancel when no earlier path has already finished with a result.
     */
    @Override
    protected void onDestroy() {
        ProgressDialogUtils.dismissProgressDialog();
        if (null != accountPopup) {
            accountPopup.dismiss();
            accountPopup = null;
        }
        if (areaSelector != null) {
            areaSelector.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (captchaHelper != null) {
            captchaHelper.cancel();
            captchaHelper = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Still true only when no path above posted a result or handed off.
        if (exitEnabled) {
            JSONObject result = new JSONObject();
            try {
                result.put("result", -1);
                result.put("error_msg", ErrorCodes.getMessage(6002));
                result.put("error_code", 6002);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            finishWithResult(result);
        }
        super.onDestroy();
    }

    /**
     * Reports an anti-indulgence event with the code and value as result and message; every error
     * is swallowed.
     */
    private void reportJuvenileEvent(String resultCode, String value) {
        try {
            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
            reportHelper.reportAntiIndulgence(resultCode, value);
            Map<String, String> map = new HashMap<String, String>();
            map.put("result", resultCode);
            map.put("message", value);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity",
                    "pv_juvenile", "", "1", map);
        } catch (Throwable tr) {
        }
    }


    /**
     * Confirms the current real-name result with the access key, then finishes through
     * handleLoginSuccess(type) whether the call succeeds or fails, except on -101, which clears
     * the stored token and returns to the login panel.
     */
    private void confirmAuthResult(String auths, final int type) {
        AccountRequests.confirmAuth(auths, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                handleLoginSuccess(type);
            }

            @Override
            public void onFailed(Bundle bundle) {
                try {
                    int code = bundle.getInt("e_code", -1);
                    String message = bundle.getString("message");
                    reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
                    reportHelper.reportLogin(1, username, code, message);
                    Map<String, String> map = new HashMap<>();
                    map.put("code", code + "");
                    map.put("result", "1");
                    map.put("account", username);
                    map.put("message", message);
                    map.put("actionname", "login");
                    map.put("postion", "confirmAuth");
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
                    if (code == -101) {
                        UserParcelable user = userStore.getUser();
                        user.access_token = null;
                        userStore.saveUser(user);
                        ToastUtils.show(context, "登录失败: " + message);
                        showLoginPanel();
                        return;
                    }
                } catch (Throwable t) {
                }
                handleLoginSuccess(type);
            }
        });
    }

    /**
     * Final step after real-name handling. Type 1 checks the license for auth.mMid and sends the
     * account result; type 2 checks it for userInfo's uid and returns the auto-login result. The
     * license page is skipped while licenseStore is null, and other types do nothing.
     */
    private void handleLoginSuccess(int type) {
        if (1 == type) {
            if (null != licenseStore && SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAgreed(auth.mMid)) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_LOGIN");
                intent.putExtra("UID", auth.mMid);
                Login_RegActivity.this.startActivityForResult(intent, licenseRequestCode);
            } else {
                sendAccountResult();
                ToastUtils.showLong(context, auth.mUName + "欢迎进入游戏");
            }
        } else if (2 == type) {
            if (null != licenseStore && SdkConfig.getInstance().isAgreementSigned() && !licenseStore.isAgreed(userInfo.uid_long + "")) {
                anchorView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(context, LicenseAgreementActivity.class);
                intent.putExtra("IN_TYPE", "IN_TYPE_USER_AUTO_LOGIN");
                intent.putExtra("UID", "" + userInfo.uid_long);
                Login_RegActivity.this.startActivityForResult(intent, licenseRequestCode);
            } else {
                returnLoginResult();
            }
        }
    }

    /**
     * Exchanges the Apple web login code for an auth; success routes code 5. 500001 shows the
     * activate panel, the four anti-indulgence codes post the offline notice, and 500065 stores
     * the returned openId on auth, creating one if needed, and opens the tourist page. Other codes
     * show the message and report with the Apple type.
     */
    private void submitAppleLogin(String auths) {
        AccountRequests.loginWithApple(auths, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth auths = null;
                try {
                    auths = bundle.getParcelable("auth");
                } catch (Throwable thr) {
                }
                if (auths == null) {
                    return;
                }
                auth = auths;
                setPendingRequest(5);
            }

            @Override
            public void onFailed(Bundle bundle) {
                String limit = "";
                String token = "";
                int error_code = bundle.getInt("e_code", -1);
                final String message = bundle.getString("message");
                try {
                    limit = bundle.getString("limit_alert_message");
                } catch (Throwable thr) {
                }
                try {
                    token = bundle.getString("openId");
                } catch (Throwable thr) {
                }
                if (error_code == 500001) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else if (error_code == 500034 || error_code == 500035 || error_code == 500037 || error_code == 500038 || error_code == 500065) {

                    if (error_code == 500034) {
                        String msg = "";
                        try {
                            msg = SdkConfig.minorGuardianTips.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.minorOverLimitTip;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.minorOverLimitTip;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        try {
                            handlerMsg.obj = msg.replace("%1%", limit != null ? limit : "");
                        } catch (Throwable tr) {
                        }
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", limit);
                        return;
                    }

                    if (error_code == 500035) {
                        //防沉迷未成年人
                        String msg = "";
                        try {
                            msg = SdkConfig.minorGuardianTips.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.minorDailyOverTip;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.minorDailyOverTip;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        try {
                            handlerMsg.obj = msg.replace("%1%", limit != null ? limit : "");
                        } catch (Throwable tr) {
                        }
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", limit);
                        return;
                    }

                    if (error_code == 500037) {
                        // 未成年人
                        String msg = "";
                        try {
                            msg = SdkConfig.minorGuardianTips.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.minorTimeRangeTip;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.minorTimeRangeTip;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        handlerMsg.obj = msg;
                        handlerMsg.arg1 = 1;
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", "");
                        return;
                    }
                    if (error_code == 500038) {
                        //未成年人
                        String msg = "";
                        try {
                            msg = SdkConfig.minorGuardianTips.get(error_code);
                        } catch (Throwable tr) {
                            msg = SdkConfig.minorDailyLimitTip;
                        }
                        if (TextUtils.isEmpty(msg)) {
                            msg = SdkConfig.minorDailyLimitTip;
                        }
                        Message handlerMsg = new Message();
                        handlerMsg.what = 12;
                        handlerMsg.obj = msg;
                        handlerMsg.arg1 = 1;
                        handler.sendMessage(handlerMsg);
                        reportJuvenileEvent(error_code + "", "");
                        return;
                    }
                    // 500065 shares its branch with the anti-indulgence codes and is tested last.
                    if (error_code == 500065) {
                        if (null == auth) {
                            auth = new ObraTixAuth();
                        }
                        auth.open_id = token;
                        showTourist();
                        return;
                    }
                } else {
                    ToastUtils.show(context, message);
                    reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
                    reportHelper.reportLoginWithMethod(1, username, error_code, message, CollectApi.appleLoginType);
                    Map<String, String> map = new HashMap<>();
                    map.put("code", error_code + "");
                    map.put("result", "1");
                    map.put("account", username);
                    map.put("message", message);
                    map.put("actionname", "login");
                    map.put("postion", "doAppleLoginSubmit");
                    map.put(CollectApi.loginMethodKey, CollectApi.appleLoginType);
                    BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", map);
                }
            }
        });
    }

    private final int MSG_WHAT_106 = 106;

    ObraTixAuth bindAuth = null;

    /**
     * Binds an existing account, given by name and password, to the open id token. On success with
     * inactive paid-download flags, the open id is kept on the auth, the auth and credentials are
     * saved as for a normal login, and the bind-success page runs setAgreedAndLogin(false) to log
     * the account in. Captcha requests come back on 5557.
     */
    private void loginThirdParty(CaptchModel captchModel, final String username, final String pwd, final String token) {
        captchaToken = token;
        AccountRequests.loginByAccount(username, pwd, token, captchModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                bundle.getString("need_captch");
                ObraTixAuth temp;
                try {
                    temp = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    temp = null;
                }
                if (null == temp) {
                    return;
                }
                if (InputUtils.isActive(temp.h5_paid_download, temp.h5_paid_download_sameSign)) {
                    showCaptchaPanel();
                } else {
                    temp.open_id = token;
                    auth = temp;
                    AuthStorage.saveUserAuth(userParcel, temp);
                    AuthStorage.saveAuth(temp, username, pwd);
                    UNamePwdMap uNamePwdMap = accountStore.getUNamePwdMap();
                    uNamePwdMap.mUNamepwdMap.put(username, pwd);
                    accountStore.saveUNamePwdMap(uNamePwdMap);
                    showBindSuccess(new InputUtils.DebouncedClickListener() {
                        @Override
                        public void click(View view) {
                            setAgreedAndLogin(false);
                        }
                    });
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code", NO_CODE);
                String msg = bundle.getString("message");
                try {
                    extraParams.put(username, bundle.getString("need_captch"));
                } catch (Throwable e) {
                }

                if (code == 200000) {
                    showCaptchaVerify(false, 5557);
                    return;
                } else if (code == 200001) {
                    showCaptchaVerify(true, 5557);
                    return;
                } else if (code == -500 || code == 500061 || code == 500063 || code == 500064 || code == 500066) {
                    // These codes return to the login panel before the message is shown; other
                    // codes leave the bind form in place.
                    showLoginPanel();
                }

                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThridLoginBind");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    /**
     * Starts the Apple web login. The client id and redirect URL come from the server when it
     * returns both, and are saved for later; otherwise the values saved earlier are used, also
     * when the request fails. With no values from either source, a toast ends the attempt. The web
     * activity's result arrives as APPLE_LOGIN_CODE.
     */
    private void startAppleLogin() {
        BaseSDKConnectManager.getInstance().reportClickEvent(false, "", "apple_login_btn", "", "1", null);
        final String appleClientId = SdkConfig.getInstance().loadAppleClientId(context);
        final String redirectUrl = SdkConfig.getInstance().loadRedirectUrl(context);
        AccountRequests.loginByApple(new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth auth;
                try {
                    auth = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                        BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                        return;
                    }
                    ToastUtils.show(context, "苹果登录失败，请重试");
                    auth = null;
                }
                if (auth == null) {
                    if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                        BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                        return;
                    }
                    ToastUtils.show(context, "苹果登录失败，请重试");
                    return;
                }
                // Server values win and replace the saved ones.
                if (!TextUtils.isEmpty(auth.redirect_url) && !TextUtils.isEmpty(auth.apple_web_client_id)) {
                    SdkConfig.getInstance().saveAppleClientId(context, auth.apple_web_client_id);
                    SdkConfig.getInstance().saveRedirectUrl(context, auth.redirect_url);
                    BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, auth.apple_web_client_id, auth.redirect_url);
                } else {
                    if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                        BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                        return;
                    }
                    ToastUtils.show(context, "苹果登录失败，请重试");
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                if (!TextUtils.isEmpty(appleClientId) && !TextUtils.isEmpty(redirectUrl)) {
                    BSGameAppleLoginActivity.goWebActivity(Login_RegActivity.this, appleClientId, redirectUrl);
                    return;
                }
                int code = bundle.getInt("e_code", NO_CODE);
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThridConfig");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    /**
     * Exchanges the SSO token from the tourist page for an account auth, kept in bindAuth, then
     * binds it to the open id stored on auth. A failed exchange or a missing auth returns to the
     * bind form.
     */
    private void renewSession(String uid) {
        AccountRequests.refreshSession(uid, new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                try {
                    bindAuth = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }
                if (bindAuth == null) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }

                if (InputUtils.isActive(bindAuth.h5_paid_download, bindAuth.h5_paid_download_sameSign)) {
                    showCaptchaPanel();
                } else {
                    bindThirdAccount(bindAuth, auth.open_id);
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                showAppleBind();
                int code = bundle.getInt("e_code", NO_CODE);
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThridSessionRenew");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    /**
     * Binds the open id to the account holding obraTixAuth's access key. An empty key stops with a
     * toast before any request. On success the merged auth is saved and the bind-success page logs
     * the account in; on failure the listed codes return to the login panel and others to the bind
     * form.
     */
    private void bindThirdAccount(final ObraTixAuth obraTixAuth, final String openid) {
        if (null == obraTixAuth || TextUtils.isEmpty(obraTixAuth.mAccessKey)) {
            ToastUtils.show(context, "绑定失败，请重试");
            return;
        }
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        AccountRequests.bindOpenId(obraTixAuth.mAccessKey, openid, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                try {
                    bindAuth = bundle.getParcelable("auth");
                } catch (Throwable e) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }
                if (bindAuth == null) {
                    ToastUtils.show(context, "绑定失败，请重试");
                    showAppleBind();
                    return;
                }
                // The access key, mid and expiry come from the session auth and override those in
                // the bind reply.
                bindAuth.mAccessKey = obraTixAuth.mAccessKey;
                bindAuth.mMid = obraTixAuth.mMid;
                bindAuth.mExpires = obraTixAuth.mExpires;
                bindAuth.mLongExpires = obraTixAuth.mLongExpires;
                bindAuth.open_id = openid;
                auth = bindAuth;
                AuthStorage.saveUserAuth(userParcel, bindAuth);
                AuthStorage.saveAuth(bindAuth, "", "");
                showBindSuccess(new InputUtils.DebouncedClickListener() {
                    @Override
                    public void click(View view) {
                        setAgreedAndLogin(false);
                    }
                });
            }

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code", NO_CODE);
                if (code == -500 || code == 500061 || code == 500063 || code == 500064 || code == 500066) {
                    showLoginPanel();
                } else {
                    showAppleBind();
                }
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);

                reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                reportHelper.reportLogin(1, username, code, msg);
                final Map<String, String> param = new HashMap<String, String>();
                param.put("code", code + "");
                param.put("result", "1");
                param.put("account", username);
                param.put("message", msg);
                param.put("actionname", "login");
                param.put("postion", "doThirdBindAccount");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "login", "", "1", param);
            }
        });
    }

    /**
     * Fetches a captcha for an action that was started without one. The web type opens
     * CaptchaWebActivity with requestCode (5556 tourist, 5558 SMS), and "img" posts handler code
     * 1001 to show the image panel. Another type is only reported, and a missing result only shows
     * a toast.
     */
    private void startCaptcha(final int requestCode) {
        AccountRequests.fetchCaptcha(new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                if (null != bundle) {
                    CaptchaResult captchaResult = bundle.getParcelable("captchResult");
                    if (null != captchaResult) {
                        if (TextUtils.equals("geetest", captchaResult.getCaptchaType())) {
                            anchorView.setVisibility(View.INVISIBLE);
                            CaptchaWebActivity.goWebActivity(Login_RegActivity.this, captchaResult, requestCode);
                        } else if (TextUtils.equals("img", captchaResult.getCaptchaType())) {
                            Message msg = new Message();
                            msg.what = 1001;
                            msg.obj = new CaptchModel(captchaResult.getCaptchaType(), captchaResult.getCtoken());
                            handler.sendMessage(msg);
                        }

                        try {
                            reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                            reportHelper.reportLogin(0, username, 0, "");
                        } catch (Throwable e) {
                            LogUtils.printThrowableStackTrace(e, true);
                        }
                    } else {
                        ToastUtils.show(context, "获取安全验证失败，请重试");
                    }
                } else {
                    ToastUtils.show(context, "获取安全验证失败，请重试");
                    try {
                        reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                        reportHelper.reportLogin(1, username, -8888, "bundle is null");
                    } catch (Throwable e) {
                        LogUtils.printThrowableStackTrace(e, true);
                    }
                }

            }

            @Override
            public void onFailed(Bundle bundle) {
                ToastUtils.show(context, "获取安全验证失败，请重试");
                try {
                    int code = bundle.getInt("e_code");
                    String msg = bundle.getString("message");
                    reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                    reportHelper.reportLogin(1, username, code, msg + "----start_captcha");
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }

            }
        });
    }

    /**
     * Requires a tourist object with a non-empty access token.
     */
    private boolean isTouristValid(TouristUserParceable user) {
        if (user == null || TextUtils.isEmpty(user.access_token) || TextUtils.isEmpty(user.uid_long + "")) {
            return false;
        }
        return true;
    }

    /**
     * 游客登录：本地游客数据有效时直接登录，否则向服务端请求登录
     */
    private void loginAccount(final String challenge, CaptchModel captchaModel) {
        // The challenge is kept for the captcha retries on 5556 and 5558, and the account session
        // is logged out before either path.
        geetestChallenge = challenge;
        ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
        touristUser = touristStore.getTourist();

        LoginManager.sessionManager.loginoutUser(context);

        if (isTouristValid(touristUser)) {
            startLogin();
        } else {
            requestLogin(challenge, captchaModel);
        }
    }

    /**
     * New tourist login through requestAuth. Success checks the tourist limit (handler code 13),
     * then activation (pageState 8 and code 3, so activation finishes through handleTouristAuth),
     * then finishes through handleTouristAuth. Failures with 500081 open dispatch_path on 10001, a
     * failure that carried a captcha model shows the message and goes back unless the login panel
     * is visible, and -105 starts a captcha on 5556.
     */
    private void requestLogin(final String challenge, final CaptchModel captchaModel) {
        AccountRequests.requestAuth(challenge, captchaModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                // The bundle must carry an auth, because tour_limit_status is read from it
                // directly.
                ObraTixAuth temp = bundle.getParcelable("auth");
                auth = temp;
                if (1 == temp.tour_limit_status && !TextUtils.isEmpty(temp.tour_limit_message)) {
                    Message msg = new Message();
                    msg.what = MSG_TOUR_LIMIT;
                    msg.obj = temp.tour_limit_message;
                    handler.sendMessage(msg);
                    return;
                }

                // pageState 8 is read by showActivatePanel when the posted message is handled.
                if (!temp.mActivate) {
                    pageState = 8;
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    return;
                }

                if (null != temp) {
                    reportHelper = new CollectApi(context, "");
                    reportHelper.reportLoginWithMethod(0, "", 0, "", CollectApi.touristLoginType);
                    handleTouristAuth(auth);
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code");
                String msg = bundle.getString("message");
                // Every failure is also reported with the tourist login type after the branch
                // below.
                if (code == 500081) {
                    String jsonStr = bundle.getString("jsonStr");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String url = jsonObject.optString("dispatch_path");
                            if (!TextUtils.isEmpty(url)) {
                                PreWebActivity.goWebActivity(Login_RegActivity.this, 10001, url);
                                return;
                            }
                        } catch (Throwable e) {
                        }
                    }

                    ToastUtils.show(context, "登录失败: " + msg);
                } else if (null != captchaModel) {
                    ToastUtils.show(context, msg + "");
                    if (loginPanel.getVisibility() != View.VISIBLE) {
                        onBackPressed();
                    }
                } else if (code == -105) {
                    startCaptcha(5556);
                } else {
                    ToastUtils.show(context, msg + "");
                }

                try {
                    reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.appKey, com.obratix.android.model.SdkConfig.channelId, "", "1", com.obratix.android.model.SdkConfig.platform, com.obratix.android.model.SdkConfig.gameId, "3");
                    reportHelper.reportLoginWithMethod(1, username, code, msg, CollectApi.touristLoginType);
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }
            }
        });
    }

    private final int REQUEST_CODE_LOGIN = 1001;

    /**
     * Switches the dialog to the image-captcha panel and wires the confirm button to the step that
     * raised the captcha. pageState 2 becomes 104, 1 becomes 105, 0 becomes 101 and 7 becomes
     * 103; the new value is what sendCaptchaCode checks later. Any other pageState leaves inAnimation and
     * outAnimation as whatever was loaded before, which is null on first use, so
     * inAnimation.start() would throw.
     */
    protected void showCaptcha(CaptchModel model) {
        // performClick below loads the first image at once with the model's ctoken.
        hideAllPanels();
        captchaInput = (EditText) findViewById(ResourceIds.IdRes.captchaInput);
        captchaImage = (ImageView) findViewById(ResourceIds.IdRes.captchaImage);
        captchaConfirmButton = (Button) findViewById(ResourceIds.IdRes.captchaConfirm);

        captchaInput.setText("");
        // The listener reads the ctoken from model every time it fires, so a refresh always uses
        // the model passed into this call. A null model or ctoken is sent as an empty string.
        captchaImage.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                doGetCaptcha(captchaImage, null != model && null != model.getCtoken() ? model.getCtoken() : "");
            }
        });
        changePasswordPanel.setVisibility(View.VISIBLE);
        captchaImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        captchaImage.performClick();
        captchaConfirmButton.setText("确定");
        // SMS registration step (2): the typed code goes with the SMS request for the registration
        // number, and back from 104 returns to the SMS step.
        if (pageState == 2) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            registerPanel.setAnimation(inAnimation);
            changePasswordPanel.setAnimation(outAnimation);
            pageState = 104;
            captchaConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String codeToken = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(codeToken)) {
                        ToastUtils.show(context, "请输入验证码");
                        return;
                    }
                    // 验证码统一转为大写
                    codeToken = codeToken.toUpperCase(Locale.getDefault());
                    sendCaptchaCode(newPasswordInput, codeToken, model);
                }
            });
        } else if (pageState == 1) {
            // From the register panel: state 105, whose back returns to the register panel.
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            registerPanel.setAnimation(inAnimation);
            changePasswordPanel.setAnimation(outAnimation);
            pageState = 105;
            captchaConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String codeToken = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(codeToken)) {
                        ToastUtils.show(context, "请输入验证码");
                        return;
                    }
                    // 验证码统一转为大写
                    codeToken = codeToken.toUpperCase(Locale.getDefault());
                    sendCaptchaCode(newPasswordInput, codeToken, model);
                }
            });
        } else if (pageState == 0) {
            // 嵌入验证码逻辑
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            // From the login panel the typed code becomes the challenge of a tourist login through
            // loginAccount, and back from 101 returns to login.
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            loginPanel.setAnimation(inAnimation);
            changePasswordPanel.setAnimation(outAnimation);
            pageState = 101;
            captchaConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String codeToken = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(codeToken)) {
                        ToastUtils.show(context, "请输入验证码");
                        return;
                    }
                    // 验证码统一转为大写
                    codeToken = codeToken.toUpperCase(Locale.getDefault());
                    loginAccount(codeToken, model);
                }
            });
        } else if (pageState == 7) {
            // From the forgot-password panel: the captcha goes with the SMS request for the number
            // in phoneInput, and back returns to that panel (state 103).
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
            forgetPwdLayout.setAnimation(inAnimation);
            changePasswordPanel.setAnimation(outAnimation);
            pageState = 103;
            captchaConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.show(context,
                                "请输入验证码");
                    } else {
                        code = code.toUpperCase(Locale.getDefault());
                        sendCaptchaCode(phoneInput, code, model);
                    }
                }
            });
        }
        inAnimation.start();
        outAnimation.start();
        titleText.setText("验证");
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.GONE);
    }

    /**
     * Requests an SMS code for the number in editText with the selected country code.
     * mTypeSmsCaptcha carries the typed image code or the challenge, or "" on the first try, and
     * model the solved captcha. On success captcha_key is kept for doRegister, the panel for the
     * current state is restored through the handler, and the countdown matching editText starts.
     * onFinish makes both registration get-code buttons clickable again.
     */
    protected void sendCaptchaCode(TextView editText, String mTypeSmsCaptcha, CaptchModel model) {
        BaseSDKConnectManager.getInstance().reportClickEvent(false, "reg", "get_code_btn", "", "1", null);
        final String phone = editText.getText().toString().trim();
        final String countryCode = String.valueOf(CountryCodes.countryList.get(CountryCodes.currentIndex).getCode());
        AccountRequests.sendSmsCode(phone, mTypeSmsCaptcha, countryCode, model, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                String ctoken = bundle.getString("captcha_key");
                captchaKey = ctoken;

                ToastUtils.show(Login_RegActivity.this.context, "已发送验证码");
                // From the forgot-password captcha page (103), message 1002 goes back to the
                // forgot-password panel.
                if (pageState == 103) {
                    final Message msg = new Message();
                    msg.what = 1002;
                    handler.sendMessage(msg);
                }
                // States 1, 104 and 105 all go to the SMS step (pageState 2) through handler code
                // 1004.
                if (pageState == 1 || pageState == 104 || pageState == 105) {
                    Message msg = new Message();
                    msg.what = 1004;
                    handler.sendMessage(msg);
                }
                if (editText == phoneInput) {
                    countDownTimer.start();
                } else if (editText == newPasswordInput) {
                    captchaHelper.start();
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                int e_code = bundle.getInt("e_code");
                String message = bundle.getString("message");
                // A failure that already carried a captcha goes back one step through
                // onBackPressed; a first-try -105 opens a captcha on 5558.
                if (null != model) {
                    ToastUtils.show(context, message + "");
                    Login_RegActivity.this.onBackPressed();
                } else if (e_code == -105) {
                    // 触发验证码 错误码-105
                    startCaptcha(5558);
                } else {
                    ToastUtils.show(context, message + "");
                }
                try {
                    reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
                    reportHelper.reportRegister(1, username, e_code, message);
                } catch (Throwable e2) {
                    LogUtils.printThrowableStackTrace(e2, true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != handler) {
                    // The buttons are made clickable again on the main thread through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getCodeBtn.setClickable(true);
                            getCodeButton.setClickable(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Empties the registration number and unticks the terms box after a successful registration;
     * errors are ignored.
     */
    private void clearInputs() {
        try {
            newPasswordInput.setText("");
            agreeLayout.setChecked(false);
        } catch (Throwable e) {
        }
    }

    /**
     * Phone registration with number, country code, nickname, SMS code and password, plus the open
     * id fields when accountType is 17. The nickname must not be blank. On success the new user
     * (uid, name, token) is saved; a bind registration then shows the bind-success page and logs
     * in, and a plain one opens the real-name page when isRealnameVerify is set or returns to the
     * starting panel.
     */
    private void doRegister(String captchaToken) {

        final String phone = newPasswordInput.getText().toString();
        String countryCode = String.valueOf(CountryCodes.countryList.get(CountryCodes.currentIndex).getCode());
        String nickname = confirmEdit.getText().toString();
        String codeToken = codeEdit.getText().toString();
        if (nickname.trim().length() == 0) {
            ToastUtils.show(context, "请输入昵称");
            return;
        }
        username = newPasswordInput.getText().toString();
        password = accountInput2.getText().toString();
        userParcel.username = username;
        userParcel.password = password;
        String openId = "";
        String openType = "";
        String thirdType = "";
        // A bind registration sends thirdType "2" and openType "1" with the open id from auth;
        // with no auth the id stays empty.
        if (accountType == 17) {
            thirdType = "2";
            openType = "1";
            if (null != auth) {
                openId = auth.open_id;
            }
        }

        AccountRequests.register(phone, countryCode, nickname, codeToken, password, openType, openId, thirdType, captchaToken, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                clearInputs();
                try {
                    bindAuth = bundle.getParcelable("auth");
                } catch (Throwable th) {
                }
                if (bindAuth == null) {
                    return;
                }
                if (InputUtils.isActive(bindAuth.h5_paid_download, bindAuth.h5_paid_download_sameSign)) {
                    showCaptchaPanel();
                } else {
                    UserParcelable userParcel = new UserParcelable();
                    // mMid must be numeric text.
                    userParcel.uid_long = Long.parseLong(bindAuth.mMid);
                    userParcel.username = username;
                    userParcel.access_token = bindAuth.mAccessKey;
                    userStore.saveUser(userParcel);

                    reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, bindAuth.mMid, "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
                    reportHelper.reportRegister(0, username, 0, "");
                    if (accountType == 17) {
                        // 第三方登录
                        accountType = -1;
                        showBindSuccess(new InputUtils.DebouncedClickListener() {
                            @Override
                            public void click(View v) {
                                setAgreedAndLogin(false);
                            }
                        });
                    } else {
                        if (SdkConfig.getInstance().isRealnameVerify()) {
                            // With pendingAction still -1, the 11001 result refills the login
                            // fields (mode 0) with the registered number and password.
                            RealNameWebActivity.goWebActivity(Login_RegActivity.this, getIntent().getExtras(), 11001, "type_login_reg", userParcel.uid_long + "", userParcel.access_token);
                        } else {
                            if (loginMode2 == 0) {
                                accountInput.setText(username);
                                passwordInput.setText(password);
                                showLoginPanel();
                            } else {
                                restoreLoginPanel();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                super.onFailed(bundle);
                int e_code = bundle.getInt("e_code");
                String message = bundle.getString("message");
                if (e_code == 500064 || e_code == 500062 || e_code == 500063) {
                    accountType = -1;
                    showLoginPanel();
                }
                ToastUtils.showLong(context, message);
                reportHelper = new CollectApi(context, com.obratix.android.model.SdkConfig.merchantId, com.obratix.android.model.SdkConfig.appId, com.obratix.android.model.SdkConfig.serverId, "", "1", com.obratix.android.model.SdkConfig.channelId, com.obratix.android.model.SdkConfig.sdkVersion, "3");
                reportHelper.reportRegister(1, username, e_code, message);
                Map<String, String> map = new HashMap<>();
                map.put("code", e_code + "");
                map.put("result", "1");
                map.put("account", username);
                map.put("message", message);
                map.put("actionname", "reg");
                map.put("postion", "doRegTel");
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "Login_RegActivity", "reg", "",
                        "1", map);
            }
        });

    }

    /**
     * Get-code click handler shared by the registration and forgot-password panels. It validates
     * the phone number in textView, requires the terms box for type 1, sends the SMS request with
     * text as the captcha value and no model, and disables the buttons it was given until
     * sendCaptchaCode's onFinish.
     */
    class LogRegBtnObtionOnClickListener implements View.OnClickListener {

        private TextView textView;
        private String text;
        private String tag;
        private CountDownTimer timer;
        private int type = 0;
        private Button[] buttons;

        /**
         * buttons may be empty, as on the forgot-password panel; then nothing is disabled.
         */
        public LogRegBtnObtionOnClickListener(int type, TextView textView, String text,
                                              String tag, CountDownTimer timer, Button... buttons) {

            this.textView = textView;
            this.text = text;
            this.tag = tag;
            this.timer = timer;
            this.buttons = buttons;
            this.type = type;
        }

        /**
         * The phone check runs before the terms check, so an invalid number is reported first.
         */
        @Override
        public void onClick(View v) {
            if (!InputUtils.validatePhone(context, textView)) {
                return;
            }
            // '发送验证码'类型
            if (1 == type) {
                // 勾选同意条款后才能发送验证码
                if (!agreeLayout.isChecked()) {
                    ToastUtils.show(context, "您没有同意我们的服务条款");
                    return;
                }
            }
            sendCaptchaCode(textView, text, null);
            // 避免频繁发送验证码
            for (Button btn : buttons) {
                btn.setClickable(false);
            }
        }
    }

    /**
     * Reports a custom event by name with an empty map and swallows any error; exitApp calls it
     * before leaving.
     */
    private static void reportEvent(String eventName) {
        try {
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", eventName, "", "1", new HashMap<>());
        } catch (Throwable e) {
        }
    }

}
