package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ErrorCodes;
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.RsaAuthInfo;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.MaskTransformation;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.RsaUtils;
import com.obratix.android.widget.APScrollView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {
    Context context;
    int loginMode2;
    int pageState;
    int accountType;
    private final int NO_CODE = -1;
    private final int typeTwo = 2;
    private final int typeFour = 4;
    private final int stateRegister = 8;
    private final int requestCodeBind = 101;
    private final int requestCodeSecurity = 1003;
    private final int requestCodeRealName = 1004;
    private APScrollView scrollView;
    private ObraTixAuth auth;
    EditText accountInput;
    private ImageView usernameArrow;
    EditText passwordInput;
    private EditText accountInput2;
    private EditText activationCodeEdit;
    private CheckBox agreeCheckBox;
    private Button confirmButton2;
    private Button actionButton;
    private View spaceView;
    private TextView switchText2;
    private ImageButton clearButton;
    String username;
    String password;
    private TextView areaHintText;
    private TextView areaName;
    private View anchorView;
    private View loginPanel;
    private View registerPanel;
    private View bindPanel2;
    private View appleTouristLayout;
    private View appleBindLayout;
    private View appleBindSuccessLayout;
    private ImageButton backButton;
    private ImageButton closeButton;
    private TextView titleText;
    private Animation inAnimation;
    private Animation outAnimation;
    private boolean agreementRequired = true;
    private Button emailTabButton;
    private Button phoneTabButton;
    private static int authTokenRequest = 2000;
    private final int typeEmail = 2;
    private final int typePhone = 3;

    /**
     * 加密后的密码
     */
    private String encryptedPassword;
    /**
     * 账号名字
     */
    private String accountName;
    private ImageView backIcon;
    private ImageView closeIcon;
    private TextView touristNameText;
    private Button touristBindButton;
    private TextView touristChangeText;
    private TextView touristBiliText;
    private TextView touristTipText;
    private EditText appleNameInput;
    private ImageView appleArrow;
    private ImageButton appleClearButton;
    private EditText applePasswordInput;
    private TextView appleRegText;
    private TextView appleFindPwdText;
    private Button appleBindButton;
    private TextView countdownText;
    private Button bindSuccessButton;
    boolean autoLogin = false;
    CountDownTimer countDownTimer2;
    String captchaKey = "";
    Map<String, String> extraParams = new HashMap<String, String>();
    boolean agreed = false;
    UserParcelable userInfo;
    String geetestChallenge;

    /**
     * 初始化登录页控件和点击事件
     */
    private void initViews() {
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

        // Closing the login page reports error 6002 with result -1 to the caller.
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
        // One transformation instance is shared by both the account and password fields.
        MaskTransformation maskTransformation = new MaskTransformation();
        accountInput.setTransformationMethod(maskTransformation);
        passwordInput.setTransformationMethod(maskTransformation);

        confirmButton2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BaseSDKConnectManager.getInstance().reportClickEvent(false, "Login_RegActivity", "login_btn", "", "1", null);
                // Newlines are stripped before trimming so a pasted multi-line value still
                // compares equal to the stored account name.
                username = accountInput.getText().toString().replace("\n", "").trim();

                password = passwordInput.getText().toString().replace("\n", "").trim();

                if (!validateCredentials(username, password)) {
                    return;
                }

                // The map is keyed by the trimmed account text; an entry of "1" for that account
                // routes login through the verification prompt instead of submitting directly.
                if (TextUtils.equals("1", extraParams.get(accountInput.getText().toString().replace("\n", "").trim()))) {
                    showVerifyPrompt(false, 5555);
                } else {
                    submitLogin(null);
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BaseSDKConnectManager.getInstance().reportClickEvent(false, "", "reg_btn", "", "1", null);
                showRegisterPanel();
            }
        });

        // The hint text and its handler appear only when the agreement is required; login-only
        // mode hides the hint again further down.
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

        // Login-only mode hides the register button and spacer and shows the switch text instead,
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
     * 打开绑定窗口
     *
     * @param type
     *            1 邮箱绑定，2 手机绑定
     */
    private void openSecurityBind(final int type) {

        LoginManager.AccountRequests.request(new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                ObraTixAuth authBean = bundle.getParcelable("rsaauth");
                // With no auth data in the bundle the bind page is not opened and the user sees
                // nothing.
                if (authBean == null) {
                    return;
                }

                try {
                    final RsaAuthInfo rsaAuthInfo = authBean.mRsa;

                    String mKey = rsaAuthInfo.key;
                    String mHashStr = rsaAuthInfo.hash;

                    // The password is encrypted with the server's RSA key after prefixing the
                    // returned hash, so each request needs a fresh key and hash from this call.
                    encryptedPassword = RsaUtils.encryptRsa(mHashStr + passwordInput.getText().toString(), mKey);
                    accountName = accountInput.getText().toString();
                    if (1 == type) {
                        // 使用邮箱绑定
                        anchorView.setVisibility(View.INVISIBLE);
                        // Type 1 in this method opens the bind page with type=2, and type 2 opens
                        // it with type=1; the page's own numbering is the reverse of this method's
                        // parameter.
                        WebActivity.goWebActivity(
                                Login_RegActivity.this,
                                SdkConfig.getInstance().getBindUrl()+"?type=2&username="+ URLEncoder.encode(accountName)+"&password="+encryptedPassword,
                                "绑定安全邮箱",1,3001);
                    }
                    if (2 == type) {
                        // 手机号绑定
                        anchorView.setVisibility(View.INVISIBLE);
                        WebActivity.goWebActivity(
                                Login_RegActivity.this,
                                SdkConfig.getInstance().getBindUrl()+"?type=1&username="+ URLEncoder.encode(accountName)+"&password="+encryptedPassword,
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

    private void showSecurityBind() {
        bindPanel2.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardEnter);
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
        // State 11 marks the security bind panel; other handlers check pageState to decide which
        // animation and back behaviour apply.
        pageState = 11;

    }

    /**
     * 苹果账号绑定成功后的提示页，倒计时结束或点击确认后执行回调
     * 
     * @param listener 确认后执行的点击回调
     */
    private void showBindSuccess(final InputUtils.DebouncedClickListener listener) {
        hideAllPanels();
        appleBindSuccessLayout.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardExit);
        outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardEnter);
        appleBindSuccessLayout.setAnimation(outAnimation);
        appleBindLayout.setAnimation(inAnimation);
        countdownText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_apple_success"));
        bindSuccessButton = (Button) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_apple_bind_success_comfirm"));
        pageState = 18;
        bindSuccessButton.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                if (null != listener) {
                    // The timer is cancelled and cleared before the listener runs so that onFinish
                    // cannot fire the listener a second time.
                    if (null != countDownTimer2) {
                        countDownTimer2.cancel();
                        countDownTimer2 = null;
                    }
                    ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                    listener.onClick(v);
                }
            }
        });
        // This replaces the back handler set in initViews; while pageState is 18 back acts as
        // confirm, and in any other state it finishes with error 6002 like the original close
        // handler.
        backButton.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                // pageState is checked at click time, not when the handler was set, because later
                // panels may change the state while this listener is still attached.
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
        // Six seconds with one-second ticks; the first tick shows 5 (or 6, depending on timing),
        // and the last tick shown is usually 1 because onFinish fires instead of a 0 tick.
        countDownTimer2 = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                if (null != listener) {
                    ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
                    listener.onClick(backButton);
                }
                // Clearing the field here keeps the confirm and back handlers from cancelling a
                // timer that has already finished.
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
        hideAllPanels();
        appleBindLayout.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);

        // State 1 means the register panel was showing, so the bind panel slides back in over it;
        // any other state uses the forward animation from the tourist layout.
        if (pageState == 1) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.backExit);
            registerPanel.setAnimation(outAnimation);
            appleBindLayout.setAnimation(inAnimation);

        } else {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardEnter);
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
                // The clear button is shown only while the field has text.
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
                // Returning false lets the EditText still handle the touch and place the cursor.
                return false;
            }
        });
        appleNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is hidden whenever the field loses focus, even if it still has
                // text.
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
        appleArrow.setOnClickListener(new InputUtils.DebouncedClickListener() {

            @Override
            public void click(View v) {
                appleArrow.setImageResource(ResourceUtils.getDrawableId(context, "obratix_arrow_up"));
                showAccountPopup(appleNameInput, applePasswordInput, appleArrow);
            }
        });
        appleRegText.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                // Type 17 matches the Apple bind page state so the register flow knows it was
                // opened from the bind page.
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
        appleBindButton.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                String nameStr = appleNameInput.getText().toString();
                String pwdStr = applePasswordInput.getText().toString();
                // Empty or invalid input is rejected here before any network call is made.
                if (!validateCredentials(nameStr, pwdStr)) {
                    return;
                }
                // open_id is read from the auth field, so that field must already be set when this
                // page is reachable.
                loginThirdParty(null, nameStr, pwdStr, auth.open_id);
            }
        });

    }

    /**
     * 游客模式
     */
    private void showTourist() {
        hideAllPanels();
        appleTouristLayout.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        // State 17 means the Apple bind panel was showing, so the tourist layout slides back;
        // otherwise it moves forward from the login panel.
        if (pageState == 17) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.backEnter);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.backExit);
            appleTouristLayout.setAnimation(inAnimation);
            appleBindLayout.setAnimation(outAnimation);
        } else {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimRes.forwardEnter);
            appleTouristLayout.setAnimation(outAnimation);
            loginPanel.setAnimation(inAnimation);

        }

        touristNameText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_apple_tourist_name"));
        touristBindButton = (Button) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_apple_tourist_bind"));
        touristChangeText = (TextView) findViewById(ResourceUtils.getResourceId(context, "bagamesdk_apple_tourist_change"));
        touristBiliText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_tv_apple_bili"));
        touristTipText = (TextView) findViewById(ResourceUtils.getResourceId(context, "obratix_id_apple_tourist_tip"));
        // Appending an empty string turns a null config text into the literal text "null" instead
        // of throwing.
        touristTipText.setText(SdkConfig.getInstance().getAppleTouristText() + "");
        backButton.setVisibility(View.GONE);
        // In auto-login mode the close button shows, the main button starts the token request, and
        // the change text opens the bind panel; otherwise the main button opens binding and the
        // change text returns to login.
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
        pageState = 16;
        titleText.setText("");

        touristBindButton.setOnClickListener(new InputUtils.DebouncedClickListener() {

            @Override
            public void click(View v) {
                if (autoLogin) {
                    startAuthRequest(authTokenRequest);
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
}
