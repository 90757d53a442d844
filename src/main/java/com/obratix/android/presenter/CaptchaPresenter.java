/*
 * Connects a CaptchaView to CaptchaMModel. startCaptcha launches the request and forwards the
 * typed captcha result to the view; release drops the view so later results are discarded.
 */
package com.obratix.android.presenter;

import android.app.Activity;

import com.obratix.android.model.CaptchaResult;

public class CaptchaPresenter {
    private CaptchaView view;
    private CaptchaMModel model;

    public CaptchaPresenter(CaptchaView view){
        this.view = view;
        model = new CaptchaMModel();
    }

    public void startCaptcha(Activity activity){
        model.requestCaptcha(activity, new PresenterCallback() {
            @Override
            public void onCaptchaResult(CaptchaMModel.Action model, CaptchaResult result) {
                // The view is null if release() ran before the request finished.
                if (view != null) {
                    view.doCaptcha(model,result);
                }
            }
        });
    }

    public void release(){
        // The view is only cleared, never replaced, so the presenter cannot be bound to another
        // view after this.
        view = null;
        System.gc();
    }
}
