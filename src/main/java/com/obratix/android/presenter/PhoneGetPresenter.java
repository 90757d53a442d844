/*
 * Wraps PhoneGetMModel for a PhoneGetView and turns each model callback into a doPHoneGet call. A
 * captcha key arrives as THREE, a failure passes its Action through with an empty key, and
 * completion arrives as FOUR.
 */
package com.obratix.android.presenter;

import android.app.Activity;

import com.obratix.android.model.CaptchModel;

public class PhoneGetPresenter {
    private PhoneGetView view;
    private PhoneGetMModel model;

    public PhoneGetPresenter(PhoneGetView view){
        this.view = view;
        model = new PhoneGetMModel();
    }

    public void requestPhoneCode(Activity activity,String phone,
                                 String action,String scenesCode,
                                 CaptchModel captchModel){
        model.requestPhoneCode(activity, phone, action, scenesCode, captchModel, new PresenterCallback() {
            @Override
            void onCaptchaKey(String key) {
                // Each callback checks the view first, because release may have cleared it while
                // the request was in flight.
                if (view == null) return;
                view.doPHoneGet(PhoneGetMModel.Action.THREE,key);
            }

            @Override
            void onPhoneGetAction(PhoneGetMModel.Action action) {
                if (view == null) return;
                view.doPHoneGet(action,"");
            }

            @Override
            void onFinish() {
                if (view == null) return;
                view.doPHoneGet(PhoneGetMModel.Action.FOUR,"");
            }

        });
    }

    public void release() {
        // After this, a pending callback no longer reaches the view.
        view = null;
        System.gc();
    }
}
