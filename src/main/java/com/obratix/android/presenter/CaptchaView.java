/*
 * Receives the captcha kind and its result from CaptchaPresenter.
 */
package com.obratix.android.presenter;

import com.obratix.android.model.CaptchaResult;

public interface CaptchaView {
    void doCaptcha(CaptchaMModel.Action model, CaptchaResult result);
}
