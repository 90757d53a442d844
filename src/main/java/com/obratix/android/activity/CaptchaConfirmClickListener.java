/*
 * Click handler for the captcha confirm button. An empty entry only shows a prompt toast;
 * otherwise the code is upper-cased with the default locale, so "ab12" becomes "AB12", and passed
 * to doAccountCheck.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.utils.ToastUtils;

import java.util.Locale;

class CaptchaConfirmClickListener implements View.OnClickListener {

    Login_RegActivity activity;

    @Override
    public void onClick(View v) {
        String code = activity.captchaInput.getText().toString();

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(activity.context,
                    "请输入验证码");
        } else {
            code = code.toUpperCase(Locale.getDefault());
            activity.doAccountCheck(code);
        }
    }
}
