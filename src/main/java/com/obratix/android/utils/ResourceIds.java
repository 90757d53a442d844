/*
 * Sets the static int fields of the nested classes to Android resource ids by reflection. init
 * pairs each class with a resource type, builds a name from every field and stores what
 * Resources.getIdentifier returns. Each field reads 0 until init has run, and stays 0 when no
 * resource of that name and type exists.
 */
package com.obratix.android.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Resource ids looked up by name at run time (the SDK ships its resources into the host app, so no R class is
 * compiled in). Every field of the nested classes holds the id of the resource named "obratix_" + the field name
 * in snake_case, of the type its class stands for; init(Context) fills them.
 */
public class ResourceIds {

	/** view ids, type "id" */
	public static final class IdRes {
		/**
		 * The name conversion leaves snake_case names as they are, so accountEdit and account_edit
		 * build the same name and get the same id. A digit after a lowercase letter gets no
		 * underscore, so backButton2 ends in back_button2.
		 */
		public static int accountEdit, accountInput, accountInput2, accountLabel, accountList, accountNameView,
		account_edit, activateButton, activatePanel, activationCodeEdit, ageGatePanel, agreeButton, agreeCheckBox,
		agreeLayout, agreePanel, agreementLayout, agreement_text, anchorView, areaContainer, areaHintText, areaLayout,
		areaListView, areaName, areaText, arrowButton, authFormLayout, authPanel, authTipLayout, avatar, backButton,
		backButton2, backView, bindPanel, bindPanel2, bindSwitchText, bottomLayout, bottom_layout, cancelButton, cancelLoginButton,
		captchaAuthButton, captchaClearButton, captchaCodeClearButton, captchaCodeInput, captchaConfirm,
		captchaConfirmButton, captchaEdit, captchaImage, captchaInput, captchaInput2, captchaPanel, captchaSubmit,
		captcha_edit, captcha_image, captcha_layout, captcha_submit_button, changePasswordPanel, checkBox,
		clearAccountButton, clearIdButton, clearNameButton, clearNewAccountButton, clearPhoneButton,
		clearUsernameButton, clear_password_button, clear_phone_button, closeButton, codeEdit, confirmAccountInput,
		confirmButton, confirmEdit, confirm_password_edit, contentLayout, contentPanel, country_layout, country_text,
		detailText, dialogPanel, disagreeButton, done_layout, dropdownLayout, emailTab, errorLayout, exitCancelButton,
		exitConfirmButton, extra_layout, forgetCodeButton, forgetCodeClear, forgetCodeInput, forgetPasswordInput,
		forgetPhoneClear, forgetPhoneInput, forgetSubmitButton, forgotPanel, forgotPwdLayout, forgotText, formScroll,
		form_layout, getCodeBtn, getCodeButton, hintText, hintThirdText, idCardEdit, licenseText, limitConfirm,
		limitLayout, loadingLayout, loadingMask, loginButton, loginPanel, logout, logoutView, mainView, name,
		newPasswordInput, nextButton, nicknameView, noticeBackButton, noticeContentLayout, noticeImage, noticeText, passwordEdit,
		passwordInput, password_edit, password_layout, payLayout, phoneEdit, phoneTab, phoneText, phone_code_button, phone_edit,
		phone_label, phone_layout, pointCloseButton, prePayMain, privacyPanel, realNameEdit, realNameInfoPanel, realNamePanel,
		realNameSkipButton, realNameSubmitButton, registerAgreeLayout, registerButton, registerButton2, registerPanel,
		registerSubmit, retryButton, scrollView, sendCodeButton, smsPanel, sms_code_button, ssoButton, submit_button,
		submit_layout, successPanel, switchText, tipPanel, title, titleClose, titleContent, titleFooter, titleLayout,
		titleText, titleView, title_text, touristConfirmButton, touristNameView, touristPanel, upgradeButton,
		upgradePanel, usernameArrow, usernameDelete, usernameEdit, webView;
	}

	/** layouts, type "layout" */
	public static final class LayoutIds {
		/**
		 * Lookups go by type, so agreeLayout here finds a layout while the same name in IdRes
		 * finds a view id.
		 */
		public static int accountPopup, activityExit, activityLicenseAgreement, activityLoading, activity_register,
		agreeLayout, areaListPopup, contentLayout, noticeActivity, payment, pointActivity, prePay, tourist,
		webActivity, welcome;
	}

	/** panel animations, type "anim" */
	public static final class Anim {
		public static int backEnter, backExit, forwardEnter, forwardExit;
	}

	/** drawables, type "drawable" */
	public static final class Drawable {
		public static int defaultAvatar, dialogIcon, networkErrorIconDark, networkErrorIconLight;
	}

	/** strings, type "string" */
	public static final class Strings {
		public static int authSubmitTitle, close, networkErrorMessage, networkErrorTitle, retry;
	}

	/** attributes of the widgets (attr ids), type "attr" */
	public static final class Styleable {
		/**
		 * Looked up as type attr, so textAlign finds the attribute whose name ends in text_align.
		 */
		public static int agreeCheckbox, agreeText, textAlign;
	}

	public static void init(Context context) {
		Class<?>[] classes = {IdRes.class, LayoutIds.class, Anim.class, Drawable.class, Strings.class, Styleable.class};
		// Parallel to classes: types[i] is the resource type for classes[i], so both arrays must
		// keep the same order and length.
		String[] types = {"id", "layout", "anim", "drawable", "string", "attr"};
		String pkg = context.getPackageName();
		for (int i = 0; i < classes.length; i++) {
			// Every declared field is set with a null target, so any field added to these classes
			// must be static and of type int, or setInt throws.
			for (Field field : classes[i].getDeclaredFields()) {
				// An underscore goes between a lowercase letter or digit and the capital after it,
				// then everything is lowercased: captchaCodeClearButton gives
				// captcha_code_clear_button after the prefix.
				String name = "obratix_" + field.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
				try {
					// getIdentifier answers 0 when nothing matches, so a misspelt field or a
					// missing resource shows up only as id 0 where the field is used.
					field.setInt(null, context.getResources().getIdentifier(name, types[i], pkg));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
