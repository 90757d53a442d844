package com.obratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.obratix.android.ObraTix;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.BiliLoginStatus;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.AppInfo;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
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
import com.obratix.android.widget.APScrollView;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import com.obratix.android.widget.UserAutoViewAdapter;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Login and registration screen of the SDK.
 */
public class Login_RegActivity extends BaseActivity {

    Context context;
    int loginMode2;
    int pageState;
    int accountType;

    /**
     * Request codes and page states are kept as distinct values so results and panel switches can
     * be told apart by number alone.
     */
    private final int NO_CODE = -1;
    private final int defaultValue = 0;
    private final int stateSmsCode = 0x5;
    private final int stateLogin = 0x6;
    private final int stateRegister = 0x8;
    private final int stateAuto = 0xA;
    private final int STEP_MOBILE_LOGIN = 0xB;
    private final int MSG_LOGIN_FAILED = 0x10;
    private final int STEP_CAPTCHA = 0x12;
    private final int STEP_LICENSE = 19;
    private final int STEP_RESULT = 0x66;
    private final int STEP_CONFIRM = 0x68;
    private final int requestRegister = 0x69;
    private final int REQUEST_CODE_APPLE = 0x6a;
    private final int REQUEST_CODE_GENERIC = 0x3e9;
    private final int requestCaptcha = 0x3ed;
    private final int requestAuth = 0x3ee;
    private final int requestAccount = 0x7d1;

    private int callingPid;
    private APScrollView scrollView;
    private APScrollView formScroll;
    private ObraTixAuth auth;
    private Bundle args;
    EditText accountInput;
    private UserAutoViewAdapter accountAdapter;
    private UsernameListStore accountStore;
    private RelativeLayout areaLayout;
    private TextView areaText;
    private AreaSelectPopup areaSelector;
    EditText passwordInput;
    EditText newPasswordInput;
    private EditText accountInput2;
    private EditText activationCodeEdit;
    private TextView forgotText;
    private Button loginButton;
    private Button registerButton2;
    private Button activateButton;
    private Button registerButton;
    private Button confirmButton;
    private TextView switchText;
    private TextView hintText;
    private TextView detailText;
    private TextView hintThirdText;
    private ImageButton clearAccountButton;
    private ImageButton arrowButton;
    String username;
    String password;
    private TextView areaHintText;
    private TextView areaName;
    private EditText confirmEdit;
    private View captchaPanel;
    private View forgotPanel;
    Button getCodeButton;
    private TextView accountLabel;
    private CheckBoxAgreeLayout agreeLayout;
    private boolean forgotEnabled = true;
    EditText captchaInput;
    private Button agreeButton;
    UserStore userStore;
    private UserParcelable userParcel;
    private TouristUserParceable touristUser;
    private TouristUserStore touristStore;
    private UserinfoCache userinfoCache;
    private UserinfoCacheStore userinfoStore;
    private EditText codeEdit;
    Button getCodeBtn;
    InputUtils.DefaultCountDownTimer captchaHelper;

    private View anchorView;
    private View loginPanel;
    private View registerPanel;
    private View activatePanel;
    private View bindPanel;
    private View bottomLayout;
    private View changePasswordPanel;
    private View areaContainer;
    private View ageGatePanel;
    private View authPanel;
    private View forgotPwdLayout;
    private View agreePanel;
    private View privacyPanel;
    private View tipPanel;
    private View bindPanel2;
    private View antiIndulgenceLayout;
    private View antiFirstLayout;
    private View appleTouristLayout;
    private View appleBindLayout;
    private View appleBindSuccessLayout;
    private View antiRemindLayout;

