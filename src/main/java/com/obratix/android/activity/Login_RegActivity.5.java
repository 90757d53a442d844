package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.AccountRequests;
import com.obratix.android.AuthStorage;
import com.obratix.android.SessionManager;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.RealNameInfo;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.widget.CheckBoxAgreeLayout;
import java.util.HashMap;
import java.util.Map;

public class Login_RegActivity extends BaseActivity {
    private ImageButton backButton;
    private ImageButton closeButton;
    private ImageView backIcon;
    private ImageView closeIcon;

    private View anchorView;

    private View agreePanel;

    private View authPanel;

    private View captchaPanel;
    private View forgotPanel;
    private View loginPanel;
    private View registerPanel;
    private View activatePanel;
    private View ageGatePanel;

    private View privacyPanel;
    private View bindPanel;
    private View bindPanel2;
    private View antiIndulgenceLayout;
    private View antiFirstLayout;
    private View changePasswordPanel;
    private View realNameInfoPanel;

    private View forgetPwdLayout;
    private View bottomLayout;
    private View authFormLayout;
    private View authTipLayout;
    private TextView titleText;
    private TextView phoneText;
    private Button activateButton;

    private Button confirmButton;


    private EditText accountEdit;

    private EditText confirmAccountInput;
    private EditText accountInput2;
    private EditText codeEdit;
    EditText phoneInput;
    private EditText codeInput;
    private EditText bindInput;
    private EditText captchaInput2;
    private EditText captchaCodeInput;
    private EditText confirmEdit;

    private EditText activationCodeEdit;


    private TextView hintText;
    private TextView detailText;
    private TextView hintThirdText;

    private Animation inAnimation;
    private Animation outAnimation;

    private final int NO_CODE = -1;
    String captchaKey = "";
    int accountType;

    private boolean agreedToTerms = false;
    private CheckBoxAgreeLayout agreeLayout;


    int pageState;
    private final int defaultValue = 0;

    private final int typeTwo = 2;

    private final int typeFour = 4;

    private final int stateSmsCode = 5;

    private final int stateLogin = 6;

    private final int stateRegister = 8;

    private final int typeNine = 9;
    EditText newPasswordInput;
    EditText passwordInput;
    EditText accountInput;

    int loginMode2;

    private View appleBindLayout;
    String username;
    String password;

    private Button registerButton2;
    Context context;
    private CheckBoxAgreeLayout registerAgreeLayout;
    Map<String, String> extraParams = new HashMap<>();
    boolean agreed = false;

    /**
     * Returns to the login panel from any other panel. The branch on pageState must run before
     * pageState is reset to 0 at the end, because it picks which outgoing panel gets the exit
     * animation. State 4 (bind) plays the forward pair instead of the back pair. Any state not
     * listed still starts the freshly loaded back animations without attaching them to a view.
     */
    final void showLoginPanel() {
        prepareViewSwitch();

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

        // Resetting both fields marks login as the base state, so later panels treat 0 as "came
        // from login" when they choose their animations.
        loginMode2 = defaultValue;
        pageState = defaultValue;

    }

