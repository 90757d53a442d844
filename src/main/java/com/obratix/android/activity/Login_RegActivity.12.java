package com.obratix.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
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
import com.obratix.android.LoginManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.GameParams;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import java.util.HashMap;
import java.util.Locale;

public class Login_RegActivity extends BaseActivity
{
    private final int STEP_MOBILE_LOGIN = 11;
    private final int MSG_TOUR_LIMIT = 13;
    private final int REQUEST_CODE_LOGIN = 1001;

    private ImageView backIcon;
    private ImageView closeIcon;
    private ImageButton closeButton;
    private TextView titleText;
    private View loginPanel;
    private View registerPanel;
    private Button confirmButton2;
    private View changePasswordPanel;
    private ImageButton backButton;
    private Button captchaConfirmButton;

    private Animation inAnimation;
    private Animation outAnimation;
    int loginMode2;

    EditText accountInput;
    EditText passwordInput;
    private EditText confirmEdit;
    private EditText codeEdit;
    private EditText regPasswordInput;

    private TextView forgotText;

    Button getCodeBtn;
    EditText phoneInput;
    Button getCodeButton;
    // 短信验证码倒计时
    CountDownTimer countDownTimer;

    private CheckBox agreeCheckBox;
    private CheckBoxAgreeLayout agreeLayout;

    EditText newPasswordInput;

