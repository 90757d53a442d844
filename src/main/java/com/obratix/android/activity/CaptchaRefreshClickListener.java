/*
 * Debounced click handler that asks the activity for a new captcha image, passing the captcha
 * image view and an empty string.
 */
package com.obratix.android.activity;

import android.view.View;

import com.obratix.android.utils.InputUtils;

class CaptchaRefreshClickListener extends InputUtils.DebouncedClickListener {

    Login_RegActivity activity;

    @Override
    public void click(View v) {
        // 重新获取验证码图片
        activity.doGetCaptcha(activity.captchaImage, "");
    }
}
