/*
 * Runs the phone-number registration screen. onCreate copies SDK settings from the launching
 * intent into SdkConfig and wires the form, and both code buttons call requestSmsCode once the
 * phone passes validation. requestSmsCode sends the SMS request on a background task and reports
 * back by posting messages to uiHandler. uiHandler then switches the UI on the main thread through
 * showCaptcha or showSendSuccess. currentStep is the shared state those methods read and advance,
 * moving from typePhone to stepSmsSent when a captcha is demanded. A back press stores a cancel
 * result in ActivityBridge under the caller's pid and wakes any thread waiting on that pid's lock.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.AccountApi;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.task.BaseTask;
import com.obratix.android.utils.AreaSelectPopup;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.MaskTransformation;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds.Anim;
import com.obratix.android.utils.ResourceIds.IdRes;
import com.obratix.android.utils.ResourceIds.LayoutIds;
import com.obratix.android.utils.ToastUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private Bundle extras;
    /**
     * Holds either a type value (1 to 3) or a step value (101, 102) in one field. The two ranges
     * must stay distinct so the comparisons in showCaptcha, showSendSuccess and requestSmsCode can
     * tell them apart.
     */
    private int currentStep;
    private final int typeQuick = 1;
    private final int typePhone = 2;
    private final int typeCaptcha = 3;
    private final int stepSmsSent = 101;
    private final int stepCodeVerified = 102;
    /**
     * These are the what codes for uiHandler. MSG_CAPTCHA_ERROR has no case there and falls to the
     * default branch.
     */
    private final int MSG_SHOW_CAPTCHA = 1001;
    private final int MSG_SMS_SENT = 1002;
    private final int MSG_CAPTCHA_ERROR = 1003;
    private View extraLayout;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private Button captchaSubmitButton;
    private AreaSelectPopup areaPopup;
    private Animation anim_to_left;
    private Animation anim_from_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK singleton the screen closes before inflating anything.
        if (null == ObraTix.getInstance()) {
            this.finish();
            return;
        }
        this.setContentView(LayoutIds.activity_register);

        phoneLayout = findViewById(IdRes.phone_layout);
        formLayout = findViewById(IdRes.form_layout);
        passwordLayout = findViewById(IdRes.password_layout);
        bottomLayout = findViewById(IdRes.bottom_layout);
        captchaLayout = findViewById(IdRes.captcha_layout);
        extraLayout = findViewById(IdRes.extra_layout);
        submitLayout = findViewById(IdRes.submit_layout);
        doneLayout = findViewById(IdRes.done_layout);
        titleText = ((TextView) findViewById(IdRes.title_text));
        backButton = ((ImageButton) findViewById(IdRes.backButton));
        nextButton = ((ImageButton) findViewById(IdRes.nextButton));

        extras = getIntent().getExtras();
        // Bundle.getInt yields 0 when the key is absent. This pid keys both ActivityBridge maps
        // used in finishWithResult.
        callingPid = Integer.valueOf(extras.getInt("CallingPid"));
        String intent = extras.getString("intent");
        // All form setup happens only for the "register" intent. Any other value leaves the layout
        // inflated but with no listeners attached.
        if (intent.equals("register")) {
            SdkConfig.appId = extras.getString("appId");
            SdkConfig.channel = extras.getString("channel");
            SdkConfig.serverId = extras.getString("serverId");
            SdkConfig.merchantId = extras.getString("merchantId");
            SdkConfig.key = extras.getString("key");
            SdkConfig.appKey = extras.getString("appKey");
            // Drops any result left from an earlier run for the same pid, so a stale entry cannot
            // be read before this run stores its own.
            ActivityBridge.results.remove(Integer.valueOf(callingPid));

            formLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.GONE);
            titleText.setText("手机号注册");
            // Starting at typePhone is what lets the first captcha demand in showCaptcha take the
            // animated branch and advance to stepSmsSent.
            currentStep = typePhone;
            countryLayout = ((RelativeLayout) findViewById(IdRes.country_layout));
            countryText = ((TextView) findViewById(IdRes.country_text));
            countryText.setText(CountryCodes.countryList.get(CountryCodes.currentIndex).getName());


            // The popup receives countryText, which was just filled from
            // CountryCodes.currentIndex. requestSmsCode later reads the area code from that same
            // index.
            areaPopup = new AreaSelectPopup(context, countryText, formLayout, bottomLayout, formLayout);

            countryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    areaPopup.show();
                }
            });


            phoneEdit = (EditText) findViewById(IdRes.phone_edit);

            //Register
            accountEdit = (EditText) findViewById(IdRes.account_edit);
            passwordEdit = (EditText) findViewById(IdRes.password_edit);
            confirmPasswordEdit = (EditText) findViewById(IdRes.confirm_password_edit);
            phoneCodeButton = (Button) findViewById(IdRes.phone_code_button);
            phoneLabel = (TextView) findViewById(IdRes.phone_label);

            smsCodeButton = (Button) findViewById(IdRes.sms_code_button);
            agreementText = (TextView) findViewById(IdRes.agreement_text);

            clearPhoneButton = ((ImageButton) findViewById(IdRes.clear_phone_button));
            clearPasswordButton = ((ImageButton) findViewById(IdRes.clear_password_button));
            submitButton = ((Button) findViewById(IdRes.submit_button));

            passwordEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(clearPasswordButton));
            passwordEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(clearPasswordButton));
            passwordEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(passwordEdit, clearPasswordButton));
            phoneEdit.addTextChangedListener(new InputUtils.ClearButtonTextWatcher(clearPhoneButton));
            phoneEdit.setOnTouchListener(new InputUtils.TouchVisibilityListener(phoneEdit, clearPhoneButton));
            phoneEdit.setOnFocusChangeListener(new InputUtils.OnFocusVisibilityListener(clearPhoneButton));

            // Losing focus here hides the clear buttons of both other fields, because the confirm
            // field has no clear button of its own.
            confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        clearPhoneButton.setVisibility(View.GONE);
                        clearPasswordButton.setVisibility(View.GONE);
                    }
                }
            });

            clearPhoneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    phoneEdit.setText("");
                }
            });


            clearPasswordButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    passwordEdit.setText("");
                }
            });
            // Both buttons pass empty strings, so the first request carries no captcha. A -105
            // reply then routes the user to the captcha step.
            smsCodeButton.setOnClickListener(new BtnObtionOnClickListener(phoneEdit, "", ""));
            phoneCodeButton.setOnClickListener(new BtnObtionOnClickListener(phoneEdit, "", ""));
            // One MaskTransformation instance is shared by all three fields.
            MaskTransformation maskTransformation = new MaskTransformation();
            phoneEdit.setTransformationMethod(maskTransformation);
            passwordEdit.setTransformationMethod(maskTransformation);
            confirmPasswordEdit.setTransformationMethod(maskTransformation);
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (InputUtils.validateRegistration(context, phoneEdit, passwordEdit, confirmPasswordEdit, true)) {
                        ProgressDialogUtils.showProgressDialog(context,
                                null, "数据发送中，请稍候...", true, false);
                    }
                }
            });
        }
    }

    /**
     * Bound to the main looper so the background task in requestSmsCode can post view changes that
     * must run on the UI thread. Any what value other than the two handled codes is ignored.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_CAPTCHA:
                    showCaptcha();
                    break;
                case MSG_SMS_SENT:
                    showSendSuccess();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs after a successful send. The submit area is swapped for the done area only when
     * currentStep is stepCodeVerified (102) or typeCaptcha (3). After stepSmsSent (101), only the
     * phone area is made visible.
     */
    private void showSendSuccess() {
        phoneLayout.setVisibility(View.VISIBLE);
        if (currentStep == stepCodeVerified) {
            submitLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
        }
        if (currentStep == typeCaptcha) {
            submitLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        // Captcha views are looked up once, on first display, and reused on later calls.
        if (captchaEdit == null) {
            captchaEdit = ((EditText) findViewById(IdRes.captcha_edit));
            captchaImage = ((ImageView) findViewById(IdRes.captcha_image));
            captchaSubmitButton = ((Button) findViewById(IdRes.captcha_submit_button));
        }
        // A new captcha is requested on every call, including repeats.
        doGetCaptcha(captchaImage, "");

        // Only a call made while currentStep is typePhone or typeCaptcha animates and advances the
        // step. If currentStep is already stepSmsSent, for example after a second -105 reply, only
        // the image is refreshed and the earlier listener stays attached.
        if (currentStep == typePhone) {
            anim_to_left = AnimationUtils.loadAnimation(this, Anim.forwardExit);
            anim_from_right = AnimationUtils.loadAnimation(this, Anim.forwardEnter);
            phoneLayout.setAnimation(anim_to_left);
            captchaLayout.setAnimation(anim_from_right);
            anim_to_left.start();
            anim_from_right.start();

            titleText.setText("验证");
            phoneLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            currentStep = stepSmsSent;

            captchaSubmitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String captchaCode = RegisterActivity.this.captchaEdit.getText().toString();
                    if (TextUtils.isEmpty(captchaCode)) {
                        ToastUtils.show(RegisterActivity.this.context, "请输入验证码");
                        return;
                    }
                    // Input is uppercased before sending, so "ab3d" goes out as "AB3D".
                    captchaCode = captchaCode.toUpperCase();
                    ProgressDialogUtils.showProgressDialog(RegisterActivity.this.context, null, "数据发送中，请稍候...", true, false);
                    RegisterActivity.this.requestSmsCode(phoneEdit, captchaCode, "");
                }
            });

        } else if (currentStep == typeCaptcha) {

            anim_to_left = AnimationUtils.loadAnimation(this, Anim.forwardExit);
            anim_from_right = AnimationUtils.loadAnimation(this, Anim.forwardEnter);

            phoneLayout.setAnimation(anim_to_left);
            captchaLayout.setAnimation(anim_from_right);

            anim_to_left.start();
            anim_from_right.start();

            titleText.setText("验证");
            phoneLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            // This branch differs from the one above only in advancing to stepCodeVerified, which
            // makes showSendSuccess switch to the done area.
            currentStep = stepCodeVerified;


            captchaSubmitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String captchaCode = RegisterActivity.this.captchaEdit.getText().toString();
                    if (TextUtils.isEmpty(captchaCode)) {
                        ToastUtils.show(RegisterActivity.this.context, "请输入验证码");
                        return;
                    }
                    captchaCode = captchaCode.toUpperCase();
                    ProgressDialogUtils.showProgressDialog(RegisterActivity.this.context, null, "数据发送中，请稍候...", true, false);
                    RegisterActivity.this.requestSmsCode(phoneEdit, captchaCode, "");
                }
            });
        }
    }

    /**
     * Reads the phone and area code on the calling thread, then sends on a background task. Both
     * the empty-captcha call from the code buttons and the captcha call from showCaptcha end here.
     */
    protected void requestSmsCode(TextView txtView, String captchaCode, final String other) {
        final String phone = txtView.getText().toString().trim();
        final String captcha = captchaCode;
        // The area code comes from the entry at CountryCodes.currentIndex when this method is
        // called, not when the task runs.
        final String areaCode = String.valueOf(CountryCodes.countryList.get(CountryCodes.currentIndex).getCode());
        BaseTask.executeTask(new AsyncTask<String, String, String>() {
            protected String sendInBackground(String... params) {
                try {
                    AccountApi.sendSmsCode(context, phone, areaCode, captcha, other);

                    // publishProgress routes the text to onProgressUpdate on the UI thread, which
                    // shows it as a toast.
                    publishProgress(new String[]{"已发送验证码"});
                    // currentStep is read from the background thread. While it is still typePhone
                    // (a send without captcha), no message is posted and the layout is left as is.
                    if (currentStep == stepSmsSent) {
                        ProgressDialogUtils.dismissProgressDialog();
                        Message msg = new Message();
                        msg.what = MSG_SMS_SENT;
                        uiHandler.sendMessage(msg);
                    }
                    if (currentStep == stepCodeVerified) {
                        ProgressDialogUtils.dismissProgressDialog();
                        Message msg = new Message();
                        msg.what = MSG_SMS_SENT;
                        uiHandler.sendMessage(msg);
                    }
                } catch (ObraTixExceptionCode ex) {
                    // -105: the server asks for an image captcha first
                    if (ex.mCode == -105) {
                        // The UI switch is posted to uiHandler rather than done here because this
                        // code runs off the main thread.
                        Message msg = new Message();
                        msg.what = MSG_SHOW_CAPTCHA;
                        uiHandler.sendMessage(msg);
                    } else {
                        int errorCode = ex.mCode;
                        String errorMessage = ex.getErrorMessage();
                        // Other failures close the dialog and toast the failure text with the
                        // server's message appended.
                        ProgressDialogUtils.dismissProgressDialog();
                        publishProgress(new String[]{"获取验证码失败，" + errorMessage});
                    }
                }


                return null;
            }

            protected void showMessage(String... messages) {
                // Only the first message of the array is shown.
                if (messages == null) {
                    return;
                }
                ToastUtils.show(context, messages[0]);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                showMessage(values);
            }

            @Override
            protected String doInBackground(String... params) {
                // doInBackground just delegates, so the send logic lives in sendInBackground.
                return sendInBackground(params);
            }

        }, new String[]{""});
    }

    private TextView phoneLabel;
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton nextButton;
    private int callingPid;
    private View submitLayout;
    private View doneLayout;
    private View phoneLayout;
    private View captchaLayout;
    private View formLayout;
    private View passwordLayout;
    private View bottomLayout;
    private Button smsCodeButton;
    private Button phoneCodeButton;
    private Button submitButton;
    private EditText confirmPasswordEdit;
    private EditText phoneEdit;
    private EditText accountEdit;
    private EditText passwordEdit;
    private ImageButton clearPhoneButton;
    private ImageButton clearPasswordButton;
    private TextView agreementText;
    /**
     * The field initializer runs at construction, so this holds the activity itself and is usable
     * by the anonymous listeners and the task.
     */
    private Context context = this;
    private RelativeLayout countryLayout;
    private TextView countryText;


    @Override
    public void onBackPressed() {
        // Reports cancellation to the caller as result -1 with error_code 6001 instead of
        // finishing silently.
        JSONObject loginResult = new JSONObject();
        try {
            loginResult.put("result", -1);
            loginResult.put("error_msg", "用户取消注册");
            loginResult.put("error_code", 6001);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithResult(loginResult);
    }


    /**
     * Stores the result before notifying, so a thread woken by notifyAll finds it in
     * ActivityBridge.results. A null result skips the store but still wakes waiters.
     */
    protected void finishWithResult(JSONObject loginResult) {

        if (loginResult != null) {
            ActivityBridge.results.put(callingPid, loginResult.toString());
        }
        // If no lock is registered for this pid, synchronizing on null throws a
        // NullPointerException. The catch logs it, and the activity still finishes.
        Integer lock = ActivityBridge.pidLocks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        this.finish();
    }

    /**
     * Validates the phone in targetView and, if it is valid, requests an SMS code with extraArgA
     * as the captcha and extraArgB as the extra argument.
     */
    class BtnObtionOnClickListener implements View.OnClickListener {
        private TextView targetView;
        private String extraArgA;
        private String extraArgB;

        public BtnObtionOnClickListener(TextView targetView, String extraArgA, String extraArgB) {
            this.targetView = targetView;
            this.extraArgA = extraArgA;
            this.extraArgB = extraArgB;
        }

        public void onClick(View view) {
            boolean isValidate = InputUtils.validatePhone(context, targetView);
            if (isValidate)
                requestSmsCode(targetView, extraArgA, extraArgB);
        }
    }


    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open so it does not outlive the activity.
        ProgressDialogUtils.dismissProgressDialog();
        super.onDestroy();
    }

}