    private ImageButton backButton;
    private ImageButton closeButton;
    private TextView titleText;
    CollectApi reportHelper;
    private EditText accountEdit;
    private EditText confirmAccountInput;
    private ImageButton clearNewAccountButton;
    private CheckBoxAgreeLayout registerAgreeLayout;
    private Button registerSubmit;
    private boolean agreementRequired = true;
    private EditText bindInput;
    private ImageButton bindClearButton;
    private Button bindCodeButton;
    private Button bindSubmitButton;
    CountDownTimer countDownTimer;
    private EditText captchaInput2;
    private EditText captchaCodeInput;
    private Button captchaSubmit;
    private Button captchaAuthButton;
    private ImageButton captchaClearButton;
    private ImageButton captchaCodeClearButton;
    private View authFormLayout;
    private View authTipLayout;
    private TextView topTipText;
    private Button backButton2;
    private Button changeButton;
    private BiliLoginStatus loginChecker;
    /**
     * Request codes for the auth-code flow and the license agreement screen; onActivityResult
     * tells these results apart by the code.
     */
    private static int authCodeRequest = 0x3e8;
    private static int licenseRequestCode = 0x2329;
    private boolean switchingUser = false;
    /**
     * -1 means no deferred action; 1 to 4 pick what the auth confirm button does next, and it is
     * reset to -1 after every press.
     */
    private int pendingAction = -1;
    private final int stateStart = 0x1;
    private Button antiSubmitButton;
    private TextView antiFirstText;
    private TextView antiSecondText;
    private View touristSpace;
    private LinearLayout appleLayout;
    private ImageView appleLoginIcon;
    private ImageView backIcon;
    private ImageView closeIcon;
    private RelativeLayout areaRegisterLayout;
    private TextView areaTextView;
    private AreaSelectPopup areaPopupController;
    private ImageView areaPopIcon;
    boolean autoLogin = false;
    private int authStep;
    Map<String, String> extraParams = new HashMap<String, String>();
    boolean agreed = false;
    UserParcelable userInfo;
    String geetestChallenge;

