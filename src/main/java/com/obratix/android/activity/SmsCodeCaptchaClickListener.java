/*
 * An empty captcha shows a prompt toast. Otherwise it is upper-cased with the default locale, so
 * "x7k" becomes "X7K", and passed to sendCaptchaCode with phoneInput as the target field.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.utils.ToastUtils;

import java.util.Locale;

class SmsCodeCaptchaClickListener implements View.OnClickListener {

    Login_RegActivity activity;

    @Override
    public void onClick(View v) {
        String code = activity.captchaInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(activity.context,
                    "请输入验证码");
        } else {
            code = code.toUpperCase(Locale.getDefault());
            activity.sendCaptchaCode(activity.phoneInput, code, null);
        }
    }
}