    /**
     * Only reachable from the activate panel (state 3); any other state leaves the screen
     * unchanged. On success the page becomes state 4, which showLoginPanel and showActivatePanel
     * then treat as coming from bind.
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
     * Enters the register panel (state 1). The incoming pageState selects the animation pair: 6
     * and 105 slide back, while 0 (login) and 17 slide forward. The page-view report is sent
     * before any view changes, so it fires even if the panel switch is interrupted.
     */
    private void showRegisterPanel() {
        BaseSDKConnectManager.getInstance().reportPageViewEvent(false, "", "reg", "", "1", null);


        prepareViewSwitch();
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
        // accountType 17 marks registration that also binds an account, so only the title changes
        // and the flow is the same.
        if (accountType == 17) {
            titleText.setText("手机号注册绑定");
        } else {
            titleText.setText("手机号注册");
        }


        loginPanel.setVisibility(View.GONE);
        authPanel.setVisibility(View.GONE);
        changePasswordPanel.setVisibility(View.GONE);
        captchaPanel.setVisibility(View.GONE);

        // loginMode2 0 means the panel was opened as the first screen, so the close control is
        // offered. Any other value offers back navigation.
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
     * Second register step (state 2), where the SMS code and password are entered. The register
     * button's listener is replaced on every entry, so it always submits with the captchaKey
     * current at click time.
     */
    private void showPhoneRegisterPanel() {

        prepareViewSwitch();
        anchorView.setVisibility(View.VISIBLE);
        registerPanel.setVisibility(View.VISIBLE);
        captchaPanel.setVisibility(View.VISIBLE);
        // Copies the phone number typed on the previous step into the header. newPasswordInput
        // holds the phone here, as focusPhoneField also shows.
        phoneText.setText(newPasswordInput.getText().toString());
        registerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation covers phone, code, password and the agreement box together.
                // doRegister runs only when all of them pass.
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
        // The code, confirmation and password fields are cleared after the switch, so returning to
        // this step never resubmits stale values.
        codeEdit.setText("");
        confirmEdit.setText("");
        accountInput2.setText("");
    }

    /**
     * Enters activation (state 3). The request code passed to submitActivation comes from the
     * state the user arrived from: 2001 for login (0) or any unlisted state, 2002 for state 8, and
     * 2003 for state 9. The click listener is replaced each time, so only the most recent origin
     * applies.
     */
    private void showActivatePanel() {
        prepareViewSwitch();
        // anchorView may already be visible when arriving from login; it is only forced visible if
        // it is hidden.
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
                        submitActivation(2001);
                    }
                }
            });
        } else if (pageState == stateRegister) {
            loginPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        submitActivation(2002);
                    }
                }
            });
        } else if (pageState == typeNine) {
            loginPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        submitActivation(2003);
                    }
                }
            });
        } else {
            // Any state other than 0, 8 or 9 is treated as coming from the bind panel for the
            // animation, but it keeps the login request code 2001.
            bindPanel.setAnimation(inAnimation);
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateActivationCode()) {
                        submitActivation(2001);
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
     * Swaps the auth tip for the auth form once real-name verification succeeds. The form is made
     * visible before it animates, and the tip is hidden after its exit animation has been
     * attached.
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
     * Shows the real-name result (state 5). The confirm button is only rebound when coming from
     * login (2001) or state 8 (2002). From any other state it keeps whatever listener it had
     * before. Detail text is the detail and its extra part joined with no separator. The period
     * reads as "start ~ end".
     */
    private void showRealNameInfo(RealNameInfo realNameInfo) {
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

        pageState = stateSmsCode;
    }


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
     * Checks run in order: empty account, then empty password, then password format. Only the
     * first failure is reported, and focus moves to the field that failed.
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

        if (!SessionManager.checkPassword(password)) {
            ToastUtils.show(context, "密码格式不正确，请输入正确的密码");
            focusPassword();
            return false;
        }

        return true;
    }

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
     * Newlines are removed before trimming, so pasted multi-line text is validated and stored in
     * username/password as one line. The rules run in a fixed order and stop at the first failure:
     * empty, then general account format, then 9-11 digit numeric names, then phone-number names,
     * then password checks, then the agreement box last. A name that fails several rules shows
     * only the earliest message.
     */
    protected boolean validateLoginInput() {
        username = accountEdit.getText().toString().replace("\n", "").trim();
        password = confirmAccountInput.getText().toString().replace("\n", "").trim();

        if (username.length() == 0) {
            ToastUtils.show(context, "请输入用户名");
            focusAccountField();
            return false;
        }

        if (!SessionManager.checkAccount4Bili(username)) {
            ToastUtils.show(context, "用户名格式不正确，请输入正确的用户名");
            focusAccountField();
            return false;
        }

        if (SessionManager.checkAccountQQ(username)) {
            ToastUtils.show(context, "请不要使用9-11位纯数字用户名");
            focusAccountField();
            return false;
        }

        if (SessionManager.checkPhone(username)) {
            ToastUtils.show(context, "请不要使用电话作为用户名");
            focusAccountField();
            return false;
        }

        if (password.length() == 0) {
            ToastUtils.show(context, "请输入密码");
            focusLoginPasswordField();
            return false;
        }

        if (!SessionManager.checkPassword(password)) {
            ToastUtils.show(context, "密码格式不正确，请输入正确的密码");
            focusLoginPasswordField();
            return false;
        }

        // agreedToTerms is refreshed here on every call, so it reflects the box at the time of the
        // last validation.
        agreedToTerms = registerAgreeLayout.isChecked();
        if (!agreedToTerms) {
            ToastUtils.show(context, "您没有同意我们的服务条款");
            focusPhoneField();
            return false;
        }
        return true;
    }

    /**
     * mode 1 and 2 go on to onRealNameVerified with that mode, and every other mode shows the
     * success panel. On success the stored user gets realname_verified = 1 and is written to both
     * UserStore and AuthStorage. The user object is the one loaded before the request, so changes
     * made to storage in between are overwritten.
     */
    private void submitRealNameVerification(String name, String idNumber, int mode, CaptchModel captchModel) {
        UserParcelable user = new UserStore(context).load();
        String uid = String.valueOf(user.uid_long);

        AccountRequests.verifyRealName(uid, name, idNumber, captchModel, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                // The name and ID fields are cleared only on success, so a failed attempt keeps
                // the input for retry.
                captchaInput2.setText("");
                captchaCodeInput.setText("");
                user.realname_verified = 1;
                UserStore store = new UserStore(context);
                store.save(user);

                AuthStorage.saveUser(user);
                if (mode == 1) {
                    onRealNameVerified(mode);
                } else if (mode == 2) {
                    onRealNameVerified(mode);
                } else {
                    showSuccessPanel();
                }
            }

            @Override
            public void onFailed(Bundle bundle) {
                String message = "";
                String stringExtra = bundle.getString("message");
                // NO_CODE (-1) is used when the response has no e_code, and it falls through to
                // the plain message toast.
                int code = bundle.getInt("e_code", NO_CODE);
                try {
                    // limit_alert_message is only read for the 5000xx codes below. For those
                    // codes, showLoginError gets it instead of the generic message.
                    message = bundle.getString("limit_alert_message");
                } catch (Throwable e) {
                }


                if (code == 500034) {
                    showLoginError(code, message);
                } else if (code == 500035) {
                    showLoginError(code, message);
                } else if (code == 500037) {
                    showLoginError(code, message);
                } else if (code == 500038) {
                    showLoginError(code, message);
                } else if (code == 200000) {
                    Login_RegActivity.this.showRealNameResult(false, 5562);
                } else if (code == 200001) {
                    Login_RegActivity.this.showRealNameResult(true, 5562);
                } else {
                    ToastUtils.show(context, stringExtra);
                }

            }

        });
    }

    /**
     * Same request as submitRealNameVerification, but for the tourist user from TouristUserStore.
     * Spaces are stripped from both inputs, so "1234 5678" is sent as "12345678". Success only
     * clears the inputs and shows the success panel; the stored user is not updated.
     */
    private void submitSmsCode(CaptchModel captchModel) {
        TouristUserStore store = new TouristUserStore(context);
        UserParcelable user = store.load();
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
                    Login_RegActivity.this.showRealNameResult(false, 5561);
                } else if (code == 200001) {
                    Login_RegActivity.this.showRealNameResult(true, 5561);
                } else {
                    ToastUtils.show(context, message);
                }
            }
        });
    }

    /**
     * Country code is taken from the currently selected CountryCodes entry, so the selection must
     * be set before submitting. The new password is passed before the old one, which is the order
     * changePassword takes.
     */
    protected void submitPasswordChange() {
        String phone = phoneInput.getText().toString().trim();
        String oldPassword = bindInput.getText().toString().trim();
        String newPassword = codeInput.getText().toString().trim();
        String countryCode = String.valueOf(CountryCodes.countryList.get(CountryCodes.currentIndex).getCode());

        AccountRequests.changePassword(phone, countryCode, newPassword, oldPassword, new SimpleTaskCallBackListener(context) {
            @Override
            public void onSuccess(Bundle bundle) {
                // Only a true result returns to login with a confirmation. A false result with a
                // success callback leaves the panel as is and shows nothing.
                Boolean result = bundle.getBoolean("result");
                if (result.booleanValue()) {
                    showLoginPanel();
                    ToastUtils.show(context, "修改成功");
                }
            }

        });
    }


}
