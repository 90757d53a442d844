package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.BiliLoginStatus;
import com.obratix.android.api.CollectApi;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.model.UserinfoCacheStore;
import com.obratix.android.model.UsernameListStore;
import com.obratix.android.utils.AreaSelectPopup;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import com.obratix.android.widget.UserAutoViewAdapter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {

	Context context;
	int currentState;
	int previousState;
	int pageState;

	/**
	 * NO_CODE (-1) marks the absence of a code; pendingAction and lastAccountType also start at
	 * -1.
	 */
	private final int NO_CODE = -1;
	private final int defaultValue = 0;
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	private final int typeFour = 4;
	private final int stateSmsCode = 5;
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
	 * Codes from 101 up, 1001 up and 2001 up are kept apart from the small state and step values;
	 * requestCaptcha and requestAuth (1005, 1006) sit in the 1001 range because they are handled
	 * as handler messages.
	 */
	private final int requestCodeBind = 101;
	private final int STEP_RESULT = 102;
	private final int STEP_AUTH = 103;
	private final int STEP_CONFIRM = 104;
	private final int requestRegister = 105;
	private final int REQUEST_CODE_APPLE = 106;

	private final int MSG_SHOW_CAPTCHA = 1001; // 显示图形验证码
	private final int MSG_FORGET_PASSWORD = 1002; // 忘记密码
	private final int MSG_THIRD = 1003;
	private final int MSG_PHONE_REGISTER = 1004; // 手机注册
	private final int requestCaptcha = 1005;
	private final int requestAuth = 1006;

	private final int requestAccount = 2001;
	private final int requestRealName = 2002;
	private final int requestSecurity = 2003;

	private int accountType;
	private APScrollView formScroll;
	private APScrollView registerFormScroll;
	private ObraTixAuth auth;
	private Bundle extrasBundle;
	EditText accountInput; // 用户名输入框
	private UserAutoViewAdapter accountAdapter;
	private UsernameListStore accountStore;
	private List<String> accountList;
	/** 用来缓存用户名和对应的密码 */
	private Map<String, String> accountPasswordMap;
	private ImageView usernameArrow;
	private PopupWindow accountPopup;
	private RelativeLayout areaLayout;
	private TextView areaText;
	private AreaSelectPopup areaSelector;
	EditText phoneInput;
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
	private boolean exitEnabled = true;
	ImageView captchaImage; /** 验证码图片 */
	EditText captchaInput;/** 输入的验证码 */
	private Button captchaConfirmButton;
	UserStore userstore;
	private UserParcelable userParcel;
	private TouristUserParceable touristUser;
	private TouristUserStore touristStore;
	private UserinfoCache userinfoCache;
	private UserinfoCacheStore userinfoStore;
	private EditText activationCodeEdit;
	Button getCodeBtn;
	InputUtils.DefaultCountDownTimer countDownTimer2;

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
	CollectApi reportHelper;
	private EditText accountInput2;
	private EditText passwordInput2;
	private ImageButton clearNewAccountButton;
	private CheckBoxAgreeLayout registerAgreeLayout;
	private Button registerSubmit;
	private boolean agreementRequired = true;

	EditText bindInput;
	private EditText codeInput2;
	private EditText confirmAccountInput;
	private ImageButton clearContactButton;
	private ImageButton clearCodeButton;
	private Button bindSubmitButton;
	private Button bindCodeButton;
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
	private BiliLoginStatus loginStatus;
	/**
	 * Shared by all instances because these are static; intervalShort is 1000 and intervalLong
	 * 2000.
	 */
	private static int intervalShort = 1000;
	private static int intervalLong = 2000;
	private static int extraRequestCode = 9001;
	private boolean switchingUser = false;
	private int pendingAction = -1;
	boolean backPressed = false;
	/**
	 * These repeat values already used above (1 to 4), so comparisons against them cannot tell
	 * those constants apart.
	 */
	private final int stateStart = 1;
	private final int typeEmail = 2;
	private final int typePhone = 3;
	private final int typeOther = 4;

	/**
	 * Public values for the login real-name state: 1 means verified, 0 means not verified.
	 */
	public static final int LOGIN_AUTH_VERIFIED = 1;
	public static final int LOGIN_AUTH_NOT_VERIFIED = 0;

	private String accountName; // 账号
	private String encryptedPassword;// 密码
	private Button gotoLoginButton;
	private TextView antiSecondText;
	private TextView hintThirdText;
	private boolean agreed = true;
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
	private TextView emailTabButton;
	private TextView phoneTabButton;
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
	boolean isTouristLogin = false;
	private JSONObject extraJson;
	/**
	 * Bound to the main looper so that background work can post messages here and every panel
	 * change still runs on the UI thread.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message codes overlap the other int constants of this class (3 is also typeThree and
			// typePhone, 12 is also STATE_12), so a code means only what this switch does with it,
			// and a new code must not reuse a value already handled here.
			switch (msg.what) {

			// The sender must put a CaptchModel in obj, or the cast fails on the main thread.
			case MSG_SHOW_CAPTCHA:
				showCaptcha((CaptchModel) msg.obj);
				break;
			case MSG_FORGET_PASSWORD:
				showForgetPassword();
				break;
			case MSG_PHONE_REGISTER:
				showPhoneRegisterPanel();
				break;
			// Despite its name, requestCaptcha (1005) only brings back the login panel here.
			case requestCaptcha:
				showLoginPanel();
				break;
			// Plain literal 3; any message with what == 3 opens the activation panel.
			case 3:
				showActivatePanel();
				break;
			// Reads the stored user at the moment the message is handled, not when it was sent, so
			// the store must already hold the logged-in user's uid and access token.
			case requestAuth:
				UserParcelable userParcel = new UserStore(context).c();
				String uid = String.valueOf(userParcel.uid_long);
				String token = String.valueOf(userParcel.access_token);
				// 11001 is passed through as the request code, with "type_login_reg" as the caller
				// type; any result handling has to match these values.
				RealNameWebActivity.goWebActivity(Login_RegActivity.this, getIntent().getExtras(),
						11001, "type_login_reg", uid,
						token);
				break;
			case STEP_MOBILE_LOGIN:
				showSecurityBind();
				break;
			// Plain literal 12; obj must be a String and arg1 carries the int that
			// showOfflineNotice takes.
			case 12:
				showOfflineNotice((String) msg.obj, msg.arg1);
				break;
			// Reads access key, mid and user name from auth, so auth must be assigned before this
			// message is sent; obj must be a String.
			case MSG_TOUR_LIMIT:
				showLimitAndFinish((String) msg.obj, auth.mAccessKey, auth.mMid, auth.mUName);
				break;
			// arg1 and arg2 are passed to showAuthForm in that order.
			case STATE_14:
				showAuthForm(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	};
	CountDownTimer smsCountDownTimer;
	private int authStep; // 实名认证步骤标识
	private int authFlag; // 实名认证标识
	/**
	 * Empty until a captcha is fetched; an empty token means no captcha has been issued yet.
	 */
	String captchaToken = "";
	private int lastAccountType = -1;
	ObraTixAuth pendingAuth = null;
	Map<String, String> extraParams = new HashMap<>();
	private final int stepOne = 1;
	boolean loginStarted = false;
	boolean authChecked = false;
	private ObraTixAuth lastAuth;
	RsaAuthInfo rsaAuthInfo;
	UserParcelable currentUser;
	/**
	 * Starts at 0 for each new instance of the activity.
	 */
	private int retryCount = 0;
	String captchaKey = "";
	String lastUsername;

	// 隐藏除空白视图和底部布局以外的所有面板
	private void hideAllPanels() {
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

}
