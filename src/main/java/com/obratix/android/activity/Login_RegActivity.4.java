package com.obratix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.ObraTix;
import com.obratix.android.ErrorCodes;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.MaskTransformation;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ResourceUtils;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Login and registration screen that swaps many panels in one window; pageState records which
 * panel is showing, and several show methods choose their transition animation from the previous
 * pageState, so every show method must set pageState after reading it.
 */
public class Login_RegActivity extends BaseActivity {

	Context context;

	private Bundle bundle;

	private final int stateRegister = 8;

	int pageState;

	private ImageView closeIcon;
	private ImageView backIcon;

	int loginMode2;

	private ObraTixAuth _auth;

	private final int requestCode = 1001;
	private View registerPanel, loginPanel, forgotPanel, activatePanel,
			captchaPanel, phoneLoginPanel;
	private View authPanel, changePasswordPanel, privacyPanel, bindPanel,
			forgetPwdLayout, ageGatePanel, anchorView;
	private View authFormLayout;
	private View authTipLayout;
	// security activity
	private LinearLayout authFirstLayout;
	private View authSecondLayout;
	private TextView authIdNameText;
	private TextView authIdTypeText;
	private TextView authGotoText;
	private Button authUpdateButton;
	private TextView authTopText;
	private TextView authTxtText;
	private Button authSubmitButton;
	private EditText authNameInput;
	private EditText authIdNumberInput;
	private ImageButton authNameClearButton;
	private ImageButton authIdNumberClearButton;
	private int authFlag;
	private int authStep;

	// anti activity
	private View antiFirstLayout;
	private View antiIndulgenceLayout;
	private View antiRemindLayout;
	private TextView antiFirstText;
	private TextView antiSecondText;
	private TextView antiRemindText;
	private Button antiSubmitButton;
	private Button antiRemindSubmitButton;

	private boolean exitChoiceResult = true;

	Map<String, String> extraParams = new HashMap<String, String>();

	private ImageButton closeButton;
	private ImageButton backButton;
	Button loginButton;
	InputUtils.DefaultCountDownTimer captchaHelper;
	private Button bindCodeButton;
	private Button bindSubmitButton;
	CountDownTimer countDownTimer;

	EditText phoneInput;
	private EditText codeInput;
	private EditText bindInput;
	private ImageButton bindClearButton;
	private ImageButton codeClearButton;
	private TextView titleText;
	private Animation outAnimation;
	private Animation inAnimation;
	private EditText accountEdit;
	boolean agreed = false;
	private View agreePanel;
	private EditText confirmAccountInput;
	private int pendingAction = -1;

