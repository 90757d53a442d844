/*
 * An empty captcha field shows a prompt toast. Anything else is upper-cased with the default
 * locale and handed to verifyCaptchaCode with a null second argument.
 */
package com.obratix.android.activity;

import android.text.TextUtils;
import android.view.View;

import com.obratix.android.utils.ToastUtils;

import java.util.Locale;

class CaptchaVerifyClickListener implements View.OnClickListener {

    Login_RegActivity activity;

    @Override
    public void onClick(View v) {
        String code = activity.captchaInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(activity.context,
                    "请输入验证码");
        } else {
            code = code.toUpperCase(Locale.getDefault());
            activity.verifyCaptchaCode(code, null);
        }
    }
}