    /**
     * Switches the dialog to the image-captcha panel and wires the confirm button to the step that
     * raised the captcha. pageState 2 becomes 104, 1 becomes 105 and 0 becomes 101; the new value
     * is what sendCaptchaCode checks later. Any other pageState leaves inAnimation and
     * outAnimation as whatever was loaded before, which is null on first use, so
     * inAnimation.start() would throw.
     */
    protected void showCaptcha(CaptchModel model) {
        resetCaptchaState();
        captchaInput = (EditText) findViewById(ResourceIds.Id.captchaInput);
        captchaImage = (ImageView) findViewById(ResourceIds.Id.captchaImage);
        captchaConfirmButton = (Button) findViewById(ResourceIds.Id.captchaConfirm);

        captchaInput.setText("");
        // The listener reads the ctoken from model every time it fires, so a refresh always uses
        // the model passed into this call. A null ctoken is sent as an empty string.
        captchaImage.setOnClickListener(new InputUtils.DebouncedClickListener() {
            @Override
            public void click(View v) {
                doGetCaptcha(captchaImage, null != model.getCtoken() ? model.getCtoken() : "");
            }
        });
        changePasswordPanel.setVisibility(View.VISIBLE);
        // Blanks the old image before performClick, which requests a fresh one, so a stale captcha
        // is never shown while it loads.
        captchaImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        captchaImage.performClick();
        captchaConfirmButton.setText("确定");
        // Pages 2 and 1 both send the captcha along with an SMS request for the number in
        // newPasswordInput. Page 0 instead retries the account login with the captcha.
        if (pageState == 2) {
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.panelExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.panelEnter);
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
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.panelExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.panelEnter);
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
            inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.panelExit);
            outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.panelEnter);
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
     * Requests an SMS code for the number in editText, using the country currently selected in
     * CountryCodes. model is non-null only when this is a retry after an image captcha, and that
     * decides how a failure is handled. The button re-enable in onFinish runs after either
     * outcome.
     */
    protected void sendCaptchaCode(TextView editText, String mTypeSmsCaptcha, CaptchModel model) {
        BaseSDKConnectManager.getInstance().reportClickEvent(false, "reg", "get_code_btn", "", "1", null);
        final String phone = editText.getText().toString().trim();
        final String countryCode = String.valueOf(CountryCodes.countryList.get(CountryCodes.currentIndex).getCode());
        LoginManager.AccountRequests.sendSmsCode(phone, mTypeSmsCaptcha, countryCode, model, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                String ctoken = bundle.getString("captcha_key");
                // The returned captcha_key is kept for later requests; it may be null if the
                // bundle lacks it.
                captchaKey = ctoken;

                ToastUtils.show(Login_RegActivity.this.context, "已发送验证码");
                // Message 1004 is sent only on the registration page (1) or its captcha pages
                // (104, 105), not on the login flow.
                if (pageState == 1 || pageState == 104 || pageState == 105) {
                    Message msg = new Message();
                    msg.what = 1004;
                    uiHandler.sendMessage(msg);
                }
                // Identity comparison picks which countdown to run: countDownTimer for the phone
                // field, captchaHelper for the registration field.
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
                // When this was already a captcha retry, any failure leaves the captcha panel
                // through onBackPressed instead of asking again. Error -105 only starts a new
                // captcha on the first attempt.
                if (null != model) {
                    ToastUtils.show(context, message + "");
                    Login_RegActivity.this.onBackPressed();
                } else if (e_code == -105) {
                    // 触发验证码 错误码-105
                    startCaptcha(5558);
                } else {
                    ToastUtils.show(context, message + "");
                }
                // Reporting is wrapped so that a failure in analytics never disturbs the error
                // path.
                try {
                    reportHelper = new CollectApi(context, GameParams.merchantId, GameParams.appId, GameParams.serverId, "", "1", GameParams.channelId, GameParams.sdkVersion, "3");
                    reportHelper.reportSmsCode(1, username, e_code, message);
                } catch (Throwable e2) {
                    LogUtils.printThrowableStackTrace(e2, true);
                }
            }

            // Both send buttons are re-enabled on the UI thread, undoing the setClickable(false)
            // done in LogRegBtnObtionOnClickListener, whatever the result was.
            @Override
            public void onFinish() {
                super.onFinish();
                if (null != uiHandler) {
                    uiHandler.post(new Runnable() {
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
     * Any failure is swallowed so that a partly built layout cannot abort the post-registration
     * flow.
     */
    private void clearInputs() {
        try {
            newPasswordInput.setText("");
            agreeLayout.setChecked(false);
        } catch (Throwable e) {
        }
    }

    InputUtils.DefaultCountDownTimer captchaHelper;

    Context context;

    private UserParcelable userParcel;

    UserStore userStore;

    String captchaKey = "";

    /**
     * Registers using the phone, nickname and SMS code from the registration panel. An empty or
     * whitespace-only nickname stops the request before anything is sent. Only accountType 17
     * attaches the third-party open_id, and only if auth is set.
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
        // The username and password are stored on the activity so that the success path can
        // prefill the login fields with them.
        username = newPasswordInput.getText().toString();
        password = regPasswordInput.getText().toString();
        userParcel.username = username;
        userParcel.password = password;
        String openId = "";
        String openType = "";
        String thirdType = "";
        if (accountType == 17) {
            thirdType = "2";
            openType = "1";
            if (null != auth) {
                openId = auth.open_id;
            }
        }

        LoginManager.AccountRequests.register(phone, countryCode, nickname, codeToken, password, openType, openId, thirdType, captchaToken, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                clearInputs();
                // A missing or unparcelable auth ends the success path silently, leaving the
                // inputs already cleared.
                try {
                    bindAuth = bundle.getParcelable("auth");
                } catch (Throwable th) {
                }
                if (bindAuth == null) {
                    return;
                }
                if (InputUtils.checkPaidDownload(bindAuth.h5_paid_download, bindAuth.h5_paid_download_sameSign)) {
                    completeLogin();
                } else {
                    UserParcelable userParcel = new UserParcelable();
                    // Long.parseLong throws if mMid is not numeric; nothing here catches it.
                    userParcel.uid_long = Long.parseLong(bindAuth.mMid);
                    userParcel.username = username;
                    userParcel.access_token = bindAuth.mAccessKey;
                    userStore.saveUser(userParcel);

                    reportHelper = new CollectApi(context, GameParams.merchantId, GameParams.appId, GameParams.serverId, bindAuth.mMid, "1", GameParams.channelId, GameParams.sdkVersion, "3");
                    reportHelper.reportRegister(0, username, 0, "");
                    // The third-party bind flow resets accountType to -1 so that later
                    // registrations on the same screen are treated as ordinary ones.
                    if (accountType == 17) {
                        // 第三方登录
                        accountType = -1;
                        showBindSuccess(new InputUtils.DebouncedClickListener() {
                            @Override
                            public void click(View v) {
                                onBindFinished(false);
                            }
                        });
                    } else {
                        // Real-name verification takes priority over returning to a login panel.
                        // Otherwise loginMode2 0 prefills the account login and any other value
                        // opens mobile login.
                        if (SdkConfig.getInstance().isRealnameVerify()) {
                            RealNameWebActivity.goWebActivity(Login_RegActivity.this, getIntent().getExtras(), 11001, "type_login_reg", userParcel.uid_long + "", userParcel.access_token);
                        } else {
                            if (loginMode2 == 0) {
                                accountInput.setText(username);
                                passwordInput.setText(password);
                                showLoginPanel();
                            } else {
                                showMobileLogin();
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
                // These three codes drop any pending bind and send the user back to the login
                // panel. The message is still shown and the failure is reported.
                if (e_code == 500064 || e_code == 500062 || e_code == 500063) {
                    accountType = -1;
                    showLoginPanel();
                }
                ToastUtils.showLong(context, message);
                reportHelper = new CollectApi(context, GameParams.merchantId, GameParams.appId, GameParams.serverId, "", "1", GameParams.channelId, GameParams.sdkVersion, "3");
                reportHelper.reportRegister(1, username, e_code, message);
            }
        });

    }

    /**
     * Send-code button handler. type 1 also requires the terms checkbox to be ticked. The tag and
     * timer fields are stored but never read in onClick.
     */
    class LogRegBtnObtionOnClickListener implements View.OnClickListener {

        private TextView textView;
        private String text;
        private String tag;
        private CountDownTimer timer;
        private int type = 0;
        private Button[] buttons;

        public LogRegBtnObtionOnClickListener(int type, TextView textView, String text,
                                              String tag, CountDownTimer timer, Button... buttons) {

            this.textView = textView;
            this.text = text;
            this.tag = tag;
            this.timer = timer;
            this.buttons = buttons;
            this.type = type;
        }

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
            // Every button in buttons is disabled straight after the request is sent, and
            // sendCaptchaCode's onFinish enables them again. Passing null for the model means an
            // error -105 here opens a new image captcha.
            sendCaptchaCode(textView, text, null);
            // 避免频繁发送验证码
            for (Button btn : buttons) {
                btn.setClickable(false);
            }
        }
    }

    /**
     * Errors are swallowed so that event reporting can never crash the caller.
     */
    private static void reportEvent(String eventName) {
        try {
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", eventName, "", "1", new HashMap<>());
        } catch (Throwable e) {
        }
    }

    boolean autoLogin = false;

    private ObraTixAuth auth;

    ObraTixAuth bindAuth = null;

    boolean agreed = false;

    int pageState;

    int accountType;

    UserParcelable userInfo;

    String username;
    String password;

    CollectApi reportHelper;

    EditText captchaInput;
    ImageView captchaImage;
}