	/**
	 * Posts message 14 with arg1 set to the remind status, 1 or 2, and arg2 set to the caller's
	 * state; any other remind_status value, including null, posts nothing.
	 */
	private void sendRemindMessage(int state) {
		if (TextUtils.equals("1", _auth.remind_status)) {
			Message msg = new Message();
			msg.what = 14;
			msg.arg1 = 1;
			msg.arg2 = state;
			handler.sendMessage(msg);
		} else if (TextUtils.equals("2", _auth.remind_status)) {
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

		// Hides whatever panel was showing before the real-name panels are made visible, so two
		// panels never overlap.
		resetPanels();

		authFlag = style;
		authStep = step;

		antiFirstLayout.setVisibility(View.VISIBLE);
		anchorView.setVisibility(View.VISIBLE);
		// Views are looked up again on every call and assigned to fields, so the click handlers
		// below always act on the current views.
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

		// Concatenating with "" turns a null config text into the string "null" rather than
		// passing null to the view.
		authTopText.setText(Html.fromHtml(SdkConfig
                .getInstance().getSecurityFirstText() + ""));
		authTxtText.setText(SdkConfig
                .getInstance().getSecuritySecondText() + "");

		authFirstLayout.setVisibility(View.VISIBLE);
		authSecondLayout.setVisibility(View.GONE);
		authGotoText.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);

		// State 14 is the auth notice page; the update button below moves to state 15, the entry
		// form.
		pageState = 14;
		titleText.setText("提示");

		// Each call adds another watcher and replaces the touch and focus listeners; added
		// watchers accumulate across repeated calls, but they only toggle visibility, so the
		// result stays the same.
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
				// Returns false so the touch still reaches the EditText and it keeps normal focus
				// and cursor handling.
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

		// Falls back to an empty name when there is no auth object, so the label never shows stale
		// text.
		authIdNameText.setText(null != _auth ? _auth.auth_name : "");
		// Style 1 marks the stored identity as invalid and hides the go-on link; any other style
		// is treated as a minor, and the link confirms the existing result for this step.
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
					// Passes an empty access key when _auth is null, so the confirm call always
					// gets a non-null key.
					confirmAuthResult(null != _auth ? _auth.mAccessKey
							: "", step);
				}
			});
		}
		authSubmitButton.setOnClickListener(new InputUtils.DebouncedClickListener() {

			@Override
			public void click(View v) {
				if (InputUtils.validateRealName(context, authNameInput,
						authIdNumberInput)) {
					// Spaces are removed only after validation passes, so "11 22" is submitted as
					// "1122".
					String name = authNameInput.getText().toString()
							.replaceAll(" ", "");
					String idNumber = authIdNumberInput.getText().toString()
							.replaceAll(" ", "");
					submitRealNameVerification(name, idNumber, step, null);
				}
			}
		});

		authUpdateButton.setOnClickListener(new InputUtils.DebouncedClickListener() {

			@Override
			public void click(View v) {
				authSecondLayout.setVisibility(View.VISIBLE);
				authFirstLayout.setVisibility(View.GONE);

				// The close button appears only on the form page, never on the first notice page.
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
		// Offline notice, state 12. State 1 shows the offline reminder tip; any other state shows
		// the general minor tip. The only button exits the app.
		resetPanels();

		anchorView.setVisibility(View.VISIBLE);
		antiIndulgenceLayout.setVisibility(View.VISIBLE);

		// The names are swapped on purpose: inAnimation holds the exit animation and plays on the
		// login panel that is leaving, while outAnimation holds the enter animation and plays on
		// the notice panel that is arriving.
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
                    .getInstance().getOfflineRemindTip()));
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
	 * Marks the choice as exit before reporting, then leaves one of three ways. If exit is
	 * disabled in config, or there is no exit listener, the process is killed with System.exit(0).
	 * Otherwise the host game's listener is called and only this activity finishes.
	 */
	private void exitApp() {
		exitChoiceResult = false;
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
	 * Anti-addiction reminder, state 19. The caller supplies the button behaviour, so what happens
	 * on confirm is decided outside this screen.
	 */
	private void showAntiRemindDialog(String title,
			final InputUtils.DebouncedClickListener listener) {
		resetPanels();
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

	private void showPhoneRegister() {
		// Phone registration is state 1; showAuthSubmit and showAccountRegister use that state to
		// pick registerPanel as the panel that leaves.
		loginMode2 = 1;
		pageState = 1;
		registerPanel.setVisibility(View.VISIBLE);
		ageGatePanel.setVisibility(View.GONE);
		forgotPanel.setVisibility(View.VISIBLE);
		captchaPanel.setVisibility(View.GONE);
		titleText.setText("手机号注册");
		closeIcon.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
        // Back on this page cancels login entirely, returning result -1 with error code 6001 to
        // the caller.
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

	protected void showForgetPassword() {

		BaseSDKConnectManager.getInstance().reportPageViewEvent(true, "", "forget_pwd", "", "1", null);
		forgetPwdLayout.setVisibility(View.VISIBLE);
		ageGatePanel.setVisibility(View.VISIBLE);
		// Animation and header change only when coming from login (0) or change-password (103);
		// from any other state the panel is shown without a transition and pageState stays
		// unchanged.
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
					ResourceIds.Anim.backwardEnter);
			outAnimation = AnimationUtils.loadAnimation(this,
					ResourceIds.Anim.backwardExit);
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
		// phoneInput being null is the sign that the views are not yet set up, so the lookup and
		// listener wiring run only on the first visit.
		if (phoneInput == null) {
			phoneInput = (EditText) findViewById(ResourceIds.Id.forgetPhoneInput);
			codeInput = (EditText) findViewById(ResourceIds.Id.forgetCodeInput);

			bindInput = (EditText) findViewById(ResourceIds.Id.forgetPasswordInput);
			bindClearButton = (ImageButton) findViewById(ResourceIds.Id.forgetPhoneClear);
			codeClearButton = (ImageButton) findViewById(ResourceIds.Id.forgetCodeClear);
			bindCodeButton = (Button) findViewById(ResourceIds.Id.forgetCodeButton);
			bindSubmitButton = (Button) findViewById(ResourceIds.Id.forgetSubmitButton);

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

			// A single countdown is shared by every press of the code button, so it disables
			// repeat requests until it finishes.
			countDownTimer = new InputUtils.SmsCodeCountDown(bindCodeButton);

			bindCodeButton
					.setOnClickListener(new LogRegBtnObtionOnClickListener(
							0, phoneInput, "", "1",
							countDownTimer));
			bindSubmitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (InputUtils.validateRegistration(context, phoneInput,
							codeInput, bindInput, true)) {
						submitPasswordChange();
					}
				}
			});

			// The account field is masked and the confirm field uses password dots, whichever
			// panel is showing.
			accountEdit.setTransformationMethod(new MaskTransformation());
			confirmAccountInput
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
		}
		// The code and new-password fields are cleared on every visit, but the phone number is
		// kept.
		codeInput.setText("");

		bindInput.setText("");
	}

	public void showAuthSubmit() {
		resetPanels();
		bindPanel.setVisibility(View.GONE);
		anchorView.setVisibility(View.VISIBLE);
		agreePanel.setVisibility(View.VISIBLE);
		authFormLayout.setVisibility(View.GONE);
		authTipLayout.setVisibility(View.VISIBLE);

		titleText.setText(getString(ResourceIds.Str.authSubmitTitle));
		ageGatePanel.setVisibility(View.GONE);
		closeButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.GONE);
		backIcon.setVisibility(View.VISIBLE);
		closeIcon.setVisibility(View.GONE);
		// The leaving panel is chosen from the previous state: 1 register, 6 account register, 102
		// change password, 106 privacy. For any other state, only the agreement panel animates in.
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
		// State 10 is the agreement page whichever way it was entered.
		pageState = 10;
	}

	public void showLoginAuthSubmit(int page) {
		resetPanels();
		// Stores the page to return to once the agreement step is done; -1 means none is pending.
		this.pendingAction = page;
		bindPanel.setVisibility(View.GONE);
		anchorView.setVisibility(View.VISIBLE);
		agreePanel.setVisibility(View.VISIBLE);
		authFormLayout.setVisibility(View.GONE);
		authTipLayout.setVisibility(View.VISIBLE);

		titleText.setText(getString(ResourceIds.Str.authSubmitTitle));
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
		authPanel.setVisibility(View.VISIBLE);
		// The animations are loaded only when coming from state 1 or 102; from any other state,
		// start() reuses the previous animations, which throws if none have been loaded yet.
		if (pageState == 1) {
			inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardExit);
			outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.forwardEnter);
			registerPanel.setAnimation(inAnimation);
			authPanel.setAnimation(outAnimation);
		} else if (pageState == 102) {
			inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.Anim.backwardEnter);
			outAnimation = AnimationUtils
					.loadAnimation(this, ResourceIds.Anim.backwardExit);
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
		// Clears the confirm field so a value from an earlier attempt is never resubmitted.
		confirmAccountInput.setText("");

	}
}