    /**
     * Builds the whole screen, picks the starting panel from the "intent" extra and the stored
     * sessions, then wires every listener. The launching intent must carry extras with an "intent"
     * string, since it is read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a live SDK instance nothing on this screen can work, so the activity closes
        // before any layout is inflated.
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }

        setContentView(ResourceIds.LayoutIds.contentLayout);
        try {
            // Leftover bridge values from an earlier run are cleared. A storage failure is
            // swallowed so the login screen still opens.
            BuvidStorage.removeValue(this, "u3dTag");
            BuvidStorage.removeValue(this, "dc_action");
            BuvidStorage.removeValue(this, "dc_view");
            BuvidStorage.removeValue(this, "dc_type");
            BuvidStorage.removeValue(this, "onExit");
        }catch (Throwable e){
            //ignore
        }


        // Both config flags are read before any view is wired, because the forgot-text and
        // agreement branches below depend on them.
        agreementRequired = SdkConfig.getInstance().isTouristRegister();
        forgotEnabled = SdkConfig.getInstance().isNamePwdRegister();

        context = this;
        userStore = new UserStore(context);
        userParcel = new UserParcelable();
        touristStore = new TouristUserStore(context);
        accountStore = new UsernameListStore(context);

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
        forgotPwdLayout = findViewById(ResourceIds.IdRes.forgotPwdLayout);
        forgotPanel = findViewById(ResourceIds.IdRes.forgotPanel);
        privacyPanel = findViewById(ResourceIds.IdRes.privacyPanel);
        tipPanel = findViewById(ResourceIds.IdRes.tipPanel);
        bindPanel2 = findViewById(ResourceIds.IdRes.bindPanel2);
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
        // The country list may be absent or empty, and currentIndex is only used once the list has
        // entries.
        if (null != CountryCodes.countryList && CountryCodes.countryList.size()>0){
            areaTextView.setText(CountryCodes.countryList.get(CountryCodes.currentIndex).getAreaName());
        }

        areaPopupController = new AreaSelectPopup(context, areaTextView, areaRegisterLayout, registerPanel, areaRegisterLayout,areaPopIcon);
        areaRegisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaPopIcon.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_up"));
                areaPopupController.show();
            }
        });

        // When Apple login is on, its row takes the place of the tourist spacer.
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

        args = this.getIntent().getExtras();
        callingPid = args.getInt("CallingPid");
        userinfoStore = new UserinfoCacheStore(context);
        userinfoCache = userinfoStore.getUserinfoCache();
        // Tourist binding stores the passed credentials as the current user, with
        // original_password equal to password, before the views are set up. Missing extras fall
        // back to empty strings.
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
        // Sessions are tried in a fixed order: a saved account token first, then a tourist session
        // that is still marked logged in, then one-click login, and only then the manual login
        // panel.
        if (args.getString("intent").equals("login")) {
            // This collector is built from the AppInfo values already present. The extras copied
            // into AppInfo further down are not applied yet at this point.
            reportHelper = new CollectApi(context,AppInfo.serverId,AppInfo.merchantId, AppInfo.appId,
                    "","1",AppInfo.gameVersion,AppInfo.channel,"3");
            loginChecker = new BiliLoginStatus();
            userParcel = new UserStore(context).getLoginUser();
            touristUser = new TouristUserStore(context).getTouristUser();
            if(null != userParcel && ! TextUtils.isEmpty(userParcel.access_token)){
                //之前登陆过的用户
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                // 8 is View.GONE. The form stays hidden while the saved session is checked behind
                // the progress dialog.
                anchorView.setVisibility(8);
                loginWithSavedToken(true);
            }else if(null != touristUser && ! TextUtils.isEmpty(touristUser.access_token) && ! TextUtils.isEmpty(touristUser.uid_long+"") && touristUser.is_login){
                ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                anchorView.setVisibility(8);
                startLogin();
            }else if(autoLogin = loginChecker.oneClickLogin(this, reportHelper)){
                // Mode and page state 4 mark the one-click bind panel as the current page.
                loginMode2 = 4;
                pageState = 4;
                bindPanel.setVisibility(View.VISIBLE);
            }else{
                loginPanel.setVisibility(View.VISIBLE);
            }
            initViews();
            // Switching users starts from empty account and password fields. This runs only after
            // initViews.
            switchingUser = args.getBoolean("isSwitchUser");
            if (switchingUser) {
                accountInput.setText("");
                passwordInput.setText("");
            }
        } else if (args.getString("intent").equals("register")) {
            showPhoneRegister();
        }
        // AppInfo statics are overwritten from the extras on every launch, whichever branch ran
        // above.
        AppInfo.appId = args.getString("appId");
        AppInfo.channel = args.getString("channel");
        AppInfo.serverId = args.getString("serverId");
        AppInfo.merchantId = args.getString("merchantId");
        AppInfo.secretKey = args.getString("key");
        AppInfo.appKey = args.getString("appKey");
        // Any result still held for the calling process is dropped, so a stale result is not
        // handed back for this session.
        ActivityBridge.results.remove(Integer.valueOf(callingPid));

        confirmEdit = (EditText) findViewById(ResourceIds.IdRes.confirmEdit);
        getCodeButton = (Button) findViewById(ResourceIds.IdRes.getCodeButton);
        accountLabel = (TextView) findViewById(ResourceIds.IdRes.accountLabel);
        areaLayout = (RelativeLayout) findViewById(ResourceIds.IdRes.areaLayout);
        areaText = (TextView) findViewById(ResourceIds.IdRes.areaText);
        // Same guard as for the register area text: the index is read only when the list has
        // entries.
        if (null != CountryCodes.countryList && CountryCodes.countryList.size()>0){
            areaText.setText(CountryCodes.countryList.get(CountryCodes.currentIndex).getAreaName());
        }
        areaSelector = new AreaSelectPopup(context, areaText, areaContainer, anchorView, areaContainer);
        areaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                areaSelector.show();
            }
        });
        setupLoginForm();
        accountInput2 = (EditText) findViewById(ResourceIds.IdRes.accountInput2);
        newPasswordInput = (EditText) findViewById(ResourceIds.IdRes.newPasswordInput);
        codeEdit = (EditText) findViewById(ResourceIds.IdRes.codeEdit);
        getCodeBtn = (Button) findViewById(ResourceIds.IdRes.getCodeBtn);
        // Countdown for the SMS code button. The button shows whole seconds left, for example
        // 59500 ms gives "59". It is not clickable until onFinish restores the label. The null
        // checks cover ticks that arrive after the button is gone.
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
        // Mode 0 (defaultValue) and mode 1 share one listener class. Both get the same timer, and
        // the first also controls getCodeButton.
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

        // Losing focus hides both clear buttons. Gaining focus scrolls the form down 200 px so the
        // field stays visible.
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
        // Each field gets its own MaskTransformation instance; the confirm field uses the platform
        // password mask.
        MaskTransformation transformer = new MaskTransformation();
        newPasswordInput.setTransformationMethod(transformer);
        accountInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        forgotText = (TextView) findViewById(ResourceIds.IdRes.forgotText);
        // The forgot-password link appears only when the name and password register config is on,
        // and it opens account registration.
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

        // Closing goes through onBackPressed, so it takes the same path as the system back key.
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        

        findViewById(ResourceIds.IdRes.cancelLoginButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // -2 is the cancel result passed back to the caller. A JSON failure is only
                    // logged, so the activity still finishes.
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
        captchaSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked first. Deferred action 3 sends the SMS code instead of
                // the real-name data.
                if (InputUtils.validateRealName(context, captchaInput2, captchaCodeInput)) {
                    if (pendingAction == 3) {
                        submitSmsCode(null);
                    } else {
                        // All spaces are removed before sending, for example "1101 0119" becomes
                        // "11010119".
                        String realName = (captchaInput2.getText().toString()).replaceAll(" ", "");
                        String cardNum = (captchaCodeInput.getText().toString()).replaceAll(" ", "");
                        // Verification always restarts at step 0 from this button.
                        authStep = defaultValue;
                        submitRealNameVerification(realName, cardNum, authStep, null);
                    }
                }
            }
        });
        captchaAuthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A deferred action runs once. Otherwise the user goes back to the login panel
                // with the remembered credentials (mode 0) or to the previous panel.
                if (pendingAction != -1) {
                    switch (pendingAction) {
                        case 1:
                            LicenseRecord user4 = new LicenseRecord(context);
                            // The license screen comes first only when signing is required and
                            // this uid has not agreed yet. Its result returns under
                            // licenseRequestCode. Case 1 uses auth.mMid, so auth must already be
                            // set.
                            if (SdkConfig.getInstance().isAgreementSigned() && !user4.hasAgreed(auth.mMid)) {
                                anchorView.setVisibility(View.INVISIBLE);
                                Intent intent2 = new Intent(context,LicenseAgreementActivity.class);
                                intent2.putExtra("IN_TYPE","IN_TYPE_USER_LOGIN");
                                intent2.putExtra("UID",auth.mMid);

                                startActivityForResult(intent2,licenseRequestCode);
                            }else{
                                sendAccountResult();
                            }
                            break;
                        case 2:
                            // Case 2 reads the stored login user for its uid instead of the auth
                            // object.
                            UserParcelable user3 = new UserStore(context).getLoginUser();
                            LicenseRecord userCache = new LicenseRecord(context);
                            if(SdkConfig.getInstance().isAgreementSigned() && !userCache.hasAgreed(user3.uid_long+"")){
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
                    showPreviousPanel();
                }
                // Reset in every branch so a later press does not repeat the last action.
                pendingAction = -1;
            }
        });
        backButton2 = (Button) findViewById(ResourceIds.IdRes.backButton2);
        backButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With real-name verification required, back returns to the verification submit
                // page instead of leaving it.
                if (!SdkConfig.getInstance().isRealnameVerify()) {
                    if (loginMode2 == defaultValue) {
                        accountInput.setText(username);
                        passwordInput.setText(password);
                        showLoginPanel();
                    } else {
                        showPreviousPanel();
                    }
                } else {
                    showAuthSubmit();
                }
            }
        });
        activateButton = (Button) findViewById(ResourceIds.IdRes.activateButton);
        activationCodeEdit = (EditText) findViewById(ResourceIds.IdRes.activationCodeEdit);
        registerButton = (Button) findViewById(ResourceIds.IdRes.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAuthCodeRequest(authCodeRequest);
            }
        });
        switchText = (TextView) findViewById(ResourceIds.IdRes.switchText);
        switchText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the one-click bind panel before showing manual login, so only one panel is
                // visible.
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
        accountEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(newPasswordInput,
                clearNewAccountButton));
        accountEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(
                clearNewAccountButton));
        // The confirm field shares the clear button with the account field, and that button only
        // clears accountEdit.
        confirmAccountInput.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(
                clearNewAccountButton));

        MaskTransformation transformer2 = new MaskTransformation();
        accountEdit.setTransformationMethod(transformer2);
        confirmAccountInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        registerSubmit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration is sent only after the input checks pass. The empty argument
                    // goes to registerAccount as passed.
                    if (validateLoginInput() ) {
                        registerAccount("");
                    }
                }
            }

        );

    }

}
